/*
 * Holds one affiliate record as twelve string fields and lets Android pass it between components
 * as a Parcelable. The constructors and setters fill the fields, and writeToParcel writes them in
 * a fixed order. The Parcel constructor reads them back in that same order, both through CREATOR
 * and when an enclosing model reads an embedded affiliate from its own parcel. Any field may be
 * null, because Parcel string writes and reads carry null through.
 */
package evdedor.com.model.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Affiliate implements Parcelable {
    private String rownum;
    private String AffiliateId;
    private String Code;
    private String IdentificationNumber;
    private String FatherLastName;
    private String FirstName;
    private String City;
    private String Deparment;
    private String ipsId;
    private String regime;
    private String email;
    private String cellPhone;

    /**
     * Empty instance with every field null. FirstLevelAppointment writes one of these in place of
     * a missing affiliate, so the reader still finds all twelve strings.
     */
    public Affiliate() {
    }

    public Affiliate(String rownum, String affiliateId, String code, String identiificationNumber,
                     String fatherLastName, String firtsName, String city, String deparment,
                     String ipsId, String regime, String email, String cellPhone) {
        this.rownum = rownum;
        AffiliateId = affiliateId;
        Code = code;
        IdentificationNumber = identiificationNumber;
        FatherLastName = fatherLastName;
        FirstName = firtsName;
        City = city;
        Deparment = deparment;
        this.ipsId = ipsId;
        this.regime = regime;
        this.email = email;
        this.cellPhone = cellPhone;
    }

    public String getAffiliareId() {
        return AffiliateId;
    }

    public void setAffiliareId(String affiliareId) {
        AffiliateId = affiliareId;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getIdentiificationNumber() {
        return IdentificationNumber;
    }

    public void setIdentiificationNumber(String identiificationNumber) {
        this.IdentificationNumber = identiificationNumber;
    }

    public String getFatherLastName() {
        return FatherLastName;
    }

    public void setFatherLastName(String fatherLastName) {
        this.FatherLastName = fatherLastName;
    }

    public String getFirtsName() {
        return FirstName;
    }

    public void setFirtsName(String firtsName) {
        this.FirstName = firtsName;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        this.City = city;
    }

    public String getDeparment() {
        return Deparment;
    }

    public void setDeparment(String deparment) {
        this.Deparment = deparment;
    }

    public String getIpsId() {
        return ipsId;
    }

    public void setIpsId(String ipsId) {
        this.ipsId = ipsId;
    }

    public String getRegime() {
        return regime;
    }

    public void setRegime(String regime) {
        this.regime = regime;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    /**
     * rownum has a getter but no setter, so only a constructor can set it.
     */
    public String getRownum() {
        return rownum;
    }

    //PARCELABLE

    public static final Parcelable.Creator<Affiliate> CREATOR = new Parcelable.Creator<Affiliate>() {
        // Rebuilds an affiliate through the Parcel constructor, which consumes exactly twelve
        // strings from the current parcel position.
        public Affiliate createFromParcel(Parcel in) {
            return new Affiliate(in);
        }

        public Affiliate[] newArray(int size) {
            return new Affiliate[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them: rownum, AffiliateId, Code,
     * IdentificationNumber, FatherLastName, FirstName, City, Deparment, ipsId, regime, email,
     * cellPhone. It is public so another model can read an embedded affiliate from the middle of
     * its own parcel. Adding or reordering a field here without the same change in writeToParcel
     * shifts every later read, including those of the enclosing model.
     */
    public Affiliate(Parcel in) {
        this.rownum = in.readString();
        this.AffiliateId = in.readString();
        this.Code = in.readString();
        this.IdentificationNumber = in.readString();
        this.FatherLastName = in.readString();
        this.FirstName = in.readString();
        this.City = in.readString();
        this.Deparment = in.readString();
        this.ipsId = in.readString();
        this.regime = in.readString();
        this.email = in.readString();
        this.cellPhone = in.readString();
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.rownum);
        out.writeString(this.AffiliateId);
        out.writeString(this.Code);
        out.writeString(this.IdentificationNumber);
        out.writeString(this.FatherLastName);
        out.writeString(this.FirstName);
        out.writeString(this.City);
        out.writeString(this.Deparment);
        out.writeString(this.ipsId);
        out.writeString(this.regime);
        out.writeString(this.email);
        out.writeString(this.cellPhone);
    }
}
