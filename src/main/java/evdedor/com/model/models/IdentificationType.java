package evdedor.com.model.models;

import android.os.Parcel;

/**
 * A document type for the identification spinner. code is the short type code that prefixes the
 * login name and goes into Affiliate's code.
 */
public class IdentificationType extends SpnModel {

    private String id;
    private String name;
    private String code;

    public IdentificationType(String id, String name, String code) {
        this.id = id;
        this.name = name;
        this.code = code;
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

    public String getCode() {
        return code;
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
