/*
 * Base time slot with a start Date and a finish Date, Parcelable with both dates sent as text
 * through the shared SERVER_OUT_DATE_FORMATTER. FirstLevelAppointment calls this Parcel
 * constructor and writeToParcel before handling its own fields, so these two strings lead its
 * parcel.
 */
package evdedor.com.model.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.Date;

import evdedor.com.model.data.Parser;

public class SchedulingAppointment implements Parcelable{
    private Date startDate;
    private Date finishDate;

    public SchedulingAppointment(Date startDate, Date finishDate) {
        this.startDate = startDate;
        this.finishDate = finishDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(Date finishDate) {
        this.finishDate = finishDate;
    }

    //PARCELABLE

    public static final Parcelable.Creator<SchedulingAppointment> CREATOR = new Parcelable.Creator<SchedulingAppointment>() {
        public SchedulingAppointment createFromParcel(Parcel in) {
            return new SchedulingAppointment(in);
        }

        public SchedulingAppointment[] newArray(int size) {
            return new SchedulingAppointment[size];
        }
    };

    /**
     * A null or empty string leaves the date null, which mirrors the writer's empty string for a
     * null date. For example, a slot with no finishDate writes "" as its second string and reads
     * finishDate back as null.
     */
    public SchedulingAppointment(Parcel in) {
        try {
            String dateTemp = in.readString();
            if (dateTemp != null && !dateTemp.isEmpty()) {
                this.startDate = Parser.IParserConstants.SERVER_OUT_DATE_FORMATTER.parse(dateTemp);
            }
            dateTemp = in.readString();
            if (dateTemp != null && !dateTemp.isEmpty()) {
                this.finishDate = Parser.IParserConstants.SERVER_OUT_DATE_FORMATTER.parse(dateTemp);
            }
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
        // Empty text stands for a null date so the reader knows to skip parsing it.
        out.writeString(this.startDate != null ? Parser.IParserConstants.SERVER_OUT_DATE_FORMATTER.format(this.startDate) : "");
        out.writeString(this.finishDate != null ? Parser.IParserConstants.SERVER_OUT_DATE_FORMATTER.format(this.finishDate) : "");
    }
}
