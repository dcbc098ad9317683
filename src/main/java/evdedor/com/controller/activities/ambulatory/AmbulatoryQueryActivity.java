package evdedor.com.controller.activities.ambulatory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import evdedor.com.R;
import evdedor.com.controller.ControllerUtils;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.model.GlobalObjects;
import evdedor.com.model.connection.ConnectionManager;
import evdedor.com.model.data.Parser;
import evdedor.com.model.models.Affiliate;
import evdedor.com.model.models.AmbulatoryAppoinment;
import evdedor.com.model.models.IPS;
import evdedor.com.view.SVAffiliateTextView;
import evdedor.com.view.SVDialog;
import evdedor.com.view.SVEditText;
import evdedor.com.view.SVIPSTextView;
import evdedor.com.view.SVSpinnerAdapter;

/*
 * Controlador que permite que un usuario pueda realizar consultas  
 * de citas ambulatorias.
 */

public class AmbulatoryQueryActivity extends StandarActivityController {

	// Estados que se muestran en el selector
	private String[] items = { "Seleccione...",
			IAmbulatoryQueryConstants.PENDING_STATE,
			IAmbulatoryQueryConstants.BOOKED_STATE,
			IAmbulatoryQueryConstants.CANCELED_STATE };

	// Elementos de UI
	private Spinner spnStatus;
	private SVEditText etNumQuest;
	private SVAffiliateTextView tvAffiliate;
	private SVIPSTextView tvIPS;

	// Interface constants
	private interface IConstants {
		public static final String ACTIVITY_TITLE = "Consulta de citas";
		public final static String MUST_SELECT_STATUS = "Debe seleccionar un estado";
		public final static String MUST_SELECT_AFFILIATE = "Debe seleccionar un afiliado";
		public final static String MUST_INPUT_FILTER_DATA = "Debe ingresar al menos un filtro";
	}

	public static interface IAmbulatoryQueryConstants {
		/**
		 * These are the extra keys under which the results screen receives the status, the
		 * appointment list, the headers and the selected affiliate and IPS ids.
		 */
		public static final String STATUS_TAG = "status";
		public static final String APPOINMENTS_TAG = "appointments";
		public static final String HEADERS_TAG = "ambulatory_headers";
		public static final String AFFILIATE_ID = "affiliateId";
		public static final String IPS_ID = "ipsId";
		public static final String PROGRESS_SUBTITLE = "Buscando Citas";

