/*
 * Builds the day cells of one month for a calendar grid and turns taps on selectable days into
 * appointment requests. The constructor runs printMonth once, which fills list with one string per
 * cell. The cells are the leading days of the previous month, then every day of the requested
 * month, each written as day, state, month name and year joined by hyphens. getView splits each
 * string, styles the cell by its state and tags the TextView with that state. Only VISIBLE cells
 * pass a click to the controller's onCalendarDayClick.
 */
package evdedor.com.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import evdedor.com.R;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.model.Utils;
import evdedor.com.model.models.AppointmentDate;

public class SVCalendarAdapter extends BaseAdapter {
  private interface IConstants {
    final static int DAY_OFFSET = 1;
  }

  public interface ISVCalendarAdapterConstants {
    final static String[] months = { "Enero", "Febrero", "Marzo", "Abril",
        "Mayo", "Junio", "Julio", "Agosto", "Septiembre", "Octubre",
        "Noviembre", "Diciembre" };
    final static int[] daysOfMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31,
        30, 31 };
    final static String VISIBLE = "VISIBLE";
    final static String INVISIBLE = "INVISIBLE";
    final static String INACTIVE = "INACTIVE";
    final static String HOLIDAY = "HOLIDAY";
  }

  private Calendar minCalendar = Calendar.getInstance();
  private Calendar maxCalendar = Calendar.getInstance();

  /**
   * Month as passed to the constructor, 1 to 12, unlike the 0-based local variable of the same
   * name in printMonth.
   */
  private int currentMonth;
  private int currentYear;
  private ArrayList<AppointmentDate> holidaysList = new ArrayList<AppointmentDate>();
  private ArrayList<AppointmentDate> activeList = new ArrayList<AppointmentDate>();

  private int daysInMonth;
  private GregorianCalendar cal;
  public final Activity cal_adapter_activity;
  private final List<String> list;
  private final StandarActivityController context;

  private TextView gridcell;

  @Override
  public String getItem(int position) {
    return list.get(position);
  }

  @Override
  public int getCount() {
    return list.size();
  }

  /**
   * month is 1-based. minDate and maxDate limit selectable days only within their own months, and
   * both lists are kept by reference.
   */
  public SVCalendarAdapter(StandarActivityController controller, int month,
      int year, Date minDate, Date maxDate,
      ArrayList<AppointmentDate> holidayList,
      ArrayList<AppointmentDate> activeList) {
    this.context = controller;
    this.list = new ArrayList<String>();
    this.minCalendar.setTime(minDate);
    this.maxCalendar.setTime(maxDate);
    this.cal_adapter_activity = context;
    this.holidaysList = holidayList;
    this.activeList = activeList;
    this.currentYear = year;
    this.currentMonth = month;

    printMonth(month, year);
  }

  private void printMonth(int mm, int yy) {
    int trailingSpaces = 0;
    int daysInPrevMonth = 0;
    int prevMonth = 0;
    int prevYear = 0;

    // Calendar months are 0-based, so mm 3, for example, becomes 2 for GregorianCalendar and for
    // the day-count lookup.
    int currentMonth = mm - 1;
    daysInMonth = Utils.getNumberOfDaysOfMonth(currentMonth, yy);

    cal = new GregorianCalendar(yy, currentMonth, 1);

    // Previous month
    if (currentMonth == Calendar.DECEMBER) {
      prevMonth = currentMonth - 1;
      daysInPrevMonth = Utils.getNumberOfDaysOfMonth(prevMonth, prevYear);
      prevYear = yy;
    } else if (currentMonth == Calendar.JANUARY) {
      prevMonth = Calendar.DECEMBER;
      prevYear = yy - 1;
      daysInPrevMonth = Utils.getNumberOfDaysOfMonth(prevMonth, prevYear);
    } else {
      prevMonth = currentMonth - 1;
      prevYear = yy;
      daysInPrevMonth = Utils.getNumberOfDaysOfMonth(prevMonth, prevYear);
    }

    int currentWeekDay = cal.get(Calendar.DAY_OF_WEEK);
    // DAY_OF_WEEK counts Sunday as 1, so the number of padding cells equals the number of weekdays
    // before the 1st. A month starting on Wednesday (4) gets 3.
    trailingSpaces = currentWeekDay - 1;

    // Trailing Month days
    for (int i = 0; i < trailingSpaces; i++) {
      // Padding cells count up to the previous month's last day. With 31 days and 3 spaces the
      // first cell is 31 - 3 + 1 = 29, giving 29, 30 and 31.
      list.add(String
          .valueOf((daysInPrevMonth - trailingSpaces + IConstants.DAY_OFFSET)
              + i)
          + "-"
          + ISVCalendarAdapterConstants.INVISIBLE
          + "-"
          + Utils.getMonthAsString(prevMonth) + "-" + prevYear);

    }

    // Current Month Days
    for (int i = 1; i <= daysInMonth; i++) {

      // The holiday check comes first, so a holiday stays HOLIDAY even when it is out of range or
      // missing from the active list.
      if (isHoliday(yy, mm, i)) {
        list.add(String.valueOf(i) + "-" + ISVCalendarAdapterConstants.HOLIDAY
            + "-" + Utils.getMonthAsString(currentMonth) + "-" + yy);

      } else if ((yy == minCalendar.get(Calendar.YEAR)
          && mm == minCalendar.get(Calendar.MONTH) + 1 && i < minCalendar
          .get(Calendar.DATE))
          || (yy == maxCalendar.get(Calendar.YEAR)
              && mm == maxCalendar.get(Calendar.MONTH) + 1 && i > maxCalendar
              .get(Calendar.DATE))
          || !isActive(yy, mm, i)) {

        // Reached when the day falls before minDate in minDate's month, after maxDate in maxDate's
        // month, or is missing from the active list. Months outside the bounds are limited only by
        // the active list.
        list.add(String.valueOf(i) + "-" + ISVCalendarAdapterConstants.INACTIVE
            + "-" + Utils.getMonthAsString(currentMonth) + "-" + yy);
      } else {
        list.add(String.valueOf(i) + "-" + ISVCalendarAdapterConstants.VISIBLE
            + "-" + Utils.getMonthAsString(currentMonth) + "-" + yy);
      }
    }
  }

  /**
   * Linear scan comparing year, 1-based month and day of month, so the time of day in the stored
   * dates is ignored. An empty list gives false.
   */
  private boolean isHoliday(int yy, int mm, int dd) {
    Calendar calendarDate;
    boolean isHoliday = false;
    for (AppointmentDate date : holidaysList) {

      calendarDate = Calendar.getInstance();
      calendarDate.setTime(date.getDate());
      if (yy == calendarDate.get(Calendar.YEAR)
          && mm == calendarDate.get(Calendar.MONTH) + 1
          && dd == calendarDate.get(Calendar.DATE)) {
        isHoliday = true;
        break;
      }
    }
    return isHoliday;
  }

  /**
   * Same comparison as isHoliday, but against the active list. A day missing from it is shown
   * INACTIVE.
   */
  private boolean isActive(int yy, int mm, int dd) {
    Calendar calendarDate;
    boolean isActive = false;
    for (AppointmentDate date : activeList) {
      calendarDate = Calendar.getInstance();
      calendarDate.setTime(date.getDate());
      if (yy == calendarDate.get(Calendar.YEAR)
          && mm == calendarDate.get(Calendar.MONTH) + 1
          && dd == calendarDate.get(Calendar.DATE)) {
        isActive = true;
        break;
      }
    }
    return isActive;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View row = convertView;

    // A new row is inflated only when the grid has none to recycle. A recycled row is fully
    // restyled below, because each of the four states sets text, colour and tag.
    if (row == null) {
      LayoutInflater inflater = (LayoutInflater) context
          .getSystemService(context.LAYOUT_INFLATER_SERVICE);
      row = inflater.inflate(R.layout.standar_calendar_cell, parent, false);
      row.setTag(position);
    }

    gridcell = (TextView) row.findViewById(R.id.grid_text_right_corner);

    // Index 0 is the day number and index 1 is the state. The month name and year parts are not
    // read here.
    String[] cellParts = list.get(position).split("-");

    String theday = cellParts[0];
    if (cellParts[1].equals(ISVCalendarAdapterConstants.INVISIBLE)) {
      gridcell.setText(" ");
      gridcell.setTextColor(Color.TRANSPARENT);
      gridcell.setTag(ISVCalendarAdapterConstants.INVISIBLE);
    }
    if (cellParts[1].equals(ISVCalendarAdapterConstants.VISIBLE)) {
      gridcell.setTextColor(context.getResources()
          .getColor(R.color.third));
      gridcell.setText(theday);
      gridcell.setTag(ISVCalendarAdapterConstants.VISIBLE);
    }
    if (cellParts[1].equals(ISVCalendarAdapterConstants.INACTIVE)) {
      gridcell.setText(theday);
      gridcell.setTextColor(context.getResources()
          .getColor(R.color.bg_gray));
      gridcell.setTag(ISVCalendarAdapterConstants.INACTIVE);
    }
    if (cellParts[1].equals(ISVCalendarAdapterConstants.HOLIDAY)) {
      gridcell.setText(theday);
      gridcell.setTextColor(context.getResources()
          .getColor(R.color.secondary));
      gridcell.setTag(ISVCalendarAdapterConstants.HOLIDAY);
    }

    ((LinearLayout) gridcell.getParent())
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The tag set above decides whether the day can be selected. It is read from the
            // parent's first child, so the day TextView must stay child 0 of its LinearLayout.
            if (((LinearLayout) v).getChildAt(0).getTag()
                .equals(ISVCalendarAdapterConstants.VISIBLE)) {
              // Date takes a 0-based month, so the stored 1-based month is lowered by one and the
              // year is passed as currentYear minus BASE_YEAR. The day number is read back from
              // the cell's text.
              int month = currentMonth - 1;
              context.onCalendarDayClick(new AppointmentDate(new Date(
                  currentYear - Utils.IGlobalConstants.BASE_YEAR, month, Integer
                      .parseInt(((TextView) ((LinearLayout) v)
                          .getChildAt(0)).getText().toString())), 0, ""));
            }
          }
        });
    return row;
  }
}
