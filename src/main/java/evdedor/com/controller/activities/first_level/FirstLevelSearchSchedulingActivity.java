/*
 * Lets the user pick an IPS, then a doctor at that IPS, and opens a calendar picker with that
 * doctor's available dates. Choosing an IPS stores it in firstLevelAppointment and requests that
 * IPS's doctors. The doctors reply fills the autocomplete, and picking a doctor sets it on the
 * same appointment and requests its calendar. The calendar reply is stored in appointmentsList,
 * and the search button navigates only when that list is non-empty and the form is valid.
 * firstLevelAppointment is the one object that carries the IPS and doctor through these requests
 * and into the picker.
 */
package evdedor.com.controller.activities.first_level;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evdedor.com.R;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.model.connection.ConnectionManager;
import evdedor.com.model.data.Parser;
import evdedor.com.model.models.AppointmentDate;
import evdedor.com.model.models.Doctor;
import evdedor.com.model.models.FirstLevelAppointment;
import evdedor.com.model.models.IPS;
import evdedor.com.view.SVCalendarTextView;
import evdedor.com.view.SVDialog;
import evdedor.com.view.SVDoctorAutoCompleteField;
import evdedor.com.view.SVIPSTextView;
import evdedor.com.view.SVInstantAutoCompleteTextView;

/**
 * Actividad que procesa el autocomplete de médicos por id
 * Llama al servicio que devuelve el calendario de medicos
 * Si existen citas navega hasta la vista de agenda con la data correspondiente, sino emite un mensaje
 */
public class FirstLevelSearchSchedulingActivity extends StandarActivityController{
	
	private interface IConstants{
		int INITIAL_INDEX_0 = 0;
		String ACTIVITY_TITLE = "Consultar Agendamiento";
	}
	
	public interface IFirstLevelSearchSchedulingConstants{
		String PROGRESS_SUBTITLE_SCHEDULING = "Creando la Agenda...";
		String PROGRESS_SUBTITLE = "Cargando agendas...";
		String DOCTOR_TAG = "Doctor";
		String IPS_TAG = "IPS";
		int SCHEDULING_CONFIRM_REQUEST_CODE = 0;
	}

