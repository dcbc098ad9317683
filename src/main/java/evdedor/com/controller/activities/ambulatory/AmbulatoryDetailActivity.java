package evdedor.com.controller.activities.ambulatory;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONException;

import evdedor.com.R;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.model.data.Parser;
import evdedor.com.model.models.AmbulatoryAppoinment;
import evdedor.com.view.SVNotificationsSpinner;

/*
 * Controlador que permite visualizar los datos obtenidos de servicio de datos
 * de la cita ambulatoria seleccionada en la lista de resultados.
 */

public class AmbulatoryDetailActivity extends StandarActivityController {

	// Campos de detalle
	private TextView tvState;
	private TextView tvNumRequest;
	private TextView tvDateAuthorization;
	private TextView tvDateAsignattion;
	private TextView tvAffiliate;
	private TextView tvCUP;
	private TextView tvService;
	private TextView tvIPS;
	private TextView tvDoctor;
	private TextView tvAddress;	
	private TextView tvCancelationReason;
	private TextView tvCancelationObservation;

	// Notificaciones
	private SVNotificationsSpinner spNotifications;

	// Interface constants
	private interface IConstants {
		public static final String ACTIVITY_TITLE = "Detalle de la cita";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.general_detail_activity);

		activityTitle = IConstants.ACTIVITY_TITLE;

		// Get selected appoinment from list
		Bundle appointmentInfo = getIntent().getExtras();
		// The appointment arrives as a parcelable under "appointmentInfoTag", and this key must
		// match the one used by the screen that starts this activity. If the intent carries no
		// extras at all, appointmentInfo is null and this line throws.
		AmbulatoryAppoinment currentAmbulatoryAppointment = appointmentInfo
				.getParcelable("appointmentInfoTag");

