/*
 * Describes an ambulatory appointment request and makes it Parcelable. It holds string
 * identifiers, three optional dates, notification choices and cancellation details. Strings are
 * written as they are, each date is turned into text with the shared SERVER_OUT_DATE_FORMATTER,
 * and each boolean becomes "true" or "false" text. The private Parcel constructor undoes these
 * steps in the same order. Callers build it with the nine-argument constructor and fill the
 * remaining fields through setters before parcelling.
 */
package evdedor.com.model.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.Date;

import evdedor.com.model.data.Parser;

public class AmbulatoryAppoinment implements Parcelable {

    private String id;
    private String affiliate;
    private String ips;
    private String requestNumber;
    private String cup;
    private String service;
    private String status;
    private Date preferenceDate;
    private Date attentionDate;
    private Date authorizationDate;
    private String doctor;
    private String ipsAddress;
    private boolean isNotifiedByPhone;
    private boolean isNotifiedByEmail;
    private String notificationEmail;
    private String notificationPhone;
    private String serviceCode;
    private String cancelReason;
    private String cancelObservations;
    private String rownum;

    /**
     * Sets the core fields. preferenceDate, authorizationDate, doctor, ipsAddress, serviceCode and
     * both cancel fields stay null, and both notification flags stay false until set.
     */
    public AmbulatoryAppoinment(String id, String rownum, String afiliate, String ips,
                                String requestNumber, String cup, String service,
                                String status, Date attentionDate) {
        this.id = id;
        this.rownum = rownum;
        this.affiliate = afiliate;
        this.ips = ips;
        this.requestNumber = requestNumber;
        this.cup = cup;
        this.service = service;
        this.status = status;
        this.attentionDate = attentionDate;
        // Empty text rather than null, so the getters for these two fields return a string unless
        // a setter later stores null.
        this.notificationPhone = "";
        this.notificationEmail = "";
    }

