package evdedor.com.controller.activities.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import evdedor.com.R;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.model.Utils;
import evdedor.com.view.SVDateTextView;
import evdedor.com.view.SVDialog;

/**
 * Form that picks a date range and opens ReportsActivity. It sends no service, so the report reads
 * 0.
 */
public class SearchAmbulatoryReportsActivity extends StandarActivityController{


	//ATRIBUTOS Y CONTANTES
	private interface IConstants {

		//ATRIBUTOS
		String ACTIVITY_TITLE = "Indicadores";
		String DATE_PICKER_TITLE = "la Cita";

	}

	//ATRIBUTOS PRIVADOS		
	private SVDateTextView etSinceDate;
	private SVDateTextView etToDate;
	private TextView tvTitle;
	private int groupContext;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ambulatory_filter_report_activity);

		activityTitle = IConstants.ACTIVITY_TITLE;

		//SE INICIALIZAN LOS CAMPOS VISUALES		
		//SE CARGAN LOS PARAMETROS ENVIADOS A LA ACTIVIDAD
		Bundle extras = getIntent().getExtras();
		groupContext = extras.getInt("reports");
		String title = extras.getString("dashboard_title");
		initFields(title);
	}
	private void initFields(String title) {

		//SE CREAN LOS COMPONENTES DE LA VISTA DE ACUERDO AL ID GENERADO EN LA VISTA PREVIAMENTE
		//LAS 3 PRIMERAS INSTRUCCIONES CARGAN LA FECHA ACTUAL DEL SISTEMA
		Date date = Utils.getSysdate();
		Calendar c = Calendar.getInstance(Locale.getDefault());
		c.setTime(date);
		// Same month and day one year earlier, at local midnight, while date keeps the current
		// time. The year argument is offset by 1900, and one more year is taken off. The
		// constructor is lenient, so a leap day rolls over to the first of March.
		Date oneYearAgo = new Date(c.get(Calendar.YEAR) - Utils.IGlobalConstants.BASE_YEAR - 1, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		//CONFIGURAR LOS CAMPOS DE FECHA INICIAL Y FINAL (RANGO: ULTIMO AÑO)
		etSinceDate = new SVDateTextView(this, IConstants.DATE_PICKER_TITLE, (TextView) findViewById(R.id.et_date), 
				(Button) findViewById(R.id.bt_date), oneYearAgo.getTime(), date.getTime(), IRequestCodesConstants.DATE_PICKER_REQUEST_CODE, 
				R.drawable.ic_date_on, R.drawable.ic_date);
		
		// Request codes 10 and 14 identify the two pickers and must match the cases in
		// onActivityResult.
		etToDate = new SVDateTextView(this, IConstants.DATE_PICKER_TITLE, (TextView) findViewById(R.id.et_date2), 
				(Button) findViewById(R.id.bt_date2), oneYearAgo.getTime(), date.getTime(), IRequestCodesConstants.DATE_PICKER2_REQUEST_CODE, 
				R.drawable.ic_date_on, R.drawable.ic_date);
		
		tvTitle = (TextView) findViewById(R.id.tv_assignment_title);
		// Both fields start on today.
		etSinceDate.setJustDate(date);
		etToDate.setJustDate(date);
		etSinceDate.setHint(getResources().getString(R.string.since_date_hint));
		etToDate.setHint(getResources().getString(R.string.to_date_hint));	
		etSinceDate.hideTime();
		etToDate.hideTime();




		tvTitle.setText(title);
		

	}

	/**
	 * A partir de las fechas escogidas,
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
			// A ParseException leaves the result false.
			if (Utils.isAValidDate(etSinceDate.getDate()) && Utils.isAValidDate(etToDate.getDate()) && etSinceDate.getJustText() != null && 
					etToDate.getJustText() != null) 
			{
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
		// These extra keys must match what ReportsActivity reads in onCreate.
		intent.putExtra(ReportsActivity.IReportsConstants.SINCE_DATE_TAG, etSinceDate.getDate().getTime());
		intent.putExtra(ReportsActivity.IReportsConstants.TO_DATE_TAG, etToDate.getDate().getTime());
		intent.putExtra("reports",groupContext);
		intent.putExtra("dashboard_title", tvTitle.getText().toString());
		
		// Request code 0. The report screen finishes with RESULT_CANCELED, which leads to the
		// branch below.
		startActivityForResult(intent, 0);
	}

	/**
	 * Verifica el resultado de las actividades siguientes
	 * para refrescar las citas
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Coming back from the report with any result rebuilds the form. This resets both dates to
		// today and the picker bounds to the last year. A cancelled date picker leaves the form as
		// it is.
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
				// Choosing the start date raises the end picker's lower bound, so the end date
				// cannot come before the start date.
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
