package evdedor.com.model.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A doctor that can be passed between Android components. service is the service name, not a
 * Service object.
 */
public class Doctor extends SpnModel {

    private String id;
    private String name;
    private String service;
    private String serviceId;

    public Doctor(String id, String name, String service, String serviceId) {
        this.id = id;
        this.name = name;
        this.service = service;
        this.serviceId = serviceId;
    }

    /**
     * Creates an instance with all fields null. FirstLevelAppointment writes one of these in place
     * of a null Doctor.
     */
    public Doctor() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getService() {
        return service;
    }

    public String getServiceId() {
        return serviceId;
    }

    //PARCELABLE

    public static final Parcelable.Creator<Doctor> CREATOR = new Parcelable.Creator<Doctor>() {
        public Doctor createFromParcel(Parcel in) {
            return new Doctor(in);
        }

        public Doctor[] newArray(int size) {
            return new Doctor[size];
        }
    };

    /**
     * Public so FirstLevelAppointment can read an embedded Doctor inline. The order must match
     * writeToParcel.
     */
    public Doctor(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.service = in.readString();
        this.serviceId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.id);
        out.writeString(this.name);
        out.writeString(this.service);
        out.writeString(this.serviceId);
    }

}
