/*
 * Drives a month-grid date picker bounded by the first and last entries of activeList, plus the
 * holidays of the shown year. The constructor takes the bounds from the list and asks the
 * controller for holidays. Once they are available, either at once or later through
 * setServicesResponse with GET_HOLIDAYS_ID, initFields wires the arrows, the grid adapter and the
 * month title. onClick steps one month at a time through passToNextMonth or passToBackMonth, which
 * reload holidays when the year changes, and doNext or doBack skip months with no entries before
 * the grid is rebuilt. A day click either opens a locally computed list of time slots or requests
 * the day's schedule, and that reply returns through setServicesResponse.
 */
package evdedor.com.view;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import evdedor.com.R;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.model.Utils;
import evdedor.com.model.connection.ConnectionManager;
import evdedor.com.model.data.Parser;
import evdedor.com.model.models.AmbulatoryAppoinment;
import evdedor.com.model.models.AppointmentDate;
import evdedor.com.model.models.FirstLevelAppointment;
import evdedor.com.model.models.SpnModel;

/**
 * Calendar engine
 */
public class SVCalendarEngine{

	/** The view data. */
	private GridView calendarView;

	/** The months view. */
	private TextView currentMonth;
	/**
	 * Arrow images. Their click listener is the controller itself, and onClick picks the direction
	 * by comparing the clicked view with these references.
	 */
	private ImageView prevMonth;
	private ImageView nextMonth;

	/**
	 * Appointment that receives the clicked date in the ambulatory context.
	 */
	private AmbulatoryAppoinment ambulatoryAppointment;
	/** The shown month and year, and the context group that decides the day click action. */
	private int month,  year, contextGroup;
	/** The adapter that handle the calendar view. */
	private SVCalendarAdapter adapter;
	
	/** An array of holiday dates. */
	private ArrayList<AppointmentDate> holidaysList = new ArrayList<AppointmentDate>();
	
	/** An array of dates that have schedule history. */
	private ArrayList<AppointmentDate> activeList = new ArrayList<AppointmentDate>();
	
	/** The minimum date enabled into the calendar. */
	private Date minDate;
	/**
	 * Date of the last entry of activeList. It is the last month that can be shown and the upper
	 * bound passed to every adapter.
	 */
	private Date maxDate;
	
	/**
	 * Month keys are the Date year (counted from 1900) followed by a two-digit month, so March
	 * 2024 gives 124 and "03", which makes 12403. currMonth is the key of the shown month, and it
	 * is compared with these bounds to enable the arrows.
	 */
	private int minMonth;
	private int maxMonth;
	private int currMonth;
	
	/**
	 * Calendars for minDate and maxDate. The month steps clamp against their full YEAR and 0-based
	 * MONTH.
	 */
	private Calendar minCalendar;
	private Calendar maxCalendar;
	
	/**
	 * Keys, in the same format as currMonth, of the months that hold active dates. Slots that are
	 * never filled stay 0.
	 */
	private int[] avaibleMonths;
	
	/**
	 * Activity that owns the views, loads holidays, opens dialogs and receives the picked result.
	 */
	private StandarActivityController controller;
	
	/**
	 * Request whose start date is set before the first-level daily schedule is fetched.
	 */
	private FirstLevelAppointment firstLevelAppointment;
	
	/**
	 * Item last picked from the list dialog, which is handed back to the calling activity.
	 */
	private SpnModel selectedItem;
	
	/**
	 * Time constants used to compute the daily slots.
	 */
	private interface IConstants{
		
		/**
		 * Together these give 1440 minutes per day, the span that the slot counts are measured
		 * against.
		 */
		int HOUR = 60;
		
		int HOURS_DAY = 24;
	}
	
	/**
	 * No date or view field is set by this constructor.
	 */
	public SVCalendarEngine(){}
	
