/*
 * Holds one notification entry: a name, a data string, whether it was sent, and an int image
 * value. It is Parcelable so FirstLevelAppointment can embed a counted list of these in its own
 * parcel.
 */
package evdedor.com.model.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Notification implements Parcelable {

    private String name;
    private String data;
    private boolean wasSent;
    /**
     * image is carried as a plain int, and nothing in this class checks its value.
     */
    private int image;

    public Notification(String name, String data, boolean wasSent, int image) {
        this.name = name;
        this.data = data;
        this.wasSent = wasSent;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isWasSent() {
        return wasSent;
    }

    public void setWasSent(boolean wasSent) {
        this.wasSent = wasSent;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    //PARCELABLE

    public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    /**
     * Public so FirstLevelAppointment can read each entry inline. The order name, data, wasSent,
     * image must match writeToParcel.
     */
    public Notification(Parcel in) {
        this.name = in.readString();
        this.data = in.readString();
        // wasSent travels as text. parseBoolean returns true only for "true" in any letter case,
        // so anything else, null included, reads as false.
        this.wasSent = Boolean.parseBoolean(in.readString());
        this.image = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.name);
        out.writeString(this.data);
        out.writeString(String.valueOf(this.wasSent));
        out.writeInt(this.image);
    }

}
