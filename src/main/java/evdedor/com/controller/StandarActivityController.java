/*
 * Base activity for the app's screens: it installs a shared action bar with exit and menu buttons,
 * shows a progress dialog and several kinds of modal dialog, and receives service callbacks
 * through the IController methods. Work started elsewhere reports back through updateProgress,
 * setServiceResponse and exceptionManagment, and opening any dialog first dismisses the progress
 * dialog. Holidays follow two steps: loadHolidaysToYear reads the database setting for a year or
 * starts a fetch, and the GET_HOLIDAYS_ID response stores the result and puts it in GlobalObjects,
 * where the calendar picker reads it. Subclasses override the empty click hooks and handle picker
 * results sent back with the request codes defined here.
 */
package evdedor.com.controller;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evdedor.com.R;
import evdedor.com.controller.activities.LoginActivity;
import evdedor.com.controller.activities.MainMenuActivity;
import evdedor.com.controller.activities.transversals.AffiliateQueryActivity;
import evdedor.com.controller.activities.transversals.IPSQueryActivity;
import evdedor.com.controller.activities.transversals.SVAddressPickerActivity;
import evdedor.com.controller.activities.transversals.SVCalendarPickerActivity;
import evdedor.com.controller.activities.transversals.SVDatePickerActivity;
import evdedor.com.controller.exceptions.UnableConnectToServiceException;
import evdedor.com.model.GlobalObjects;
import evdedor.com.model.Utils;
import evdedor.com.model.connection.ConnectionManager;
import evdedor.com.model.data.DbManager;
import evdedor.com.model.data.Parser;
import evdedor.com.model.models.AmbulatoryAppoinment;
import evdedor.com.model.models.AppointmentDate;
import evdedor.com.model.models.Doctor;
import evdedor.com.model.models.FirstLevelAppointment;
import evdedor.com.model.models.Notification;
import evdedor.com.model.models.Setting;
import evdedor.com.model.models.SpnModel;
import evdedor.com.model.models.Token;
import evdedor.com.view.SVDialog;
import evdedor.com.view.SVEditText;
import evdedor.com.view.SVNotificationsSpinner;
import evdedor.com.view.SVProgressDialog;

public abstract class StandarActivityController extends Activity implements IController {
	/**
	 * Created lazily by initProgress and replaced once it is no longer showing; every openDialog
	 * overload dismisses it before opening its own dialog.
	 */
	protected SVProgressDialog barProgressDialog;
	/**
	 * Each dialog kind has its own field so that the positive and negative handlers can dismiss
	 * the dialog that owns the clicked button.
	 */
	protected SVDialog mainSVDialog;
	protected SVDialog notificationSVDialog;
	protected SVDialog setDataSVDialog;
	protected SVDialog listViewDialog;
	protected String activityTitle;
	/**
	 * Year of the holidays request in flight; it is read when the GET_HOLIDAYS_ID response
	 * arrives, to build the setting name the data is stored under.
	 */
	private int holidaysGetYear;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainSVDialog = null;
		