		// Inject data in difereny text views
		initFields(currentAmbulatoryAppointment);
	}

	/**
	 * Every row is filled first, then rows are removed or re-anchored according to status. Pending
	 * drops rows 4 and 9 to 12, hides the notifications spinner (INVISIBLE keeps its space) and
	 * anchors row 5 below row 3 so the affiliate follows the authorization date. Booked drops only
	 * the cancellation rows 11 and 12. Canceled drops the address row 10 and anchors row 11 below
	 * row 9. A status matching none of the three constants keeps every row. A null status throws
	 * at the first equals.
	 */
	public void initFields(AmbulatoryAppoinment currentAmbulatoryAppointment) {

		// Filas de la tabla
		TableRow trDateAsignation = (TableRow) findViewById(R.id.row_detail4);
		// Only the rows that some status removes or re-anchors are looked up.
		TableRow trAffiliate = (TableRow) findViewById(R.id.row_detail5);
		TableRow trDoctor = (TableRow) findViewById(R.id.row_detail9);
		TableRow trAddress = (TableRow) findViewById(R.id.row_detail10);
		TableRow trReason = (TableRow) findViewById(R.id.row_detail11);
		TableRow trObservation = (TableRow) findViewById(R.id.row_detail12);

		// Campos
		tvState = (TextView) findViewById(R.id.tv_detail1_data);
		tvNumRequest = (TextView) findViewById(R.id.tv_detail2_data);
		tvDateAuthorization = (TextView) findViewById(R.id.tv_detail3_data);
		tvDateAsignattion = (TextView) findViewById(R.id.tv_detail4_data);
		tvAffiliate = (TextView) findViewById(R.id.tv_detail5_data);
		tvCUP = (TextView) findViewById(R.id.tv_detail6_data);
		tvService = (TextView) findViewById(R.id.tv_detail7_data);
		tvIPS = (TextView) findViewById(R.id.tv_detail8_data);
		tvDoctor = (TextView) findViewById(R.id.tv_detail9_data);
		tvAddress = (TextView) findViewById(R.id.tv_detail10_data);
		tvCancelationReason = (TextView) findViewById(R.id.tv_detail11_data);
		tvCancelationObservation = (TextView) findViewById(R.id.tv_detail12_data);

		// Elemento para visualizar notificaciones
		spNotifications = new SVNotificationsSpinner(this,
				(Spinner) findViewById(R.id.spn_notifications), false, IActivitiesConstants.AMBULATORY_CONTEXT);

		// Set data for notifications spinner (2: e-mail, 1: phone)
		spNotifications.setDataInNotificationIndex(
				SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX,
				currentAmbulatoryAppointment.getNotificationEmail());
		spNotifications
				.getNotifications()
				.get(SVNotificationsSpinner.INotificationsConstants.MAIL_INDEX)
				.setWasSent(currentAmbulatoryAppointment.isNotifiedByEmail());

		// Indexes are positions in the spinner's own notification list.
		// Each entry gets its address before its sent
		// flag.
		spNotifications.setDataInNotificationIndex(
				SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX,
				currentAmbulatoryAppointment.getNotificationPhone());
		spNotifications
				.getNotifications()
				.get(SVNotificationsSpinner.INotificationsConstants.PHONE_INDEX)
				.setWasSent(currentAmbulatoryAppointment.isNotifiedByPhone());

		// Set data into views
		tvState.setText(currentAmbulatoryAppointment.getStatus());
		tvNumRequest.setText(currentAmbulatoryAppointment.getRequestNumber());
		// A missing date shows "-". The authorization date uses the formatter without hour, while
		// the attention date below uses the one with hour.
		tvDateAuthorization
				.setText(currentAmbulatoryAppointment.getAuthorizationDate() != null ? Parser.IParserConstants.SHOW_DATE_NO_HOUR_FORMATTER
						.format(currentAmbulatoryAppointment
								.getAuthorizationDate())
						: "-");
		tvDateAsignattion
				.setText(currentAmbulatoryAppointment.getAttentionDate() != null ? Parser.IParserConstants.SHOW_DATE_FORMATTER
						.format(currentAmbulatoryAppointment.getAttentionDate())
						: "-");
		// Affiliate, CUP, service and IPS are shown exactly as received, with no "-" fallback.
		tvAffiliate.setText(currentAmbulatoryAppointment.getAffiliate());
		tvCUP.setText(currentAmbulatoryAppointment.getCup());
		tvService.setText(currentAmbulatoryAppointment.getService());
		tvIPS.setText(currentAmbulatoryAppointment.getIps());
		// Doctor, address and both cancellation fields fall back to "-" when null.
		tvDoctor.setText(currentAmbulatoryAppointment.getDoctor() != null ? currentAmbulatoryAppointment
				.getDoctor() : "-");
		tvAddress.setText(currentAmbulatoryAppointment.getIpsAddress() != null ? currentAmbulatoryAppointment
				.getIpsAddress() : "-");
		tvCancelationReason
				.setText(currentAmbulatoryAppointment.getCancelReason() != null ? currentAmbulatoryAppointment
						.getCancelReason() : "-");
		tvCancelationObservation
				.setText(currentAmbulatoryAppointment.getCancelObservations() != null ? currentAmbulatoryAppointment
						.getCancelObservations() : "-");

		// Si es una cita pendiente, oculta el campo de fecha de asignacion
		if (currentAmbulatoryAppointment.getStatus().equals(
				AmbulatoryQueryActivity.IAmbulatoryQueryConstants.PENDING_STATE)) {

			// Oculta el elemento de notificaciones spinner
			spNotifications.setVisibility(View.INVISIBLE);

			// Elimina la fila de la fecha de asignación
			((RelativeLayout) trDateAsignation.getParent())
					.removeView(trDateAsignation);

			// Ubicar al afiliado después de la fecha de autorización
			((RelativeLayout.LayoutParams) trAffiliate.getLayoutParams())
					.addRule(RelativeLayout.BELOW, R.id.row_detail3);

			// Elimina la fila del médico
			((RelativeLayout) trDoctor.getParent()).removeView(trDoctor);

			// Elimina la dirección
			((RelativeLayout) trAddress.getParent()).removeView(trAddress);

			// Elimina la causal de cancelación
			((RelativeLayout) trReason.getParent()).removeView(trReason);

			// Elimina la cancelación de observación
			((RelativeLayout) trObservation.getParent())
					.removeView(trObservation);

		}
		else if (currentAmbulatoryAppointment.getStatus().equals(
				AmbulatoryQueryActivity.IAmbulatoryQueryConstants.BOOKED_STATE)) {

			// Elimina la causal de cancelación
			((RelativeLayout) trReason.getParent()).removeView(trReason);

			// Elimina la cancelación de observación
			((RelativeLayout) trObservation.getParent())
					.removeView(trObservation);

		}
		// If is canceled
		else if (currentAmbulatoryAppointment.getStatus().equals(
				AmbulatoryQueryActivity.IAmbulatoryQueryConstants.CANCELED_STATE)) {
			
			// Elimina la dirección
			((RelativeLayout) trAddress.getParent()).removeView(trAddress);
			
			((RelativeLayout.LayoutParams) trReason.getLayoutParams())
			.addRule(RelativeLayout.BELOW, R.id.row_detail9);

		}

	}

	@Override
	public void onPositiveButtonDialogClick(View button) {
		setDataSVDialog.dismiss();
	}

	@Override
	public void setServiceResponse(String response, int requestId)
			throws JSONException {
		super.setServiceResponse(response, requestId);

	}

}
