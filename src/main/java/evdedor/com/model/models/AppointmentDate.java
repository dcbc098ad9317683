/*
 * Represents one bookable appointment slot as a date, an integer length and a string id. It
 * exposes them through SpnModel's id and name accessors and is Parcelable for passing between
 * components. The name is derived from the date with SHOW_DATE_FORMATTER. The parcel carries the
 * date as text in SERVER_IN_DATE_FORMATTER form, so display and transport use separate formatters.
 */
package evdedor.com.model.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.Date;

import evdedor.com.model.data.Parser;

public class AppointmentDate extends SpnModel implements Parcelable {

    private Date date;
    private int length;
    private String id;

    public AppointmentDate(Date date, int length, String id) {
        this.date = date;
        this.length = length;
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The name is computed from date on each call instead of being stored, so it follows any later
     * setDate.
     */
    public String getName() {
        return Parser.IParserConstants.SHOW_DATE_FORMATTER.format(date);
    }

    public void setName(String name) {

    }

    //PARCELABLE

    public static final Parcelable.Creator<AppointmentDate> CREATOR = new Parcelable.Creator<AppointmentDate>() {
        public AppointmentDate createFromParcel(Parcel in) {
            return new AppointmentDate(in);
        }

        public AppointmentDate[] newArray(int size) {
            return new AppointmentDate[size];
        }
    };

    /**
     * Reads the date string, then length as an int, then id, mirroring writeToParcel. A null or
     * empty date string leaves date null.
     */
    public AppointmentDate(Parcel in) {
        try {
            String dateTemp = in.readString();
            if (dateTemp != null && !dateTemp.isEmpty()) {
                this.date = Parser.IParserConstants.SERVER_IN_DATE_FORMATTER.parse(dateTemp);
            }
            this.length = in.readInt();
            this.id = in.readString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A null date is sent as empty text so the reader can recognise it and skip parsing.
        out.writeString(this.date != null ? Parser.IParserConstants.SERVER_IN_DATE_FORMATTER.format(this.date) : "");
        out.writeInt(this.length);
        out.writeString(this.id);
    }

}
