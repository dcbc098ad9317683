/*
 * Holds one IPS record and is Parcelable for passing between components. The record has an
 * address, city and department, a numeric id, a separate string ipsID, a name, an email and a
 * parentId. writeToParcel writes the fields in a fixed order that mixes strings with one int. The
 * public Parcel constructor, which enclosing models also call inline, reads them back in that same
 * order.
 */
package evdedor.com.model.models;

import android.os.Parcel;
import android.os.Parcelable;

public class IPS implements Parcelable {

    private String rownum;
    private String address;
    private String city;
    private String department;
    /**
     * Numeric id, kept apart from the string ipsID. The no-argument constructor leaves it at 0.
     */
    private int id;
    private String ipsID;
    private String name;
    private String email;
    private String parentId;

    public IPS(String rownum, String address, String city, String department, int id,
               String ipsID, String name, String email, String parentId) {
        this.rownum = rownum;
        this.address = address;
        this.city = city;
        this.department = department;
        this.id = id;
        this.ipsID = ipsID;
        this.name = name;
        this.email = email;
        this.parentId = parentId;
    }

    /**
     * Empty instance that FirstLevelAppointment writes in place of a null IPS so its parcel stays
     * complete. Here id is 0 and the other fields are null.
     */
    public IPS() {
    }


    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String ciudad) {
        this.city = ciudad;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIpsID() {
        return ipsID;
    }

    public void setIpsID(String ipsID) {
        this.ipsID = ipsID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String sedeDe) {
        this.parentId = sedeDe;
    }

    /**
     * rownum has no setter, so only a constructor can set it.
     */
    public String getRownum() {
        return rownum;
    }

    //PARCELABLE

    public static final Parcelable.Creator<IPS> CREATOR = new Parcelable.Creator<IPS>() {
        public IPS createFromParcel(Parcel in) {
            return new IPS(in);
        }

        public IPS[] newArray(int size) {
            return new IPS[size];
        }
    };

    /**
     * The order must match writeToParcel exactly. The int id sits between department and ipsID,
     * and reading it as a string or moving it would misread every later field.
     */
    public IPS(Parcel in) {
        this.rownum = in.readString();
        this.address = in.readString();
        this.city = in.readString();
        this.department = in.readString();
        this.id = in.readInt();
        this.ipsID = in.readString();
        this.name = in.readString();
        this.email = in.readString();
        this.parentId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.rownum);
        out.writeString(this.address);
        out.writeString(this.city);
        out.writeString(this.department);
        // id is the only value written as an int rather than a string.
        out.writeInt(this.id);
        out.writeString(this.ipsID);
        out.writeString(this.name);
        out.writeString(this.email);
        out.writeString(this.parentId);
    }

}
