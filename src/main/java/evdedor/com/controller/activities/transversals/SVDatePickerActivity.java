/*
 * Lets the user pick a date, and a time when asked, within bounds passed as intent extras, and
 * returns the choice to the caller as a formatted string. initFields reads the extras, sets the
 * picker bounds and the starting value, and attaches two listeners that share the isMinDay flag:
 * the date listener sets it, and the time listener uses it to keep the time on the minimum day
 * from going below the minimum time. When asked, the date listener also calls hideHolidays to
 * relabel the day spinner with business days only. onOkClick reads both pickers and ends the
 * activity with RESULT_OK.
 */
package evdedor.com.controller.activities.transversals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import evdedor.com.R;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.model.Utils;
import evdedor.com.model.data.Parser;

public class SVDatePickerActivity extends
		StandarActivityController {
	
	private long minDate;
	private long maxDate;
	private long currentDate;
	private DatePicker datePicker;
	private TimePicker timePicker;
	/**
	 * True while the shown day equals the minimum day; read by the time listener to decide whether
	 * to clamp.
	 */
	private boolean isMinDay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_picker_activity);
		initFields();
	}
	
	/**
	 * Must run after setContentView, since it looks up the pickers by id.
	 */
	public void initFields() {
		isMinDay = true;
		Bundle b = getIntent().getExtras();
		minDate = b.getLong(ISVDatePickerConstants.MIN_DATE_TAG);
		maxDate = b.getLong(ISVDatePickerConstants.MAX_DATE_TAG);
		currentDate = b.getLong(ISVDatePickerConstants.CURRENT_DATE_TAG);
		datePicker = (DatePicker)findViewById(R.id.datePicker);
		timePicker = (TimePicker)findViewById(R.id.timePicker);
		// A missing SHOW_TIME_TAG reads as false, so the time picker is hidden unless the caller
		// asks for it.
		if(!b.getBoolean(ISVDatePickerConstants.SHOW_TIME_TAG)){
			timePicker.setVisibility(View.GONE);
			findViewById(R.id.tv_hour_title).setVisibility(View.GONE);
		}
		
		final boolean hideHolidays = b.getBoolean(ISVDatePickerConstants.HIDE_HOLIDAYS_TAG);
		
		final Date dateMinDate = new Date(minDate);
		Date currDate = new Date(currentDate);
		
		final Calendar minDateCalendar = Calendar.getInstance(Locale.getDefault());
		final Calendar currDateCalendar = Calendar.getInstance(Locale.getDefault());
		
		// A current date of zero or less falls back to the minimum date as the starting value.
		if(currentDate > 0) {
			// Date.getYear counts years from 1900; BASE_YEAR is added here and subtracted again in
			// onOkClick.
			datePicker.updateDate(currDate.getYear()+Utils.IGlobalConstants.BASE_YEAR, currDate.getMonth(), currDate.getDate());
			timePicker.setCurrentHour(currDate.getHours());
			timePicker.setCurrentMinute(currDate.getMinutes());
		} else {
			datePicker.updateDate(dateMinDate.getYear()+Utils.IGlobalConstants.BASE_YEAR, dateMinDate.getMonth(), dateMinDate.getDate());
			timePicker.setCurrentHour(dateMinDate.getHours());
			timePicker.setCurrentMinute(dateMinDate.getMinutes());
		}

		// The lower bound goes in first: an upper bound on the shown day makes a later setMinDate
		// with a new day throw. Zero leaves the picker without a lower bound; the field and the
		// minimum date then take the value from Utils.getGapSysdate().
		if(minDate > 0) {
			datePicker.setMinDate(minDate);
		} else {
			minDate = Utils.getGapSysdate();
			dateMinDate.setTime(minDate);
		}
		// The upper bound is only applied when it lies after the minimum; otherwise the picker
		// keeps no upper bound.
		if(maxDate > 0 && maxDate > minDate) {
			datePicker.setMaxDate(maxDate);
		}
		
		// The minimum day, month and year are captured once as finals so that both listeners
		// compare against the same values.
		minDateCalendar.setTime(dateMinDate);
		final int minDayCalendar = minDateCalendar.get(Calendar.DATE);
		final int minMonthCalendar = minDateCalendar.get(Calendar.MONTH);
		final int minYearCalendar = minDateCalendar.get(Calendar.YEAR);
		
		currDateCalendar.setTime(currDate);
		int currDayCalendar = currDateCalendar.get(Calendar.DATE);
		int currMonthCalendar = currDateCalendar.get(Calendar.MONTH);
		int currYearCalendar = currDateCalendar.get(Calendar.YEAR);
		
		datePicker.init(currYearCalendar, currMonthCalendar,
				currDayCalendar, new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						if(hideHolidays) {
							hideHolidays(monthOfYear, year);
						}
						// Example: minimum 2:30 PM on the 10th; moving to the 10th sets isMinDay
						// and resets the time to 14:30, and any other day clears the flag.
						if(minYearCalendar == year
								&& minMonthCalendar == monthOfYear
								&& dayOfMonth == minDayCalendar) {
							isMinDay = true;
							timePicker.setCurrentHour(minDateCalendar.get(Calendar.HOUR_OF_DAY));
							timePicker.setCurrentMinute(minDateCalendar.get(Calendar.MINUTE));
						} else {
							isMinDay = false;
						}
					}
				});
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// Example: with a minimum of 14:30 on the minimum day, choosing 14:10 or 13:45
				// snaps back to 14:30, while 14:31 is kept.
				if(isMinDay
						&& (hourOfDay < minDateCalendar.get(Calendar.HOUR_OF_DAY)
								|| (hourOfDay == minDateCalendar.get(Calendar.HOUR_OF_DAY)
								&& minute < minDateCalendar.get(Calendar.MINUTE)))) {
					timePicker.setCurrentHour(minDateCalendar.get(Calendar.HOUR_OF_DAY));
					timePicker.setCurrentMinute(minDateCalendar.get(Calendar.MINUTE));
				}
			}
		});
		// This runs after the listeners are attached, so a date change here reaches onDateChanged
		// and sets isMinDay and the holiday labels.
		if(currentDate > 0) {
			datePicker.updateDate(currYearCalendar, currMonthCalendar, currDayCalendar);
			timePicker.setCurrentHour(currDate.getHours());
			timePicker.setCurrentMinute(currDate.getMinutes());
		} else {
			datePicker.updateDate(dateMinDate.getYear()+Utils.IGlobalConstants.BASE_YEAR, dateMinDate.getMonth(), dateMinDate.getDate());
			timePicker.setCurrentHour(dateMinDate.getHours());
			timePicker.setCurrentMinute(dateMinDate.getMinutes());
		}
	}
	
	@SuppressWarnings("deprecation")
	private void hideHolidays(int month, int year) {
		// Day spinner inside the DatePicker's internal layout
		NumberPicker dayPicker = (NumberPicker)((LinearLayout)((LinearLayout)datePicker
				.getChildAt(0)).getChildAt(0)).getChildAt(1);
		JSONArray jsonHolidays = loadHolidaysToYear(year);
		ArrayList<Integer> holidays = new ArrayList<Integer>();
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		// The day labels are parsed as integers below, so they must hold plain day numbers.
		String daysLabels[] = Utils.getDaysOfMonth(month, year);
		int bussinesDayCounter = 0;
		boolean isHoliday = false;
		if(jsonHolidays != null) {
			for(int i=0 ; i < jsonHolidays.length(); i++) {
				try {
					calendar.setTime(Parser.IParserConstants.SERVER_OUT_DATE_FORMATTER
							.parse(jsonHolidays.getString(i)));
				} catch (ParseException | JSONException e) {
					// An entry that fails to parse is skipped.
					continue;
				}
				// Only holidays in the shown month are kept, by day of month.
				if(calendar.get(Calendar.MONTH) == month) {
					holidays.add(calendar.get(Calendar.DATE));
				}
			}
			// Example: 30 labels with holidays on the 1st and 15th gives 28 business-day labels,
			// with "1" and "15" left out.
			String bussinessDays[] = new String[daysLabels.length-holidays.size()];
			for(String labelDay : daysLabels) {
				for(Integer holiday : holidays) {
					if(holiday == Integer.parseInt(labelDay)) {
						isHoliday = true;
						break;
					}
				}
				if(isHoliday) {
					// The flag is reset for each label so a holiday marks only its own day.
					isHoliday = false;
				} else {
					bussinessDays[bussinesDayCounter] = labelDay;
					bussinesDayCounter++;
				}
			}
			// A null holiday list leaves the spinner labels as they were.
			dayPicker.setDisplayedValues(bussinessDays);
		}
	}
	
	public void onOkClick(View v) {
		Intent data = new Intent();
		// Seconds are not set, so the result always ends in ":00".
		Date returnDate = new Date(datePicker.getYear()-Utils.IGlobalConstants.BASE_YEAR, datePicker.getMonth(),
			datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
			timePicker.getCurrentMinute());
			data.putExtra(ISVDatePickerConstants.DATE_TAG,
				new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
						Locale.getDefault()).format(returnDate));
			setResult(RESULT_OK, data);
		finish();
	}


	public long getMinDate() {
		return minDate;
	}

	public void setMinDate(long minDate) {
		this.minDate = minDate;
	}

	public long getMaxDate() {
		return maxDate;
	}

	public void setMaxDate(long maxDate) {
		this.maxDate = maxDate;
	}
	
	@Override
	public void setServiceResponse(String response, int methodTag)
			throws JSONException {
		super.setServiceResponse(response, methodTag);
	}

	/**
	 * Extra keys shared with callers: the minimum, maximum and current dates are epoch
	 * milliseconds read with getLong, the holiday and time flags are booleans, and DATE_TAG
	 * carries the result string.
	 */
	public interface ISVDatePickerConstants {
		public static final String MIN_DATE_TAG = "minDate";
		public static final String MAX_DATE_TAG = "maxDate";
		public static final String CURRENT_DATE_TAG = "currentDate";
		public static final String INTERVAL_TAG = "interval";
		public static final String HIDE_HOLIDAYS_TAG = "hideHolidays";
		public static final String SHOW_TIME_TAG = "showTime";
		public static final String DATE_TAG = "dateTag";
		public static final String TITLE_TAG = "titleTag";
		public static final int FIRST_LEVEL_MAX_INIT_DAYS = 365;
		public static final int FIRST_LEVEL_MAX_DAYS = 90;
		public static final int AMBULATORY_MAX_DAYS = 179;
	}
	
}