		/**
		 * These texts are shown in the status spinner, sent as the status filter of the query,
		 * passed on under STATUS_TAG and compared with equals in the detail screen. Editing one
		 * changes all of these uses at once.
		 */
		public static final String PENDING_STATE = "Pendiente";
		public static final String BOOKED_STATE = "Asignada";
		public static final String CANCELED_STATE = "Cancelada";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ambulatory_query_activity);
		activityTitle = IConstants.ACTIVITY_TITLE;
		initFields();
	}

	/*
	 * @Method : initFields()
	 * 
	 * @param : void
	 * 
	 * @Description : Establecer datos iniciales de los campos
	 */
	private void initFields() {

		spnStatus = (Spinner) findViewById(R.id.spn_status);

		// Initialize with status values
		spnStatus.setAdapter(new SVSpinnerAdapter(this,
				R.layout.standar_spinner, R.layout.white_spinner, items,
				IActivitiesConstants.ICONS_ARRAY_ON));

		tvIPS = new SVIPSTextView(this, 1, // Tag in user session
				(TextView) findViewById(R.id.tv_detail8), (TextView) findViewById(R.id.tv_ips_id),
				(TextView) findViewById(R.id.tv_ips_name),
				(Button) findViewById(R.id.btn_search_ips),
				(Button) findViewById(R.id.btn_clear_ips),
				(ImageView) findViewById(R.id.ic_ips), null);

		tvAffiliate = new SVAffiliateTextView(
				this,
				1, // Tag in user session
				(TextView) findViewById(R.id.tv_afiliate),
				(TextView) findViewById(R.id.tv_afiliate_id),
				(TextView) findViewById(R.id.tv_afiliate_name),
				(Button) findViewById(R.id.btn_search_affiliate),
				(Button) findViewById(R.id.btn_clear_affiliate),
				(ImageView) findViewById(R.id.ic_affiliate), null, tvIPS);

		// Edit texts
		etNumQuest = new SVEditText((EditText) findViewById(R.id.et_num_quest),
				R.drawable.ic_application_number_on,
				R.drawable.ic_application_number, true, this);

		// Enables and disables
		tvIPS.setEnableState(false);
		// All filters start disabled. Picking a status enables only the request number and the
		// affiliate; nothing in this class enables the IPS field.
		tvAffiliate.setEnableState(false);
		etNumQuest.setEnabled(false);

		// Change sapinner items icon color
		spnStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				((SVSpinnerAdapter) spnStatus.getAdapter())
						.setSelectedItemPosition(position);

				// Position 0 is the "Seleccione..." placeholder. Going back to it leaves the
				// fields enabled, but onQueryIPSClick and onQueryAffiliateClick still check for
				// position 0.
				if (position > 0) {

					etNumQuest.setEnabled(true);
					tvAffiliate.setEnableState(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void onQueryIPSClick(View button, int index) {

		// Checks run in this order: a status first, then a valid affiliate, before the IPS search
		// opens. Each failure shows one warning and stops there.
		if (spnStatus.getSelectedItemPosition() == 0) {

			// Show first Spinner message
			openDialog(SVDialog.IDialogConstants.WARNING_TYPE,
					IConstants.MUST_SELECT_STATUS,
					"Aceptar", null,
					"warning", null);
		}
		else if(!tvAffiliate.isValidField()){
			// Show affiliate message
			openDialog(SVDialog.IDialogConstants.WARNING_TYPE,
					IConstants.MUST_SELECT_AFFILIATE,
					"Aceptar", null,
					"warning", null);
		}
		else {
			super.onQueryIPSClick(button, index);
		}
	}

	@Override
	public void onQueryAffiliateClick(View button, int index) {

		// The affiliate search requires only a selected status.
		if (spnStatus.getSelectedItemPosition() == 0) {

			// Show first Spinner message
			openDialog(SVDialog.IDialogConstants.WARNING_TYPE,
					IConstants.MUST_SELECT_STATUS,
					"Aceptar", null,
					"warning", null);
		}
		else {
			super.onQueryAffiliateClick(button, index);
		}
	}

	/*
	 * @Method : onAmbulatoryQueryClick()
	 * 
	 * @param : View - view que invoca el método
	 * 
	 * @Description : Lógica que permite ejecutar el servicio de datos para
	 * obtener listago de citas ambulatorias
	 */
	public void onAmbulatoryQueryClick(View button) {

		// Check that is a valid form to look for data
		if (validateForm()) {

			// Ejecuta el servicio que trae la lista de citas ambulatorias
			ConnectionManager.getAmbulatoryAppointment(
					this,
					GlobalObjects.getInstance().getUserSession().getZonalId(),

					// status
					spnStatus.getSelectedItem().toString(),

					// Authorization number
					etNumQuest.getText().toString(),

					// IPS ID
					tvIPS.getIps() != null ? tvIPS.getIps().getIpsID() : "",

					// Affiliate ID
					tvAffiliate.getAffiliate() != null ? tvAffiliate
							.getAffiliate().getAffiliareId() : "",

					// First page
					ConnectionManager.IConnectionManagerConstants.QUERY_FIRST_PAGE);
		}
		else {

			// Show missing filter message
			openDialog(SVDialog.IDialogConstants.WARNING_TYPE,
					IConstants.MUST_INPUT_FILTER_DATA,
					"Aceptar", null,
					"warning", null);
		}
	}

	/*
	 * @Method : getAppointmentsHeaders()
	 * 
	 * @param : ArrayList<AmbulatoryAppoinment> - Lista de citas ambulatorias
	 * obtenida de la consulta
	 * 
	 * @return : ArrayList<String> - Lista de etiquetas o headers
	 * 
	 * @Description : Lógica que permite armar y obtener una lista de encabezados
	 * con la información de afiliado, IPS y número de radicado de acuerdo con
	 * los datos ingresados en los filtros
	 */
	private ArrayList<String> getAppointmentsHeaders(
			ArrayList<AmbulatoryAppoinment> appoinmentsList) {

		// The result always has three entries in fixed order: affiliate, IPS, request number. A
		// filter that is not set gives null in its slot. For example, only request number 123
		// gives [null, null, "123"].
		ArrayList<String> headers = new ArrayList<String>();

		// Get headers for affiliate
		if (tvAffiliate.isValidField()) {

			// The affiliate header is the id field text, then the father's last name and the first
			// name, all separated by single spaces.
			headers.add(tvAffiliate.getAffiliateIdFieldAsString()
					.concat(" ")
					.concat(tvAffiliate.getAffiliate().getFatherLastName() + " "+  tvAffiliate.getAffiliate().getFirtsName()));
		}
		else {
			headers.add(null);
		}

		// Get headers for ips
		if (tvIPS.isValidField()) {

			// The IPS header uses getId() and the name, while the query and the IPS_ID extra use
			// getIpsID().
			headers.add(String.valueOf(tvIPS.getIps().getId())
					.concat(" ")
					.concat(tvIPS.getIps().getName()));

		}
		else {
			headers.add(null);
		}

		// Get headers for authorization number
		if (ControllerUtils.isMandatoriesEditTextsValids(etNumQuest)) {
			headers.add(etNumQuest.getText().toString());
		}
		else {
			headers.add(null);
		}

		return headers;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {

			// IPS_TEXTVIEW_REQUEST_CODE returns from the IPS search and AFFILIATE_TEXTVIEW_REQUEST_CODE from the affiliate search. A
			// result other than RESULT_OK leaves the current selection untouched. The keys
			// "ipsList" and "affiliateList" must match the extras those searches return.
			switch (requestCode) {

			// Search IPS
			case IRequestCodesConstants.IPS_TEXTVIEW_REQUEST_CODE:

				// Get selected IPS
				IPS ips = data.getParcelableExtra("ipsList");

				// Update IPS
				tvIPS.setIps(ips);
				break;

			// Search affilite
			case IRequestCodesConstants.AFFILIATE_TEXTVIEW_REQUEST_CODE:

				Affiliate affiliate = data
						.getParcelableExtra("affiliateList");

				// Update affiliate
				tvAffiliate.setAffiliate(affiliate);
				break;
			}
		}
	}

	/*
	 * @Method : navigateToAppoinmentsResultQueryActivity()
	 * 
	 * @param : ArrayList<AmbulatoryAppoinment> - Lista de citas ambulatorias
	 * obtenida de la consulta
	 * 
	 * @param : ArrayList<String> - Lista de encabezados para mostrar en la lista de
	 * resultados
	 * 
	 * @return : void
	 * 
	 * @Description : método que permite invocar la activity de resultados.
	 * también envia el estado de la consulta realizada.
	 */
	private void navigateToAppoinmentsResultQueryActivity(
			ArrayList<AmbulatoryAppoinment> appointmentsList,
			ArrayList<String> headers) {

		// Create intent activity and send parcelable array list params
		Intent ambulatoryResultQueryActivity = new Intent(this,
				AmbulatoryResultQueryActivity.class);
		// Append information about status
		ambulatoryResultQueryActivity.putExtra(
				IAmbulatoryQueryConstants.STATUS_TAG, spnStatus
						.getSelectedItem().toString());

		// Append information about appointments
		ambulatoryResultQueryActivity.putParcelableArrayListExtra(
				IAmbulatoryQueryConstants.APPOINMENTS_TAG, appointmentsList);

		// Afiliate data
		ambulatoryResultQueryActivity
				.putStringArrayListExtra(
						IAmbulatoryQueryConstants.HEADERS_TAG, headers);
		// An affiliate or IPS that is not selected goes as a null extra here, whereas the query
		// sent an empty string for it.
		ambulatoryResultQueryActivity.putExtra(
				IAmbulatoryQueryConstants.AFFILIATE_ID,
				tvAffiliate.getAffiliate() != null ? tvAffiliate
						.getAffiliate().getAffiliareId() : null);

		ambulatoryResultQueryActivity.putExtra(
				IAmbulatoryQueryConstants.IPS_ID,
				tvIPS.getIps() != null ? tvIPS.getIps().getIpsID() : null);

		// Start intent
		startActivity(ambulatoryResultQueryActivity);

	}

	/*
	 * @Method : validateForm()
	 * 
	 * @param : void
	 * 
	 * @return : boolean - Indicador del resultado de la validación
	 * 
	 * @Description : Valida el formato de una consulta, debe cumplir al menos
	 * que la opción seleccionada en el estado debe estar asociada con un valor
	 * obtenido en alguno de los filtros de afiliado, IPS o número de radicado
	 */
	private boolean validateForm() {

		// The query needs the status spinner plus at least one filter. For example, status
		// "Asignada" with only a request number passes, while a status alone fails.
		return ControllerUtils.isMandatoriesSpinnersValids(spnStatus)
				&& (ControllerUtils.isMandatoriesEditTextsValids(etNumQuest)
						|| tvAffiliate.isValidField() || tvIPS.isValidField());

	}

	/*
	 * @Method : setServiceResponse()
	 * 
	 * @param : String - JSON con la respuesta del servicio
	 * 
	 * @param : int - Código de creación del request
	 * 
	 * @Description : Ejecuta primero el método de la clase padre y, si no hay
	 * un diálogo abierto, convierte la respuesta en la lista de citas
	 * ambulatorias y abre la pantalla de resultados.
	 */
	@Override
	public void setServiceResponse(String response, int requestId)
			throws JSONException {
		// Parsing runs only when the parent's handling left no dialog showing. A malformed JSON
		// array throws JSONException out of this method, because only ParseException is caught
		// below.
		super.setServiceResponse(response, requestId);

		// Validate if a dialog is open before continue
		if (mainSVDialog == null || !mainSVDialog.isShowing()) {

			// Convierte la respuesta en un arreglo JSON de citas
			JSONArray ambulatoryAppointmentsJson = new JSONArray(response);

			// If a date fails to parse, no navigation happens and the user sees an error dialog
			// instead.
			try {
				// parse appointments
				ArrayList<AmbulatoryAppoinment> appoinmentsList = Parser
						.parseAmbulatoryAppointmentsFromJson(ambulatoryAppointmentsJson);

				// Invoke next activity
				navigateToAppoinmentsResultQueryActivity(appoinmentsList,
						getAppointmentsHeaders(appoinmentsList));
			}
			catch (ParseException exc) {

				openDialog(SVDialog.IDialogConstants.ERROR_TYPE,
						"Fecha del servidor inv\u00e1lida. No se puede continuar",
						"Aceptar", null,
						"error", null);
			}
		}

	}
}
