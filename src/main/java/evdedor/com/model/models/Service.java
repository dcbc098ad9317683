package evdedor.com.model.models;

import android.os.Parcel;

/**
 * A medical service. The id is the server's service id and may be null; callers then fall back to
 * the code.
 */
public class Service extends SpnModel {

    private String code;
    private String id;
    private String name;

    public Service(String code, String serviceId, String name) {
        this.code = code;
        this.id = serviceId;
        this.name = name;
    }

    /**
     * Creates an instance with all fields null. FirstLevelAppointment writes one of these in place
     * of a null Service.
     */
    public Service() {
    }

    public String getCode() {
        return code;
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

    //PARCELABLE

    /**
     * Public so FirstLevelAppointment can read an embedded Service inline. The order must match
     * writeToParcel.
     */
    public Service(Parcel in) {
        this.code = in.readString();
        this.id = in.readString();
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.code);
        out.writeString(this.id);
        out.writeString(this.name);
    }

}