	/**
	 * Set all the engine's necessary data
	 * @param activity
	 * @param ambulatoryAppointment 
	 */
	public SVCalendarEngine(StandarActivityController activity, FirstLevelAppointment firstLevelAppointment, AmbulatoryAppoinment ambulatoryAppointment, ArrayList<AppointmentDate> activeList, int contextGroup){
		controller = activity;
		this.firstLevelAppointment = firstLevelAppointment;
		this.ambulatoryAppointment = ambulatoryAppointment;
		this.activeList = activeList;
		this.contextGroup = contextGroup;
		
		// If activeList is empty, the first get throws IndexOutOfBoundsException and shows the
		// error dialog, so initFields never runs.
		try {
			// Fresh Date objects are made so that later changes to the list entries' dates, such
			// as setHours in the slot builders, do not move the bounds.
			minDate = new Date(this.activeList.get(0).getDate().getTime());
			maxDate = new Date(this.activeList.get(this.activeList.size()-1).getDate().getTime());
			
			// getYear() counts from 1900, so 1900 is added back to request the full year's
			// holidays. A null list (they are being fetched) leaves the view to the reply, and a
			// JSONException leaves every view field unset.
			holidaysList = Parser.parseDaysListFromJson(activity.loadHolidaysToYear(minDate.getYear()+Utils.IGlobalConstants.BASE_YEAR));
			if(holidaysList != null)
				initFields();
		} catch (JSONException e) {
			
		} catch (ParseException e) {
			activity.openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Fecha del servidor inválida. No se puede continuar", "Aceptar", null, "error", null);
		} catch (IndexOutOfBoundsException e) {
			activity.openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Fecha del servidor inválida. No se puede continuar", "Aceptar", null, "error", null);
		}
	}

	/**
	 * Initialize calendar's fields
	 */
	private void initFields(){
		
		minCalendar = Calendar.getInstance();
		minCalendar.setTime(minDate);
		
		maxCalendar = Calendar.getInstance();
		maxCalendar.setTime(maxDate);
		
		// month is kept 1-based (1 to 12), while Calendar.MONTH is 0-based. So 1 is added here,
		// and 1 is subtracted when indexing the month names.
		month = minCalendar.get(Calendar.MONTH)+1;
		year = minCalendar.get(Calendar.YEAR);
		
	    prevMonth = (ImageView)controller.findViewById(R.id.img_prevMonth);
		prevMonth.setOnClickListener((View.OnClickListener) controller);
		// The first month shown is minDate's month, so the back arrow starts disabled.
		// setButtonsStatus then sets both arrows from the keys.
		prevMonth.setImageResource(R.drawable.ic_back_disable);
		
		nextMonth=(ImageView)controller.findViewById(R.id.img_nextMonth);
		nextMonth.setOnClickListener((View.OnClickListener) controller);
		
		calendarView = (GridView)controller.findViewById(R.id.gridView1);
		calendarView.setScrollingCacheEnabled(false);
		calendarView.setHorizontalScrollBarEnabled(false);
		calendarView.setVerticalScrollBarEnabled(false);
		
		adapter = new SVCalendarAdapter(controller, minCalendar.get(Calendar.MONTH)+ 1, 
										minCalendar.get(Calendar.YEAR), minDate, maxDate, holidaysList, activeList);
		adapter.notifyDataSetChanged();
		
		calendarView.setVerticalScrollBarEnabled(false);
		calendarView.setAdapter(adapter);
		
		currentMonth = (TextView)controller.findViewById(R.id.textView_month);
		currentMonth.setText(new StringBuilder().append(SVCalendarAdapter.ISVCalendarAdapterConstants.months[minCalendar.get(Calendar.MONTH)]).append(" ")
				 			 .append(minCalendar.get(Calendar.YEAR)));
		
		// Order matters here: avaibleMonths and the keys must be filled before setButtonsStatus
		// compares currMonth with minMonth and maxMonth.
		setAvaibleMonths();
		updateCurrs();
		setButtonsStatus();
	}
	
