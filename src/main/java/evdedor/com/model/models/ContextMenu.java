package evdedor.com.model.models;

import android.os.Parcel;

/**
 * An option of a list dialog with an icon. id is the option's string resource id as a decimal
 * string, and image a drawable resource id.
 */
public class ContextMenu extends SpnModel {

    private String id;
    private String name;
    private int image;

    public ContextMenu(String id, String name, int image) {
        this.id = id;
        this.name = name;
        this.image = image;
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

    public int getImage() {
        return image;
    }

    //PARCELABLE

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Never sent in an intent, so nothing is written: nothing reads it back.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

}
