package evdedor.com.view;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import evdedor.com.R;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.model.models.AmbulatoryAppoinment;
import evdedor.com.model.models.AppointmentDate;
import evdedor.com.model.models.FirstLevelAppointment;

/**
 * Class to define methods and variables that need to define and control the detail view of a calendar,
 * like a title transform according to the selected dates and show or hide illustrative text, 
 * show or hide the button that covers the area and the text field containing all the dates.
 * Creates the date Text View click listener and recognize which values are involved to determine the action. 
 */
public class SVCalendarTextView{
	
	private Date date = null;
	
	private String hint = "";
	
	private Button btDate;
	
	private TextView tvDate;
	
	private ArrayList<AppointmentDate> dateList;
	
	private FirstLevelAppointment firstLevelAppointment;

	private AmbulatoryAppoinment ambulatoryAppoinment;
	
	private int groupContext;

	private int intervalDates;
	
	private int icoEnabled;
	private int icoDisabled;
	
	public interface ISVCalendarTextViewConstants{
		
		/** Number to define that the scheduling will be without interval */
		int NO_INTERVAL_DEFINE = 0;

		int INTERVAL_10 = 10;
		
		int INTERVAL_15 = 15;
		
		int INTERVAL_20 = 20;
		
		int INTERVAL_30 = 30;
	}
	
	/**
	 * @param baseEditText
	 * @param btDate
	 * @param requestCode
	 */
	public SVCalendarTextView(final StandarActivityController context, TextView baseEditText, Button btDate, final int requestCode, int icoEnabled, int icoDisabled, ArrayList<AppointmentDate> dateList, FirstLevelAppointment firstLevelAppointment, AmbulatoryAppoinment ambulatoryAppointment, int groupContext, final int intervalDates){
		
		// tvDate's parent must be a LinearLayout. It is cast as one for the row click, background
		// and enabled state.
		tvDate = baseEditText;
		this.btDate = btDate;
		this.dateList = dateList;
		
		this.icoEnabled = icoEnabled;
		this.icoDisabled = icoDisabled;
		
		this.firstLevelAppointment = firstLevelAppointment;
		this.ambulatoryAppoinment = ambulatoryAppointment;
		this.groupContext = groupContext; 
		this.intervalDates = intervalDates;
		
		this.btDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onDateClick(context, SVCalendarTextView.this.dateList, requestCode, SVCalendarTextView.this.intervalDates);
			}
		});
		
		this.tvDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onDateClick(context, SVCalendarTextView.this.dateList, requestCode, SVCalendarTextView.this.intervalDates);
			}
		});
		
		((LinearLayout) this.tvDate.getParent()).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onDateClick(context, SVCalendarTextView.this.dateList, requestCode, SVCalendarTextView.this.intervalDates);
			}
		});
	}
	
	public void setDateList(ArrayList<AppointmentDate> dateList) {
		this.dateList = dateList;
	}

	/**
	 * @param requestCode
	 */
	private void onDateClick(final StandarActivityController controller, ArrayList<AppointmentDate> dateList, int requestCode, int intervalDates){
		
		// With no date set, 0 is passed as the time.
		controller.navigateToSVCalendarPickerActivity(controller, (date!=null)?date.getTime():0L, dateList, requestCode, firstLevelAppointment, ambulatoryAppoinment, groupContext, intervalDates);
	}
	
	/**
	 * @return
	 */
	public TextView getDateTextView(){
		
		return tvDate;
	}
	
	/**
	 * @return
	 */
	public Date getDate(){
		
		return date;
	}
	
	/**
	 * Parses the given date string and shows it formatted in the text view.
	 * @param stringDate
	 */
	public void setDate(String stringDate) throws ParseException{
		
		// Input must match yyyy-MM-dd'T'HH:mm:ss. A ParseException leaves date and the shown text
		// unchanged. A time of 14:30:00 is shown as 02:30 with the locale's AM/PM marker.
		date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(stringDate);
		
		tvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.getDefault()).format(date));
		
		tvDate.setTextColor(tvDate.getResources().getColor(R.color.dark_gray));
	}

	public void setIntervalDates(int intervalDates) {
		this.intervalDates = intervalDates;
	}

	/**
	 * @param enabled
	 */
	public void setEnabled(Boolean enabled){
		
		int setIcon;
		
		if(enabled){

			((LinearLayout) tvDate.getParent()).setBackgroundDrawable(tvDate.getResources().getDrawable(R.drawable.fields_border));
			setIcon = icoEnabled;
			
		}else{
			
			// Disabling replaces any shown date with the hint. date is kept, and enabling does not
			// restore the text.
			setHint(hint);
			((LinearLayout) tvDate.getParent()).setBackgroundDrawable(tvDate.getResources().getDrawable(R.drawable.fields_border_disable));
			setIcon = icoDisabled;
			
		}
		
		btDate.setBackgroundDrawable(btDate.getResources().getDrawable(setIcon));
		btDate.setEnabled(enabled);
		tvDate.setEnabled(enabled);
		((LinearLayout) tvDate.getParent()).setEnabled(enabled);
	}
	
	/**
	 * @param hint
	 */
	public void setHint(String hint){
		
		// The stored hint is reused by setEnabled and cleanField; showing it overwrites any
		// displayed date.
		this.hint = hint;
		tvDate.setText(hint);
		tvDate.setTextColor(tvDate.getResources().getColor(R.color.bg_gray));
	}
	
	public void cleanField(){
		
		// setHint replaces the empty text right away. date is not reset, so the picker still
		// receives the last value.
		tvDate.setText("");
		
		setHint(hint);
	}
}