	/**
	 * Funcion que extrae de las fechas mínimas y máximas disponibles, todos 
	 * los meses/años para los cual existen citas
	 */
	private void setAvaibleMonths(){
		
		// The array is sized by Utils.getMonthsDifference between the two bounds. If the array
		// fills before the walk ends, the method returns without writing the last key.
		avaibleMonths = new int[Utils.getMonthsDifference(minDate, maxDate)];
		
		int minYear = minDate.getYear();
		int minMonthNumber = minDate.getMonth()+1;
		int maxYear = maxDate.getYear();
		int maxMonthNumber = maxDate.getMonth()+1;
		boolean exist = false;
		
		// Zero-pads a one-digit month so that the keys match currMonth, e.g. May 2024 gives 12405.
		int minYearMonth = Integer.parseInt(String.valueOf(minYear).concat((String.valueOf(minMonthNumber).length()==1)?"0"+String.valueOf(minMonthNumber):String.valueOf(minMonthNumber)));
		int maxYearMonth = Integer.parseInt(String.valueOf(maxYear).concat((String.valueOf(maxMonthNumber).length()==1)?"0"+String.valueOf(maxMonthNumber):String.valueOf(maxMonthNumber)));
		
		int filledCount = 0;
		// Walks activeList in order and appends each new month key, so several entries in one
		// month add it once. For example, 5 Mar, 20 Mar, 2 May and 9 Jun 2024 store 12403 and
		// 12405, and the walk stops on reaching 12406.
		for (int j = 0, m = minYearMonth; m<maxYearMonth; ) {
			if(avaibleMonths.length==filledCount){
				return;
			}else{
				for (int i = 0; i < avaibleMonths.length; i++) {
					if(m==avaibleMonths[i]){
						exist = true;
						break;
					}
				}
			}
			if(!exist){
				avaibleMonths[(filledCount++)] = m;
			}else{
				// Resets the flag so that the next entry is checked on its own.
				exist = false;
			}
			j++;
			
			m = Integer.parseInt(String.valueOf(activeList.get(j).getDate().getYear()).concat((String.valueOf(activeList.get(j).getDate().getMonth()+1).length()==1)?"0"+String.valueOf(activeList.get(j).getDate().getMonth()+1):String.valueOf(activeList.get(j).getDate().getMonth()+1)));
		}
		// The last month is written after the loop, because the loop stops as soon as it reaches
		// that key.
		avaibleMonths[filledCount] = maxYearMonth;
	}
	
