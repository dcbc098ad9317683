/*
 * Holds a cancellation reason's code and display text and carries it between Android components as
 * a Parcelable. writeToParcel writes code and then name, and the Parcel constructor, which CREATOR
 * calls, reads them back in that same order. A field added to one side must be added to the other
 * at the same place, or the values come back shifted into the wrong fields.
 */
package evdedor.com.model.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reason for cancelling an appointment, passed in a list to the cancel screens. name is the
 * description shown to the user.
 */
public class CancelationReason implements Parcelable {

    private String code;
    private String name;

    public CancelationReason(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    //PARCELABLE

    public static final Parcelable.Creator<CancelationReason> CREATOR = new Parcelable.Creator<CancelationReason>() {
        public CancelationReason createFromParcel(Parcel in) {
            return new CancelationReason(in);
        }

        public CancelationReason[] newArray(int size) {
            return new CancelationReason[size];
        }
    };

    public CancelationReason(Parcel in) {
        this.code = in.readString();
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the written contents hold no file descriptors, since only two strings are
        // written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.code);
        out.writeString(this.name);
    }

}
