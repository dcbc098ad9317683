/*
 * Extends the start and finish slot of SchedulingAppointment with the affiliate, IPS, service and
 * doctor it concerns. It also holds a date id, a list of notifications and cancellation details.
 * Parcelling is layered: the superclass writes its two dates first, then each nested model writes
 * itself inline with its own writeToParcel. The private Parcel constructor reads that sequence
 * back by calling each nested type's Parcel constructor directly. The stream holds no markers
 * between parts, so each piece must be read in exactly the order and amount it was written.
 */
package evdedor.com.model.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public class FirstLevelAppointment extends SchedulingAppointment implements Parcelable {

    private Affiliate affliate;
    private IPS ips;
    private Service service;
    private Doctor doctor;
    private String dateId;
    private ArrayList<Notification> notifications;
    private String cancelReason;
    private String cancelObservations;

    /**
     * Leaves both slot dates null, and every other field stays null until set.
     */
    public FirstLevelAppointment() {
        super(null, null);
    }

    public FirstLevelAppointment(String dateId, Date start, Date finish,
                                 Affiliate affliate, IPS ips, Service service, Doctor doctor,
                                 ArrayList<Notification> notifications) {
        super(start, finish);
        this.dateId = dateId;
        this.affliate = affliate;
        this.ips = ips;
        this.service = service;
        this.doctor = doctor;
        this.notifications = notifications;
    }

    public Affiliate getAffliate() {
        return affliate;
    }

    public void setAffliate(Affiliate affliate) {
        this.affliate = affliate;
    }

    public IPS getIps() {
        return ips;
    }

    public void setIps(IPS ips) {
        this.ips = ips;
    }

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public Doctor getDoctor() {
        return doctor;
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }

    public ArrayList<Notification> getNotifications() {
        return notifications;
    }

    public void setNotifications(ArrayList<Notification> notifications) {
        this.notifications = notifications;
    }

    public String getDateId() {
        return dateId;
    }

    public void setDateId(String dateId) {
        this.dateId = dateId;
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

    //PARCELABLE

    public static final Parcelable.Creator<FirstLevelAppointment> CREATOR = new Parcelable.Creator<FirstLevelAppointment>() {
        public FirstLevelAppointment createFromParcel(Parcel in) {
            return new FirstLevelAppointment(in);
        }

        public FirstLevelAppointment[] newArray(int size) {
            return new FirstLevelAppointment[size];
        }
    };

    /**
     * super(in) must run first because the two date strings lead the stream. The nested
     * constructors then each take their own fields from the same parcel position.
     */
    private FirstLevelAppointment(Parcel in) {
        super(in);
        this.affliate = new Affiliate(in);
        this.ips = new IPS(in);
        this.service = new Service(in);
        this.doctor = new Doctor(in);
        this.dateId = in.readString();
        // Notifications are prefixed by their count; a count of 2 means two Notification records
        // follow before cancelReason. A count of 0 yields an empty list rather than null.
        int notificationsLength = in.readInt();
        this.notifications = new ArrayList<>();
        for (int i = 0; i < notificationsLength; i++) {
            this.notifications.add(new Notification(in));
        }
        this.cancelReason = in.readString();
        this.cancelObservations = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // A null nested model is replaced in place with an empty instance before writing. The
        // reader always calls all four nested constructors, so it must find their fields. This
        // also changes the getter's result on this object from null to an empty instance.
        if (this.affliate == null) {
            this.affliate = new Affiliate();
        }
        this.affliate.writeToParcel(out, flags);
        if (this.ips == null) {
            this.ips = new IPS();
        }
        this.ips.writeToParcel(out, flags);
        if (this.service == null) {
            this.service = new Service();
        }
        this.service.writeToParcel(out, flags);
        if (this.doctor == null) {
            this.doctor = new Doctor();
        }
        this.doctor.writeToParcel(out, flags);
        out.writeString(this.dateId);
        // A null list is written as count 0, so the reader rebuilds it as an empty list.
        if (this.notifications != null) {
            out.writeInt(notifications.size());
            for (Notification notification : notifications) {
                notification.writeToParcel(out, flags);
            }
        } else {
            out.writeInt(0);
        }
        out.writeString(this.cancelReason);
        out.writeString(this.cancelObservations);
    }

}