	/**
	 * @param month
	 * @param year
	 */
	private void setGridCellAdapterToDate(int month, int year){
		
		// A new adapter is built for the 1-based month instead of updating the old one.
		adapter = new SVCalendarAdapter(controller, month, year, minDate, maxDate, holidaysList, activeList);
		currentMonth.setText(new StringBuilder().append(SVCalendarAdapter.ISVCalendarAdapterConstants.months[month-1]).append(" ")
	 					.append(year));
		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);
		// Relies on the caller having already refreshed currMonth to the month being drawn.
		setButtonsStatus();
	}
	
	/**
	 * @param date
	 */
	public void onCalendarDayClick(AppointmentDate date, int intervalDates){
		
		// On minDate's day, the clicked date is replaced by minDate itself, so the first entry's
		// time of day becomes the starting time below.
		if(Utils.isTheSameDay(date.getDate(), minDate))
			date.setDate(minDate);
		
		// The action depends on the context. First-level contexts set the start date and request
		// the day's schedule from the server, and the answer arrives in setServicesResponse. The
		// other branches build the slot list locally and open it in a list dialog. Any other
		// contextGroup does nothing.
		if(contextGroup == StandarActivityController.IActivitiesConstants.FIRST_LEVEL_CONTEXT ){
			
			firstLevelAppointment.setStartDate(date.getDate());
			ConnectionManager.getDailyScheduling(controller, firstLevelAppointment);
			
		}else if(contextGroup == StandarActivityController.IActivitiesConstants.AMBULATORY_CONTEXT ){
			
			// This branch is the only one that records the chosen date on the ambulatory
			// appointment before the slots are shown.
			ambulatoryAppointment.setAttentionDate(date.getDate());
			
			controller.openDialog(SVDialog.IDialogConstants.LIST_VIEW_TYPE, getDailyAmbulatoryAppointments(date.getDate(), intervalDates));
			
		}else if(contextGroup == StandarActivityController.IActivitiesConstants.FIRST_LEVEL_SEARCH_CONTEXT ){
		
			firstLevelAppointment.setStartDate(date.getDate());
			ConnectionManager.getFirstLevelDailyScheduling(controller, firstLevelAppointment);
			
		}else if(contextGroup == 4 ){
			controller.openDialog(SVDialog.IDialogConstants.LIST_VIEW_TYPE, getDailyAmbulatoryAppointments(date.getDate(), intervalDates));
			
		}else if(contextGroup == StandarActivityController.IActivitiesConstants.FIRST_LEVEL_CREATE_SCHEDULING_CONTEX ){
			
			controller.openDialog(SVDialog.IDialogConstants.LIST_VIEW_TYPE, getDailyScheduling(date.getDate(), intervalDates));
			
		}
	}
	
	/**
	 * @param date
	 */
	private ArrayList<AppointmentDate> getDailyAmbulatoryAppointments(Date date, int intervalDates){
		
		// For today, the slot count covers the minutes left from now. Other days count from the
		// date's own hour, so 08:00 with a 20-minute interval gives (1440 - 480) / 20 = 48 slots.
		Date sysdate = Utils.getSysdate();
		int min = sysdate.getMinutes();
		int intervalDate;

		if((date.getDate()==sysdate.getDate()) && (date.getMonth()==sysdate.getMonth()) && (date.getYear() == sysdate.getYear())){
			// This changes the caller's Date in place, so the clicked entry now carries the
			// current hour.
			date.setHours(sysdate.getHours());
			intervalDate = getIntervalDate(sysdate.getHours(), min, intervalDates);
		}else{
			intervalDate = getIntervalDate(date.getHours(), 0, intervalDates);
		}
		
		ArrayList<AppointmentDate> appointments = new ArrayList<AppointmentDate>();

		Calendar calendar = GregorianCalendar.getInstance(Locale.getDefault());
		calendar.setTime(date);
		
		// Today rounds up to the next 20-minute mark: 0–19 go to :20, 20–39 to :40, and 40–59 to
		// the next hour.
		if(Utils.isTheSameDay(date, sysdate)){
			if((min >= 0) && (min < 20)){
				calendar.set(Calendar.MINUTE, 20);
			}else if((min >= 20) && (min < 40)){
				calendar.set(Calendar.MINUTE, 40);
			}else if((min >= 40) && (min < 60)){
				calendar.add(Calendar.HOUR, 1);
				calendar.set(Calendar.MINUTE, 0);
			}
		}
		
		// Each slot starts intervalDates minutes after the previous one. Today's count is taken from
		// now and the rounding starts later, so the slots stop at midnight.
		for (int i = 0; i < intervalDate && Utils.isTheSameDay(calendar.getTime(), date); i++) {
			
			appointments.add(new AppointmentDate(calendar.getTime(), intervalDates, null));
			calendar.add(Calendar.MINUTE, intervalDates);
		}
		
		return appointments;
	}
	
	/**
	 * @param date
	 */
	private ArrayList<AppointmentDate> getDailyScheduling(Date date, int interval){
		
		Date sysdate = Utils.getSysdate();
		int min = sysdate.getMinutes();
		
		Calendar calendar = GregorianCalendar.getInstance(Locale.getDefault());
		calendar.setTime(date);
		
		int intervalDate;
		
		// For today, an earlier date is moved to now so no past times are offered. The count and the
		// rounding then go from that first time, now or the later date.
		if(Utils.isTheSameDay(date, sysdate)){
			
			if(date.before(sysdate)){
				
				calendar.setTime(sysdate);
			}
			// Unlike the ambulatory list, exactly :20 and :40 stay where they are. So 10:20 is
			// kept, 10:35 becomes 10:40, and 10:41 becomes 11:00.
			min = calendar.get(Calendar.MINUTE);
			
			// For example, a first time of 10:41 with interval 20 counts (1440 - 641) / 20 = 39
			// slots before rounding up to 11:00.
			intervalDate = getIntervalDate(calendar.get(Calendar.HOUR_OF_DAY), min, interval);
			
			if((min >= 0) && (min <= 20)){
				calendar.set(Calendar.MINUTE, 20);
			}else if((min > 20) && (min <= 40)){
				calendar.set(Calendar.MINUTE, 40);
			}else if((min > 40) && (min < 60)){
				calendar.add(Calendar.HOUR, 1);
				calendar.set(Calendar.MINUTE, 0);
			}

		}else if (Utils.isTheSameDay(date, maxDate)){
			
			if(contextGroup == StandarActivityController.IActivitiesConstants.FIRST_LEVEL_CREATE_SCHEDULING_CONTEX){
				intervalDate = getIntervalDate(date.getHours(), date.getMinutes(), interval);
			}else{
				calendar.set(Calendar.HOUR, 0);
				calendar.set(Calendar.MINUTE, 0);
				intervalDate = getInverseIntervalDate(maxDate.getHours(), maxDate.getMinutes(), interval);
			}
			
		}else{
			// The count uses the whole hour, while the slots start at the date's own minutes.
			intervalDate = getIntervalDate(date.getHours(), 0, interval);
		}
		
		ArrayList<AppointmentDate> appointments = new ArrayList<AppointmentDate>();

		// Rounding today's first time up can pass the counted slots' end, so they stop at midnight.
		for (int i = 0; i < intervalDate && Utils.isTheSameDay(calendar.getTime(), date); i++) {
			
			appointments.add(new AppointmentDate(calendar.getTime(), interval, null));
			calendar.add(Calendar.MINUTE, interval);
		}
		
		return appointments;
	}
	
	/**
	 * @param hour
	 * @param minutes
	 * @return
	 */
	private int getIntervalDate(int hour, int minutes, int interval){
		
		// Whole interval steps from hour:minutes up to midnight. Integer division drops a partial
		// last step, so 22:50 with 15 gives (1440 - 1370) / 15 = 4.
		return (((IConstants.HOURS_DAY * IConstants.HOUR) - ((hour * IConstants.HOUR ) + minutes)) / interval);
	}
	
	/**
	 * @param hour
	 * @param minutes
	 * @return
	 */
	private int getInverseIntervalDate(int hour, int minutes, int interval){
		
		// Whole interval steps from midnight up to hour:minutes, so 09:45 with 30 gives 585 / 30 =
		// 19.
		return  ((hour * IConstants.HOUR ) + minutes) / interval;
	}
	
	private void updateCurrs(){
		updateCurrMonth();
		minMonth = Integer.parseInt(String.valueOf(minDate.getYear()).concat((String.valueOf(minDate.getMonth()+1).length()==1)?"0"+String.valueOf(minDate.getMonth()+1):String.valueOf(minDate.getMonth()+1)));
		maxMonth = Integer.parseInt(String.valueOf(maxDate.getYear()).concat((String.valueOf(maxDate.getMonth()+1).length()==1)?"0"+String.valueOf(maxDate.getMonth()+1):String.valueOf(maxDate.getMonth()+1)));
	}
	
	private void updateCurrMonth(){
		// year is the full year, so BASE_YEAR is subtracted to reach the same year scale as the
		// Date-based keys.
		currMonth = Integer.parseInt(String.valueOf(year-Utils.IGlobalConstants.BASE_YEAR).concat((String.valueOf(month).length()==1)?"0"+String.valueOf(month):String.valueOf(month)));
	}
	
   
	/**
	 * Each arrow first moves one month, clamped to the bounds, and then skips months without
	 * entries. If the step crosses into a year whose holidays are not ready, nothing is redrawn
	 * here, and the holiday reply continues the move.
	 */
	public void onClick(View v) {
		updateCurrs();
		if (v == prevMonth) {	
			boolean canPassToBackMonth = passToBackMonth();
			updateCurrMonth();
			if (canPassToBackMonth){
				doBack();
			}
				
				return;
			
		}
		
		if (v == nextMonth) {
			boolean canPassToNextMonth = passToNextMonth();
			updateCurrMonth();
			if (canPassToNextMonth){
				doNext();	
			}
				
				return;
			
		}
	}
   
	
	public void doNext(){
		
		// Keeps stepping while the shown month has no entries and lies before the last month. It
		// stops without redrawing when a year change has to wait for holidays.
		while(!validateAvaibleMonth(currMonth)&&currMonth<maxMonth){
			boolean canPassToNextMonth = passToNextMonth();
			if(!canPassToNextMonth)
				return;
			updateCurrMonth();
		}
		
		setGridCellAdapterToDate(month, year);
	}
	
	public void doBack(){
		
		while(!validateAvaibleMonth(currMonth)&&currMonth>minMonth){
			boolean canPassToBackMonth = passToBackMonth();
			if(!canPassToBackMonth)
				return;
			updateCurrMonth();
		}
		
		setGridCellAdapterToDate(month, year);
	}
	
	/**
	 * Returns false when the parsed list is null or the JSON cannot be read, so callers stop
	 * stepping.
	 */
	public boolean loadHolidays(){
		try{
			holidaysList = Parser.parseDaysListFromJson(controller.loadHolidaysToYear(year));
			if(holidaysList != null){
				return true;
			}else{
				return false;
			}
		}catch(JSONException e){
			
			return false;
		}catch(ParseException e){
			controller.openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Fecha del servidor inválida. No se puede continuar", "Aceptar", null, "error", null);
			return false;
		}
	}
	
	/**
	 * Wraps December to January of the next year, and reloads holidays only on that wrap.
	 */
	private boolean plusMonth(){
		
		boolean canPassToNextMonth = true;
		if (month > 11){
			month = 1;
			year++;
			canPassToNextMonth = loadHolidays();
		}
		else{
			month++;
		}
		
		return canPassToNextMonth;
	}
	
	/**
	 * The result reflects only the holiday load. The clamp below can undo the step and still
	 * return true, so that at a June 2024 maximum, month 7 returns to 6 and the same month is
	 * redrawn.
	 */
	private boolean passToNextMonth(){
		
		boolean canPassToNextMonth = true;
		if (!plusMonth())
			canPassToNextMonth = false;
		if(year > maxCalendar.get(Calendar.YEAR) || (year == maxCalendar.get(Calendar.YEAR) 
				&& month > maxCalendar.get(Calendar.MONTH)+1)){
			// The step went past the maximum month, into the next year too, so it is undone (even
			// while that year's holidays load) and the view stays on the last month, with its own
			// year's holidays.
			if(month == 1){
				month = 12;
				year--;
				loadHolidays();
			}else{
				month--;
			}
		}
		
		return canPassToNextMonth;
		
	}
	
	/**
	 * Wraps January to December of the previous year, and reloads holidays only on that wrap.
	 */
	private boolean lessMonth(){
		
		boolean canPassToBackMonth = true;
		
		if (month <= 1){
			month = 12;
			year--;
			canPassToBackMonth = loadHolidays();
		}
		else{
			month--;
		}
		
		return canPassToBackMonth;
	}
	
	/**
	 * The result reflects only the holiday load. A step before minCalendar's month is undone, but
	 * the method still returns true.
	 */
	private boolean passToBackMonth(){
		
		boolean canPassToBackMonth = true;
		if (!lessMonth()){
			canPassToBackMonth = false;
			
		}
		if(year < minCalendar.get(Calendar.YEAR) || (year == minCalendar.get(Calendar.YEAR) 
				&& month < minCalendar.get(Calendar.MONTH)+1 )){
			
			// The step went before the minimum month, into the previous year too, so it is undone
			// (even while that year's holidays load) with its own year's holidays.
			if(month == 12){
				month = 1;
				year++;
				loadHolidays();
			}else{
				
				month++;
			}
			
		}
		
		return canPassToBackMonth;
	}
	
	/**
	 * A range that spans a single month disables both arrows.
	 */
	private void setButtonsStatus(){
		
		if(currMonth==minMonth){
			prevMonth.setImageResource(R.drawable.ic_back_disable);
		}else{
			prevMonth.setImageResource(R.drawable.ic_back);
		}
					
		if(currMonth==maxMonth){
			nextMonth.setImageResource(R.drawable.ic_next_disable);
		}else{
			nextMonth.setImageResource(R.drawable.ic_next);
		}
	}
	
	
	
	/**
	 * Zero entries are unfilled slots and never count as a match.
	 */
	private boolean validateAvaibleMonth(int currentMonth){
		
		for (int i = 0; i < avaibleMonths.length; i++) {
			
			if(avaibleMonths[i]!=0 && avaibleMonths[i]==currentMonth){
				return true;
			}
				
		}
		
		return false;
	}
	
	public void ViewToolTip(View v){
	}
	
	/**
	 * Only when closing is requested is the item cast to SpnModel and returned under
	 * "selectedAppointment" with RESULT_OK. Otherwise the click is ignored.
	 */
	public void onItemDialogClick(Object item, boolean shouldCloseAcitivity){
		
		if(shouldCloseAcitivity){
			selectedItem = (SpnModel) item;
			Intent data = new Intent();
			data.putExtra("selectedAppointment", selectedItem);
			controller.setResult(controller.RESULT_OK, data);
			controller.finish();
		}
	}
	
	
	/**
	 * Dispatches server replies by method id. Unknown ids are ignored.
	 */
	public void setServicesResponse(String result, int methodId) throws JSONException{
		
		switch(methodId){
		
			// Reloads holidays for the current year, then repeats the step across the year
			// boundary: December came from a step back and goes on back, January goes on forward.
			case ConnectionManager.IConnectionManagerConstants.GET_HOLIDAYS_ID:
				
				try {
					// Before the view is built, the reply holds the holidays of minDate's year.
					holidaysList = Parser.parseDaysListFromJson(controller.loadHolidaysToYear(adapter == null ? minDate.getYear()+Utils.IGlobalConstants.BASE_YEAR : year));
					if(holidaysList != null && adapter == null){
						initFields();
					}else if(holidaysList != null){
						
						// Refreshes currMonth to the year that the interrupted step reached, so
						// that doBack or doNext compare against the right key.
						updateCurrMonth();
						if(month == 12){
							doBack();
						}
						if(month == 1){
							doNext();
						}
					}else{
						// A list that is still null after the reply is treated as an error.
						controller.openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Fecha del servidor inválida. No se puede continuar", "Aceptar", null, "error", null);
					}
				} catch (ParseException e) {
					controller.openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Fecha del servidor inválida. No se puede continuar", "Aceptar", null, "error", null);
				}
				break;
				
			case ConnectionManager.IConnectionManagerConstants.GET_DAILY_SCHEDULING_ID:
				
				try {
					// Both schedule replies are parsed the same way and shown in the list dialog.
					// A JSONException from new JSONArray propagates to the caller, as the method
					// declares.
					controller.openDialog(SVDialog.IDialogConstants.LIST_VIEW_TYPE,Parser.parseSchedulingHoursFromJson(new JSONArray(result)));
				} catch (ParseException e) {
					controller.openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Fecha del servidor inválida. No se puede continuar", "Aceptar", null, "error", null);
				}
				break;
				
			case ConnectionManager.IConnectionManagerConstants.GET_SEARCH_DAILY_SCHEDULING_ID:
				
				try {
					controller.openDialog(SVDialog.IDialogConstants.LIST_VIEW_TYPE,Parser.parseSchedulingHoursFromJson(new JSONArray(result)));
				} catch (ParseException e) {
					controller.openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Fecha del servidor inválida. No se puede continuar", "Aceptar", null, "error", null);
				}
				break;
		}
		
	}
   
}
