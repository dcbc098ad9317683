/*
 * Hosts an SVCalendarEngine for picking an appointment date and passes it the user's actions and
 * the server replies. onCreate reads two appointment objects, the list of available dates and a
 * context code from the intent extras and builds the engine from them. Day clicks, button clicks,
 * dialog item choices and service responses are then forwarded to the engine.
 */
package evdedor.com.controller.activities.transversals;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONException;

import evdedor.com.R;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.model.models.AmbulatoryAppoinment;
import evdedor.com.model.models.AppointmentDate;
import evdedor.com.model.models.FirstLevelAppointment;
import evdedor.com.view.SVCalendarEngine;

public class SVCalendarPickerActivity extends StandarActivityController implements View.OnClickListener {

	//Auxiliar elements for user interface
	private SVCalendarEngine calendarEngine;

	/**
	 * Read from the "ContextCode" extra. It chooses whether dialog item clicks are handled here or
	 * by the engine.
	 */
	private int contextGroup;

	/**
	 * Read after the engine is built rather than passed to its constructor, so it is supplied to
	 * the engine on each day click.
	 */
	private int intervalDates;

	//Constants
	private interface IConstants{
		public static final String ACTIVITY_TITLE = "Selección de cita";
	}

	public interface ISVCalendarPickerConstants{
		public static final String TITLE_TAG = "titleTag";
		public static final String SELECTED_DATE_TAG = "selectedDate";
		public static final String SELECTED_APPOINTMENT_TAG = "selectedAppointment";
		public static final String HOLIDAYS_TAG = "holidays";
		public static final String EXTRA_SCHEDULING_LIST = "list_extra";
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_picker_activity);
		activityTitle = IConstants.ACTIVITY_TITLE;

		//Inflating the calendarEngine view
		Bundle extras = getIntent().getExtras();
		FirstLevelAppointment firstLevelAppointment = (FirstLevelAppointment) extras.getParcelable("firstLevelAppointment");
		AmbulatoryAppoinment ambulatoryAppointment = (AmbulatoryAppoinment) extras.getParcelable("ambulatoryAppointment");
		ArrayList<AppointmentDate> activeList = extras.getParcelableArrayList(ISVCalendarPickerConstants.EXTRA_SCHEDULING_LIST);
		this.contextGroup = extras.getInt("ContextCode");
		this.calendarEngine = new SVCalendarEngine(SVCalendarPickerActivity.this, firstLevelAppointment, ambulatoryAppointment, activeList, contextGroup);
		intervalDates = extras.getInt("intervalDates");
	}

	@Override
	public void onCalendarDayClick(AppointmentDate appointmentDate){
		calendarEngine.onCalendarDayClick(appointmentDate, intervalDates);
	}

	@Override
	public void onClick(View btnClicked) { 
		calendarEngine.onClick(btnClicked);
	}

	@Override
	public void onItemDialogClick(Object selectedItem){
		// In the first-level search context the base class handles the selected item. In any other
		// context the engine handles it, with true as its flag.
		if(contextGroup == IActivitiesConstants.FIRST_LEVEL_SEARCH_CONTEXT)
			super.onItemDialogClick(selectedItem);
		else
			calendarEngine.onItemDialogClick(selectedItem, true);
	}
	
	@Override
	public void setServiceResponse(String response, int constantResponse) throws JSONException {
		// The base class handles the response first; the engine then receives the same response
		// and code.
		super.setServiceResponse(response, constantResponse);
		calendarEngine.setServicesResponse(response, constantResponse);
	}
}
