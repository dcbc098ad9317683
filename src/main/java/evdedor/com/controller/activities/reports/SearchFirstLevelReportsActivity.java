package evdedor.com.controller.activities.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import evdedor.com.R;
import evdedor.com.controller.ControllerUtils;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.model.Utils;
import evdedor.com.model.connection.ConnectionManager;
import evdedor.com.model.models.Service;
import evdedor.com.view.SVDateTextView;
import evdedor.com.view.SVDialog;
import evdedor.com.view.SVSpinner;

/**
 * Form that picks a date range and a service, then opens ReportsActivity with both.
 */
public class SearchFirstLevelReportsActivity extends StandarActivityController{

	//ATRIBUTOS Y CONTANTES
	private interface IConstants {

		//ATRIBUTOS
		String ACTIVITY_TITLE = "Indicadores";
		/**
		 * This text in the screen title is replaced by the chosen service name when the report
		 * opens.
		 */
		String SERVICE = "Servicio";
		String DATE_PICKER_TITLE = "la Cita";
		String SERVICES_SP_HINT = "Servicios...";

	}

	public interface IServiceConstants {

		//ATRIBUTOS
		String MEDICINE_SERVICE = "MEDICINA GENERAL";
		String ODONTOLOGY_SERVICE = "ODONTOLOGÍA";

	}