	private SVIPSTextView tvIPS;
	private SVDoctorAutoCompleteField autvDoctor;
	/**
	 * Null until a scheduling reply is parsed; onSearchSchedulingClick treats null and empty
	 * alike.
	 */
	private ArrayList<AppointmentDate> appointmentsList;
	/**
	 * Created once here and filled step by step with the chosen IPS and doctor.
	 */
	private FirstLevelAppointment firstLevelAppointment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activityTitle = IConstants.ACTIVITY_TITLE;
		setContentView(R.layout.filter_scheduling_activity);
		initFields();
		
	}
	
	/**
	 * Inicializa los campos de la actividad
	 */
	private void initFields(){
		tvIPS = new SVIPSTextView(this,
			2,
			(TextView)findViewById(R.id.tv_detail8),
			(TextView)findViewById(R.id.tv_ips_id),
			(TextView)findViewById(R.id.tv_ips_name),
			(Button) findViewById(R.id.btn_search_ips),
			(Button) findViewById(R.id.btn_clear_ips),
			(ImageView) findViewById(R.id.ic_ips),
			null);
		
		autvDoctor = new SVDoctorAutoCompleteField(this,
			(SVInstantAutoCompleteTextView)findViewById(R.id.autv_doctor),
			(TextView)findViewById(R.id.tv_doctor_service),
			(TextView)findViewById(R.id.tv_doctor_exist),
			R.drawable.ic_md_on,
			R.drawable.ic_md);
		
		firstLevelAppointment = new FirstLevelAppointment();
		
		// Starts disabled because no IPS has been chosen yet, so there is no doctor list.
		autvDoctor.setEnabled(false);
	}
	
	@Override
	public void onDoctorClick(Doctor autoselectedDoctor) {
		super.onDoctorClick(autoselectedDoctor);
		// The doctor is set before the request so the appointment passed to the calendar request
		// carries it.
		firstLevelAppointment.setDoctor(autoselectedDoctor);
		ConnectionManager.getFirstLevelCalendarScheduling(this, firstLevelAppointment);
	}
	
	@Override
	public void onQueryIPSClick(View v, int contextCode) {
		super.onQueryIPSClick(v, contextCode);
	}
	
	/**
	 * Valida todos los campos del formulario
	 */
	public boolean validateForm(){
		// Both fields must be valid. The IPS check runs first, and if it fails the doctor check is
		// skipped.
		return tvIPS.isValidField() && autvDoctor.isValidField();
	}
	
	/**
	 * Se verifica si el formulario es valido, si no lo es se emite un mensaje emergente
	 * Si es valido se navega a la vista de Agenda de médicos. 
	 */
	public void onSearchSchedulingClick(View view) {
		// Checks run in order: form validity, then presence of calendar dates. Only when both pass
		// does the picker open, starting at the time of the first returned date.
		if(!validateForm()){
			openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "Hay validaciones pendientes. Verifique", "Aceptar", null, "warning", null);
		}else if(appointmentsList == null || appointmentsList.isEmpty()){
			openDialog(SVDialog.IDialogConstants.INFO_TYPE, "En el momento no existen citas para el m\u00e9dico seleccionado", "Aceptar", null, "error", null);
		}else
			navigateToSVCalendarPickerActivity(this, appointmentsList.get(IConstants.INITIAL_INDEX_0).getDate().getTime(), appointmentsList, IRequestCodesConstants.DATE_PICKER_REQUEST_CODE, firstLevelAppointment, null, IActivitiesConstants.FIRST_LEVEL_SEARCH_CONTEXT, SVCalendarTextView.ISVCalendarTextViewConstants.INTERVAL_20);
	}
	
	@Override
	public void onItemDialogClick(Object item) {
		super.onItemDialogClick(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			// Only the IPS picker result is handled. Other request codes, including the calendar
			// picker's, do nothing here.
			switch(requestCode){
			
			case IRequestCodesConstants.IPS_TEXTVIEW_REQUEST_CODE:
				
				tvIPS.setIps((IPS) data.getParcelableExtra("ipsList"));
				// Set even when the returned IPS is null, so the appointment never keeps an IPS
				// the field no longer shows.
				firstLevelAppointment.setIps(tvIPS.getIps());
				if(tvIPS.getIps() != null){
					ConnectionManager.getDoctors(this, tvIPS.getIps().getIpsID());
					// The doctor field is disabled and emptied until the new IPS's doctor list
					// arrives.
					autvDoctor.setEnabled(false);
					autvDoctor.cleanField();
				}
				
				break;
			}
		}
	}
	
	@Override
	public void onCleanIPSClick(View v) {
		autvDoctor.cleanField();
		// Emptying the doctor list stops the previous IPS's doctors from being offered.
		autvDoctor.setDoctors(new ArrayList<Doctor>());
		super.onCleanIPSClick(v);
	}
	
	@Override
	public void onCleanDoctorClick(View v) {
		super.onCleanDoctorClick(v);
	}
	
	@Override
	public void setServiceResponse(String response, int serviceProcessCode) throws JSONException{
		// Replies are handled only while the main dialog is absent or hidden. Otherwise nothing
		// runs, not even the superclass handler.
		if(mainSVDialog == null || !mainSVDialog.isShowing()){
			switch(serviceProcessCode){
			
			case ConnectionManager.IConnectionManagerConstants.GET_DOCTORS_ID:
				JSONArray jsonDoctors = new JSONArray(response);
				autvDoctor.setDoctors(Parser.parseDoctorsFromJson(jsonDoctors));
				// If the IPS has no doctors, it is cleared and the user is warned; the return
				// skips the superclass handler for this reply.
				if(autvDoctor.getDoctors().size() == 0){
					tvIPS.onCleanIPSClick(null);
					openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "La IPS no tiene m\u00e9dicos asociados de Medicina General u Odontolog\u00eda", "Aceptar", null, "warning", null);
					return;
				}
				break;
			case ConnectionManager.IConnectionManagerConstants.GET_SEARCH_SCHEDULING_ID:
				try {
					// The reply is a JSON object whose "Dates" array is parsed into the available
					// days.
					appointmentsList = Parser.parseSchedulingDaysFromJson(new JSONObject(response).getJSONArray("Dates"));
					// An empty result also returns before the superclass handler, as with an empty
					// doctor list.
					if(appointmentsList == null || appointmentsList.size() == 0){
						openDialog(SVDialog.IDialogConstants.INFO_TYPE, "En el momento no existen citas para el m\u00e9dico seleccionado", "Aceptar", null, "error", null);
						return;
					}
				} catch (ParseException e) {
					// After a date parse failure, the break still reaches the superclass handler.
					openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Formato de fecha inv\u00e1lido. No se puede continuar", "Aceptar", null, "error", null);
				}
				break;
			}
			// Unlike the results list activity, the superclass handler runs after this class's own
			// handling.
			super.setServiceResponse(response, serviceProcessCode);
		}
	}
}