		// Estilo action bar
		ActionBar mActionBar = getActionBar();
		// getActionBar returns null when the theme has no action bar, so the custom bar is
		// installed only when one exists.
		if (mActionBar != null) {
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setDisplayShowTitleEnabled(false);
			LayoutInflater mInflater = LayoutInflater.from(this);
			View mCustomView = mInflater.inflate(R.layout.standar_actionbar, null);
			ImageButton imageButton = (ImageButton) mCustomView.findViewById(R.id.btn_exit);
			imageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(StandarActivityController.this, LoginActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP finishes the activities stacked above an existing
					// login screen instead of putting another login screen on top.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
			Button menuButton = (Button) mCustomView.findViewById(R.id.btn_menu);
			menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On the main menu itself the click does nothing; from any other screen the
					// menu list from GlobalObjects is passed on as a string extra.
					if (!StandarActivityController.this.getClass().equals(MainMenuActivity.class)) {
						Intent intent = new Intent(StandarActivityController.this, MainMenuActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("menuList", GlobalObjects.getMenuList().toString());
						startActivity(intent);
					}
				}
			});
			// The main menu shows this button with its off icon.
			if (getClass().equals(MainMenuActivity.class)) {
				((Button) mCustomView.findViewById(R.id.btn_menu)).setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_menu_off));
			}
			mActionBar.setCustomView(mCustomView);
			mActionBar.setDisplayShowCustomEnabled(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getCurrentFocus returns null when no view has focus; the resulting NullPointerException
		// is caught so the touch still reaches the default handler.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (NullPointerException e) {
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * The global token is replaced here only when the database update reports success, so this
	 * method never leaves a token in memory that the database refused.
	 */
	protected void registerToken(JSONObject jsonToken) throws JSONException {
		Token token = Parser.parseTokenFromJson(jsonToken);
		if (DbManager.updateToken(this, token)) {
			GlobalObjects.setToken(token);
		}
	}
	
	@Override
	public void updateProgress(int progress, String taskTitle) {
		// Progress 0, or no dialog yet, opens the dialog; 100 closes it if it is visible; any
		// other value moves a visible dialog to that value, so 40 then 60 shows 40 and then 60. A
		// value other than 0 for a dialog that exists but is hidden is dropped.
		if (progress == IControllerConstants.PROGRESS_PERCENT_0 || barProgressDialog == null) {
			initProgress(taskTitle);
		} else {
			if (progress == IControllerConstants.PROGRESS_PERCENT_100 && barProgressDialog.isShowing()) {
				barProgressDialog.dismiss();
			} else {
				if (barProgressDialog.isShowing()) {
					barProgressDialog.incrementProgressBy(progress);
					barProgressDialog.setProgress(progress);
				}
			}
		}
	}

	private void initProgress(String taskTitle){
		// A dialog that is already visible is kept as it is, so a second start keeps the first
		// task message.
		if (barProgressDialog == null || !barProgressDialog.isShowing()) {
			barProgressDialog = new SVProgressDialog(this);
			barProgressDialog.setTitle(IControllerConstants.PROGRESS_TITLE);
			barProgressDialog.setMessage(taskTitle);
			barProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			barProgressDialog.setProgress(IControllerConstants.PROGRESS_PERCENT_0);
			barProgressDialog.setMax(IControllerConstants.PROGRESS_PERCENT_100);
			barProgressDialog.show();
		}		
	}
	
	public void openDialog(int type, String title, String positiveButton, String negativeButton, String positiveButtonTag, String negativeButtonTag) {
		// Closing the progress dialog first lets an error or a prompt take the place of the wait
		// indicator.
		if (barProgressDialog != null) {
			barProgressDialog.dismiss();
		}
		// A new dialog is built only when none of this kind is showing; a request that arrives
		// while one is open is dropped, not queued.
		if (mainSVDialog == null || !mainSVDialog.isShowing()) {
			mainSVDialog = new SVDialog(this, type, title, positiveButton, negativeButton, positiveButtonTag, negativeButtonTag, 0, null);
			mainSVDialog.show();
		}
	}
	
	public void openDialog(int type, String title, String positiveButton, String negativeButton, String typeTag, int setDataTextType) {
		if (barProgressDialog != null) {
			barProgressDialog.dismiss();
		}
		// 1 = telefono, 2 y 3 = correo
		int drawableResource = 0;
		// The phone index gets the phone icon, both mail indexes get the mail icon, and any other
		// value leaves the resource id at 0.
		if (setDataTextType == SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX) {
			drawableResource = R.drawable.ic_phone_ok;
		} else if (setDataTextType == SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX || setDataTextType == SVNotificationsSpinner.INotificationsConstants.IPS_MAIL_INDEX) {
			drawableResource = R.drawable.ic_mail_ok;
		}
		if (setDataSVDialog == null || !setDataSVDialog.isShowing()) {
			setDataSVDialog = new SVDialog(this, type, title, positiveButton, negativeButton, null, null, drawableResource, null);
			setDataSVDialog.setSetDataText(typeTag);
			// Only the phone case sets an input data type on the dialog.
			if (setDataTextType == SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX) {
				setDataSVDialog.setInputDataType(setDataTextType);
			}
			setDataSVDialog.show();
		}
	}
	
	public void openDialog(int dialogType, String title, String positiveButton, String negativeButton, ArrayList<Notification> notificationList, boolean isEmailServer, String typeTag) {
		if (barProgressDialog != null) {
			barProgressDialog.dismiss();
		}
		if (notificationSVDialog == null || !notificationSVDialog.isShowing()) {
			// typeTag fills the positive-tag slot of the constructor for this dialog.
			notificationSVDialog = new SVDialog(this, dialogType, title, positiveButton, negativeButton, typeTag, null, 0, null);
			notificationSVDialog.setNotifications(notificationList, isEmailServer);
			notificationSVDialog.show();
		}
	}
	
	public void openDialog(int dialogType, ArrayList<? extends SpnModel> listToShow) {
		if (barProgressDialog != null) {
			barProgressDialog.dismiss();
		}
		if (listViewDialog == null || !listViewDialog.isShowing()) {
			// The list dialog is built with LIST_VIEW_TYPE, with no title, buttons or tags; its
			// rows come from listToShow.
			listViewDialog = new SVDialog(this, SVDialog.IDialogConstants.LIST_VIEW_TYPE, null, null, null, null, null, 0, listToShow);
			listViewDialog.show();
		}
	}
	
	public void ViewToolTip(View viewTag) {	}
	
	@Override
	public void setServiceResponse(String response, int responseCode) throws JSONException {
		// Response GET_HOLIDAYS_ID answers the holidays request from loadHolidaysToYear. It is stored under
		// "Holidays-" plus holidaysGetYear, so later calls for that year read it from the
		// database.
		switch (responseCode) {
		case ConnectionManager.IConnectionManagerConstants.GET_HOLIDAYS_ID:
			// NEXT_ID is passed as the id for the insert-or-update, and the list reaches
			// GlobalObjects only after the database write succeeds.
			if (DbManager.insertOrUpdateSetting(this, Integer.valueOf(DbManager.ISettingsIdConstants.NEXT_ID), "Holidays".concat("-").concat(String.valueOf(holidaysGetYear)), response)) {
				try {
					GlobalObjects.setHolidaysList(new JSONArray(response));
				} catch (ParseException e) {
					// A ParseException while building the list returns at once and skips the
					// message check below.
					this.openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Fecha del servidor inválida. No se puede continuar",
							"Aceptar", null, IActivitiesConstants.GENERAL_ERROR_TAG, null);
					return;
				}
			}else{								
				// A failed database write shows this error but still falls through to the message
				// check.
				this.openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Se produjo un error al leer la base de datos, contacte al administrador del sistema",
						"Aceptar", null, IActivitiesConstants.GENERAL_ERROR_TAG, null);
			}
			break;
		default:
			break;
		}	
		// Every response, whatever its id, is checked: a JSON array counts as normal data, and
		// anything else is parsed as an object whose "message" field, when present, is shown as an
		// error. Text that is neither an array nor an object throws JSONException to the caller.
		try {
			new JSONArray(response);
		} catch (JSONException e) {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("message")) {
				this.openDialog(SVDialog.IDialogConstants.ERROR_TYPE, jsonObject.getString("message"), "Aceptar", null,
						IActivitiesConstants.GENERAL_ERROR_TAG, null);
			}
		}
	}
	
	public void navigateToSVDatePickerActivity(Activity callerActivity, String title, long minDate, long maxDate, long currentDate,
			int requestCode, boolean showTime, boolean hideHolidays) {
		// The intent is built from callerActivity but started from this activity, so the result
		// comes back to this activity's onActivityResult with requestCode.
		Intent intent = new Intent(callerActivity, SVDatePickerActivity.class);
		intent.putExtra("titleTag", title);
		intent.putExtra("minDate", minDate);
		intent.putExtra("maxDate", maxDate);
		intent.putExtra("currentDate", currentDate);
		intent.putExtra("showTime", showTime);
		intent.putExtra("hideHolidays", hideHolidays);
		startActivityForResult(intent, requestCode);
	}

	public void navigateToSVCalendarPickerActivity(Activity callerActivity, long currentMs, ArrayList<AppointmentDate> appointmentDates, int requestCode,
			FirstLevelAppointment firstLevelAppointment, AmbulatoryAppoinment ambulatoryAppointment, int contextCode, int intervalDates) {
		Intent intent = new Intent(callerActivity, SVCalendarPickerActivity.class);
		// The holidays list must already be in GlobalObjects, set by the GET_HOLIDAYS_ID response.
		intent.putExtra("holidays", GlobalObjects.getHolidaysList());
		// Appointment dates travel as a parcelable list under "list_extra"; both appointment
		// objects are put as extras whichever one the caller filled.
		intent.putParcelableArrayListExtra("list_extra", appointmentDates);
		intent.putExtra("firstLevelAppointment", firstLevelAppointment);
		intent.putExtra("ambulatoryAppointment", ambulatoryAppointment);
		intent.putExtra(IActivitiesConstants.CONTEXT_GROUP_CODE_TAG,contextCode);
		intent.putExtra("intervalDates",intervalDates);
		startActivityForResult(intent, requestCode);
	}
	
	public void navigateToSVAddressPickerActivity(Activity callerActivity, String wayType, String mainNum, boolean bis, String mainLetter,
			String mainQuadrant, String secondaryNum, String secondaryLetter, String plate, String secundaryQuadrant) {
		// Every address part is put under its own key, and the result always comes back with
		// ADDRESS_PICKER_REQUEST_CODE.
		Intent intent = new Intent(callerActivity, SVAddressPickerActivity.class);
		intent.putExtra("wayType", wayType);
		intent.putExtra("mainNum", mainNum);
		intent.putExtra("bis", bis);
		intent.putExtra("mainQuadrant", mainQuadrant);
		intent.putExtra("mainLetter", mainLetter);
		intent.putExtra("secondaryNum", secondaryNum);
		intent.putExtra("secondaryLetter", secondaryLetter);
		intent.putExtra("plate", plate);
		intent.putExtra("secondaryQuadrant", secundaryQuadrant);
		startActivityForResult(intent, IRequestCodesConstants.ADDRESS_PICKER_REQUEST_CODE);
	}

	/**
	 * Applies the same Utils.formatFields formatting to the four label and value views of one list
	 * cell.
	 */
	protected void formatCellTextViews(TextView lblTitle, TextView title, TextView lblDetail, TextView detail) {
		Utils.formatFields(lblTitle);
		Utils.formatFields(title);
		Utils.formatFields(lblDetail);
		Utils.formatFields(detail);
	}

	/**
	 * The clicked button's id picks which dialog field to dismiss; ids not listed here do nothing.
	 */
	public void onPositiveButtonDialogClick(View viewTag) {
		if (viewTag.getId() == R.id.bt_dialog_ok) {
			mainSVDialog.dismiss();
		} else if (viewTag.getId() == R.id.bt_notification_ok) {
			notificationSVDialog.dismiss();
		} else if (viewTag.getId() == R.id.bt_set_data_ok) {
			setDataSVDialog.dismiss();
		}
	}

	/**
	 * Same id-to-dialog mapping as the positive handler, using the cancel buttons.
	 */
	public void onNegativeButtonDialogClick(View viewTag) {
		if (viewTag.getId() == R.id.bt_dialog_cancel) {
			mainSVDialog.dismiss();
		} else if (viewTag.getId() == R.id.bt_notification_cancel) {
			notificationSVDialog.dismiss();
		} else if (viewTag.getId() == R.id.bt_set_data_cancel) {
			setDataSVDialog.dismiss();
		}
	}
	
	public void onPhoneClick(View viewTag) { // Implementar el método en las activities que requieran que un icono abra el cliente llamadas
		
	}

	public void onMailClick(View viewTag) { // Implementar el método en las activities que requieran que un icono abra el cliente de correo
		
	}	
	
	public void onIPSMailClick(View viewTag) { // Implementar el método en las activities que requieran que un icono abra el cliente de correo
		
	}	

	/**
	 * A subclass that overrides this must dismiss listViewDialog itself or call super, otherwise
	 * the list stays open.
	 */
	public void onItemDialogClick(Object selectedItem) {
		listViewDialog.dismiss();
	}
	
	/**
	 * Opens the IPS query screen; the answer arrives in onActivityResult.
	 */
	public void onQueryIPSClick(View view, int contextCode) {
		navigateToIPSQueryActivity(contextCode);
	}

	public void onCleanIPSClick(View view) {
	}
	
	public void onCleanDoctorClick(View button) {
	}
	
	public void onQueryAffiliateClick(View view, int contextCode) {
		navigateToAffiliateQueryActivity(contextCode);
	}

	public void onCleanAffiliateClick(View view) {
	}

	public void onEditTextClean(SVEditText editText) {
	}	
	
	public void onCalendarDayClick(AppointmentDate selectedAppoinmentDate) {
	}
	
	public void onDateAttentionClick() {
		
	}
	
	public void onDoctorClick(Doctor doctor) {
		
	}

	/**
	 * contextCode is passed on under CONTEXT_GROUP_CODE_TAG, and the result returns with
	 * IPS_TEXTVIEW_REQUEST_CODE.
	 */
	private void navigateToIPSQueryActivity(int contextCode) {
		Intent intent = new Intent(this, IPSQueryActivity.class);
		intent.putExtra(IActivitiesConstants.CONTEXT_GROUP_CODE_TAG, contextCode);
		startActivityForResult(intent, IRequestCodesConstants.IPS_TEXTVIEW_REQUEST_CODE);
	}

	/**
	 * contextCode is passed on under CONTEXT_GROUP_CODE_TAG, and the result returns with
	 * AFFILIATE_TEXTVIEW_REQUEST_CODE.
	 */
	private void navigateToAffiliateQueryActivity(int contextCode) {
		Intent intent = new Intent(this, AffiliateQueryActivity.class);
		intent.putExtra(IActivitiesConstants.CONTEXT_GROUP_CODE_TAG, contextCode);
		startActivityForResult(intent, IRequestCodesConstants.AFFILIATE_TEXTVIEW_REQUEST_CODE);
	}
	
	@Override
	public void exceptionManagment(Exception ex) {
		// The class comparison is exact: only UnableConnectToServiceException itself opens an
		// error dialog with its message, while subclasses and every other exception produce no
		// dialog.
		if (ex.getClass().equals(UnableConnectToServiceException.class)) {
			this.openDialog(SVDialog.IDialogConstants.ERROR_TYPE, ex.getMessage(), "Aceptar", null,
					IActivitiesConstants.GENERAL_ERROR_TAG, null);
		}
	}

	public String getActivityTitle() {
		return activityTitle;
	}

	public void setActivityTitle(String activityTitle) {
		this.activityTitle = activityTitle;
	}
	
	/**
	 * Returns the cached holidays for the year, or null when they are not cached. In that case a
	 * fetch starts and the data arrives later through setServiceResponse GET_HOLIDAYS_ID. holidaysGetYear
	 * is set before the call so the response is stored under that year. A second call before the
	 * response overwrites it.
	 */
	public JSONArray loadHolidaysToYear(int year){
		JSONArray result = null;
		// The setting name is "Holidays-" followed by the year in decimal, the same name the
		// GET_HOLIDAYS_ID response writes.
		Setting setting = DbManager.selectSettingByName(this, "Holidays".concat("-").concat(String.valueOf(year)));

		try {
			if(setting == null){
				holidaysGetYear = year;				
				ConnectionManager.getHolidays(this, holidaysGetYear);
			}else{			
				// A stored value that is not a JSON array raises JSONException, which shows the
				// error dialog below, and null is returned.
				result = new JSONArray(setting.getValue());
			}
		} catch (JSONException e) {
			this.openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Fecha del servidor inválida. No se puede continuar", "Aceptar", null,
					IActivitiesConstants.GENERAL_ERROR_TAG, null);
		}
				
		return result;
	}

	/**
	 * Request codes for startActivityForResult; all six values differ, so onActivityResult can
	 * tell which picker or query screen answered.
	 */
	public interface IRequestCodesConstants {
		int DATE_PICKER_REQUEST_CODE = 10;
		int ADDRESS_PICKER_REQUEST_CODE = 11;
		int IPS_TEXTVIEW_REQUEST_CODE = 12;
		int AFFILIATE_TEXTVIEW_REQUEST_CODE = 13;
		int DATE_PICKER2_REQUEST_CODE = 14;
		int FIRST_LEVEL_ASSIGNMENT_REQUEST_CODE = 15;
	}

	/**
	 * The GENERAL_*_TAG strings fill the dialog's positive-tag slot, CONTEXT_GROUP_CODE_TAG is the
	 * extra key for context codes, and the context codes 0 to 8 all differ from one another.
	 */
	public interface IActivitiesConstants {
		String CONTEXT_GROUP_CODE_TAG = "ContextCode";
		String GENERAL_ERROR_TAG = "error";
		String GENERAL_WARNING_TAG = "warning";
		String GENERAL_INFO_TAG = "info";
		int MAX_ROWS_PER_PAGE = 20;
		int ASSIGN_CANCEL_INDEX = 1;
		int SEE_DETAILS_INDEX = 0;
		int[] ICONS_ARRAY = { R.drawable.ic_down_spinner };
		int[] ICONS_ARRAY_ON = { R.drawable.ic_down_spinner_on };
		int AMBULATORY_CONTEXT = 0;
		int FIRST_LEVEL_CONTEXT = 1;
		int FIRST_LEVEL_SEARCH_CONTEXT = 2;
		/**
		 * Group codes form a separate set from the context codes, so the value 1 means different
		 * things in each.
		 */
		int AMBULATORY_GROUP = 1;
		int FIRST_LEVEL_GROUP = 2;
		int AMBULATORY_ASSIGNED_DATE_CONTEXT = 3;
		int FIRST_LEVEL_ASSIGNED_DATE_CONTEXT = 4;
		int TELEMEDICAL_PENDING_DATE_REPORT_CONTEXT = 5;
		int TELEMEDICAL_ASSIGNED_DATE_REPORT_CONTEXT = 6;
		int FIRST_LEVEL_CREATE_SCHEDULING_CONTEX = 7;
		int REPORTS_48_HOURS_CONTEX = 8;
	}
}