	//ATRIBUTOS PRIVADOS		
	private SVDateTextView etSinceDate;
	private SVDateTextView etToDate;
	private TextView tvTitle;
	private ArrayList<Service> services;
	private SVSpinner spnServices;
	private int groupContext;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_level_filter_report_activity);

		activityTitle = IConstants.ACTIVITY_TITLE;

		//SE INICIALIZAN LOS CAMPOS VISUALES		
		//SE CARGAN LOS PARAMETROS ENVIADOS A LA ACTIVIDAD-
		Bundle extras = getIntent().getExtras();
		groupContext = extras.getInt("reports");
		String title = extras.getString("dashboard_title");
		initFields(title);
	}
	private void initFields(String title) {
		
		//SE CARGAN LOS SERVICIOS DISPONIBLES PARA EL FILTRO
		services = new ArrayList<Service>();
		// The ids "1" and "2" are parsed to int and sent as the service code.
		services.add(new Service("", ConnectionManager.IConnectionManagerConstants.MEDICAL_SERVICE_INDEX, IServiceConstants.MEDICINE_SERVICE));
		services.add(new Service("", ConnectionManager.IConnectionManagerConstants.ODONTOLGY_SERVICE_INDEX, IServiceConstants.ODONTOLOGY_SERVICE));

		//SE CREAN LOS COMPONENTES DE LA VISTA DE ACUERDO AL ID GENERADO EN LA VISTA PREVIAMENTE
		//LAS 3 PRIMERAS INSTRUCCIONES CARGAN LA FECHA ACTUAL DEL SISTEMA
		Date date = Utils.getSysdate();
		Calendar c = Calendar.getInstance(Locale.getDefault());
		c.setTime(date);
		// One year before today at local midnight. The year argument is offset by 1900, and one
		// more year is taken off.
		Date oneYearAgo = new Date(c.get(Calendar.YEAR) - Utils.IGlobalConstants.BASE_YEAR - 1, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		
		//CONFIGURAR LOS CAMPOS DE FECHA INICIAL Y FINAL (RANGO: ULTIMO AÑO)
		etSinceDate = new SVDateTextView(this, IConstants.DATE_PICKER_TITLE, (TextView) findViewById(R.id.et_date), 
				(Button) findViewById(R.id.bt_date), oneYearAgo.getTime(), date.getTime(), IRequestCodesConstants.DATE_PICKER_REQUEST_CODE, 
				R.drawable.ic_date_on, R.drawable.ic_date);

		// Request codes 10 and 14 must match the cases in onActivityResult.
		etToDate = new SVDateTextView(this, IConstants.DATE_PICKER_TITLE, (TextView) findViewById(R.id.et_date2), 
				(Button) findViewById(R.id.bt_date2), oneYearAgo.getTime(), date.getTime(), IRequestCodesConstants.DATE_PICKER2_REQUEST_CODE, 
				R.drawable.ic_date_on, R.drawable.ic_date);
		
		spnServices = new SVSpinner(this, null, (Spinner) findViewById(R.id.spn_service), IConstants.SERVICES_SP_HINT);
		tvTitle = (TextView) findViewById(R.id.tv_assignment_title);
		etSinceDate.setJustDate(date);
		etToDate.setJustDate(date);
		spnServices.setData(services);
		spnServices.setEnabled(true); 
		etSinceDate.setHint(getResources().getString(R.string.since_date_hint));
		etToDate.setHint(getResources().getString(R.string.to_date_hint));	
		etSinceDate.hideTime();
		etToDate.hideTime();

		tvTitle.setText(title);
		

	}

	/**
	 * A partir del valor escogido en el spinner de los servicios,
	 * se navega hacia el formulario de resultados
	 */
	public void onSearchClick(View view) {

		if (!validateForm()) {
			openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "Complete la información e intente de nuevo", "Aceptar", null, "warning",null);
		} else {
			navigateToReportsActivity();
		}
	}

	/**
	 * Determina si todos los campos necesarios para el filtrado
	 * de citas fueron seleccionados o tienen información válida
	 * @return TRUE si el formulario tiene información válida, FALSE para cualquier otro caso
	 */
	private boolean validateForm() {
		boolean success = false;

		try {
			// A service must also be selected. A ParseException leaves the result false.
			if (Utils.isAValidDate(etSinceDate.getDate()) && Utils.isAValidDate(etToDate.getDate()) && 
					ControllerUtils.isMandatoriesSpinnersValids(spnServices) && etSinceDate.getJustText() != null && 
					etToDate.getJustText() != null) {
				success = true;
			} 
		} catch (ParseException e) {

		}
		return success;
	}

	/**
	 * Navega hacia el formulario de resultados de las consultas
	 * y le pasa los valores de los filtros
	 */
	private void navigateToReportsActivity() {
		Intent intent = new Intent(this, ReportsActivity.class);		
		intent.putExtra(ReportsActivity.IReportsConstants.SINCE_DATE_TAG, etSinceDate.getDate().getTime());
		intent.putExtra(ReportsActivity.IReportsConstants.TO_DATE_TAG, etToDate.getDate().getTime());
		// The selected id must parse as an int. Only the ids "1" and "2" are loaded.
		intent.putExtra(ReportsActivity.IReportsConstants.SERVICE_TAG, Integer.parseInt(spnServices.getSelectedItemId()));
		intent.putExtra(ReportsActivity.IReportsConstants.SERVICE_NAME_TAG, spnServices.getSelectedItem().getName());
		intent.putExtra("reports",groupContext);
		// replaceAll reads "Servicio" as a regex. It has no special characters, so it matches
		// literally.
		intent.putExtra("dashboard_title", tvTitle.getText().toString()
				.replaceAll(IConstants.SERVICE, Utils.capitalizeString(spnServices.getSelectedItem().getName())));
		startActivityForResult(intent, 0);
	}

	/**
	 * Verifica el resultado de las actividades siguientes
	 * para refrescar las citas
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Coming back from the report rebuilds the form, the service list and spinner too, so the
		// chosen service is cleared. A cancelled date picker leaves the form as it is.
		if (resultCode != RESULT_OK){
			if (requestCode == 0)
				initFields(tvTitle.getText().toString());
			return;
		}
		switch (requestCode) {
		case 0:
			initFields(tvTitle.getText().toString());
			break;
		//DATE PICKER FIELDS
		case IRequestCodesConstants.DATE_PICKER_REQUEST_CODE:
			try {
				etSinceDate.setDateWithoutHour(data.getExtras().getString("dateTag"));
				// Choosing the start date raises the end picker's lower bound.
				etToDate.setMinDate(etSinceDate.getDate().getTime());
			} catch (ParseException e) {
				openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Formato de fecha inválido. No se puede continuar", "Aceptar", null, "error", null);
			}
			break;		
		case IRequestCodesConstants.DATE_PICKER2_REQUEST_CODE:	
			try {
				etToDate.setDateWithoutHour(data.getExtras().getString("dateTag"));
				// Choosing the end date lowers the start picker's upper bound.
				etSinceDate.setMaxDate(etToDate.getDate().getTime());
			} catch (ParseException e) {
				openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Formato de fecha inválido. No se puede continuar", "Aceptar", null, "error", null);
			}
			break;
		}
	}

}