    public void setRownum(String rownum) {
        this.rownum = rownum;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAffiliate() {
        return affiliate;
    }

    public void setAffiliate(String affiliate) {
        this.affiliate = affiliate;
    }

    public String getIps() {
        return ips;
    }

    public void setIps(String ips) {
        this.ips = ips;
    }

    public String getRequestNumber() {
        return requestNumber;
    }

    public void setRequestNumber(String requestNumber) {
        this.requestNumber = requestNumber;
    }

    public String getCup() {
        return cup;
    }

    public void setCup(String cup) {
        this.cup = cup;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getPreferenceDate() {
        return preferenceDate;
    }

    public void setPreferenceDate(Date preferenceDate) {
        this.preferenceDate = preferenceDate;
    }

    public Date getAttentionDate() {
        return attentionDate;
    }

    public void setAttentionDate(Date attentionDate) {
        this.attentionDate = attentionDate;
    }

    public String getDoctor() {
        return doctor;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    public String getIpsAddress() {
        return ipsAddress;
    }

    public void setIpsAddress(String ipsAddress) {
        this.ipsAddress = ipsAddress;
    }

    public boolean isNotifiedByPhone() {
        return isNotifiedByPhone;
    }

    public void setNotifiedByPhone(boolean notifiedByPhone) {
        isNotifiedByPhone = notifiedByPhone;
    }

    public boolean isNotifiedByEmail() {
        return isNotifiedByEmail;
    }

    public void setNotifiedByEmail(boolean notifiedByEmail) {
        isNotifiedByEmail = notifiedByEmail;
    }

    public String getNotificationEmail() {
        return notificationEmail;
    }

    public void setNotificationEmail(String notificationEmail) {
        this.notificationEmail = notificationEmail;
    }

    public String getNotificationPhone() {
        return notificationPhone;
    }

    public void setNotificationPhone(String notificationPhone) {
        this.notificationPhone = notificationPhone;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public String getCancelObservations() {
        return cancelObservations;
    }

    public void setCancelObservations(String cancelObservations) {
        this.cancelObservations = cancelObservations;
    }

    public Date getAuthorizationDate() {
        return authorizationDate;
    }

    public void setAuthorizationDate(Date authorizationDate) {
        this.authorizationDate = authorizationDate;
    }

    public String getRownum() {
        return rownum;
    }



    //PARCELABLE

    public static final Parcelable.Creator<AmbulatoryAppoinment> CREATOR = new Parcelable.Creator<AmbulatoryAppoinment>() {
        // Delegates to the private Parcel constructor, which code outside this class can only
        // reach through CREATOR.
        public AmbulatoryAppoinment createFromParcel(Parcel in) {
            return new AmbulatoryAppoinment(in);
        }

        public AmbulatoryAppoinment[] newArray(int size) {
            return new AmbulatoryAppoinment[size];
        }
    };

    /**
     * Consumes values in the same order writeToParcel produces them. Dates come back as text, and
     * a null or empty string leaves the date null. This matches the empty string the writer emits
     * for a null date, so a request with no authorizationDate comes back with authorizationDate
     * still null.
     */
    private AmbulatoryAppoinment(Parcel in) {
        this.id = in.readString();
        this.affiliate = in.readString();
        this.ips = in.readString();
        this.requestNumber = in.readString();
        this.cup = in.readString();
        this.service = in.readString();
        this.status = in.readString();
        // The three date parses share one handler for the checked ParseException, and that handler
        // only prints the stack trace.
        try {
            String dateTemp = in.readString();
            if (dateTemp != null && !dateTemp.isEmpty()) {
                this.preferenceDate = Parser.IParserConstants.SERVER_OUT_DATE_FORMATTER.parse(dateTemp);
            }
            dateTemp = in.readString();
            if (dateTemp != null && !dateTemp.isEmpty()) {
                this.attentionDate = Parser.IParserConstants.SERVER_OUT_DATE_FORMATTER.parse(dateTemp);
            }
            dateTemp = in.readString();
            if (dateTemp != null && !dateTemp.isEmpty()) {
                this.authorizationDate = Parser.IParserConstants.SERVER_OUT_DATE_FORMATTER.parse(dateTemp);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.doctor = in.readString();
        this.ipsAddress = in.readString();
        // Flags travel as text. Boolean.parseBoolean gives true only for "true" in any letter
        // case, and false for anything else, including null. Email is read before phone, matching
        // the writer's order.
        this.isNotifiedByEmail = Boolean.parseBoolean(in.readString());
        this.isNotifiedByPhone = Boolean.parseBoolean(in.readString());
        this.notificationEmail = in.readString();
        this.notificationPhone = in.readString();
        this.serviceCode = in.readString();
        this.cancelReason = in.readString();
        this.cancelObservations = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every value as a string in a fixed order that the Parcel constructor mirrors. The
     * flags argument is unused.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.id);
        out.writeString(this.affiliate);
        out.writeString(this.ips);
        out.writeString(this.requestNumber);
        out.writeString(this.cup);
        out.writeString(this.service);
        out.writeString(this.status);
        // A null date is written as an empty string, which the reader treats as absent. A set date
        // is formatted with the same formatter the reader parses with, so both sides must keep
        // using one format.
        out.writeString(this.preferenceDate != null ? Parser.IParserConstants.SERVER_OUT_DATE_FORMATTER.format(this.preferenceDate) : "");
        out.writeString(this.attentionDate != null ? Parser.IParserConstants.SERVER_OUT_DATE_FORMATTER.format(this.attentionDate) : "");
        out.writeString(this.authorizationDate != null ? Parser.IParserConstants.SERVER_OUT_DATE_FORMATTER.format(this.authorizationDate) : "");
        out.writeString(this.doctor);
        out.writeString(this.ipsAddress);
        // String.valueOf gives "true" or "false", which parseBoolean on the reading side maps back
        // to the same value.
        out.writeString(String.valueOf(this.isNotifiedByEmail));
        out.writeString(String.valueOf(this.isNotifiedByPhone));
        out.writeString(this.notificationEmail);
        out.writeString(this.notificationPhone);
        out.writeString(this.serviceCode);
        out.writeString(this.cancelReason);
        out.writeString(this.cancelObservations);
    }

}
