/*
 * Lists the first-level appointments passed in through the "appointments" intent extra and lets
 * the user open one's detail or cancel it. Tapping a row stores its position in selectedIndex and
 * opens a context-menu dialog. The chosen entry starts a ConnectionManager request, and
 * setServiceResponse parses the reply and starts the detail or cancel activity for the appointment
 * at selectedIndex. Results from those child activities are passed back to this activity's caller.
 * A positive dialog button ends the activity with RESULT_CANCELED, so the no-results and error
 * dialogs also close the screen.
 */
package evdedor.com.controller.activities.first_level;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import evdedor.com.model.models.Affiliate;
import evdedor.com.model.models.CancelationReason;
import evdedor.com.model.models.ContextMenu;
import evdedor.com.model.models.FirstLevelAppointment;
import evdedor.com.model.models.IPS;
import evdedor.com.view.SVDialog;
import evdedor.com.view.SVListAdapter;

/**
 * Activity en la cual se muestran las citas cargadas desde el servicio de consulta de citas
 * Nos permite ver el detalle de la cita o cancelarla
 */
public class FirstLevelResultQueryActivity extends StandarActivityController {
	
	/**
	 * Request codes for the two child activities; onActivityResult never reads them, so both
	 * children's results are handled the same way.
	 */
	private interface IConstants{
		int DETAIL_REQ_CODE = 0;
		int CANCEL_REQ_CODE = 1;
		String ACTIVITY_TITLE = "Consulta de Citas";
	}
	
	/**
	 * Extra keys shared with the detail and cancel activities, which receive the appointment and
	 * the cancelation reasons under these tags.
	 */
	public interface IFirstLevelResultQueryConstants{
		String PROGRESS_SUBTITLE = "Cargando detalle de la cita...";
		String CANCELATION_REASONS_TAG = "cancelationReasonsTag";
		String FIRST_LEVEL_APPOINTMENT_TAG = "firstLevelAppointmentTag";
	}
	
	private TextView tvHeader1;
	private TextView tvHeader2;
	
	private ListView list;
	private SVListAdapter flAppointmentsAdapter;
	private ArrayList<FirstLevelAppointment> appointmentsList;
	private ArrayList<ContextMenu> contextMenu;
	private TextView tvTitleQuery;
	/**
	 * Position of the last tapped row, -1 until a row is clicked; every request and navigation
	 * that acts on the current appointment reads it.
	 */
	private int selectedIndex;
	
	private Affiliate affiliate;
	private IPS ips;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_result_query_activity);
		this.activityTitle = IConstants.ACTIVITY_TITLE;
		
		// A missing "appointments" extra would leave appointmentsList null, and the isEmpty check
		// would then throw.
		appointmentsList = getIntent().getExtras().getParcelableArrayList("appointments");
		
		// With no appointments only the dialog opens. Accepting it goes through
		// onPositiveButtonDialogClick and finishes, so the fields and list are never set up.
		if(appointmentsList.isEmpty()) openDialog(SVDialog.IDialogConstants.INFO_TYPE, "No hay resultados para la consulta", "Aceptar", null, "info", null);
		else{
			
			// The header shows one affiliate and one IPS, both taken from the first appointment,
			// so the whole list is presented as one affiliate's appointments at one IPS.
			affiliate = appointmentsList.get(0).getAffliate();
			ips = appointmentsList.get(0).getIps();
			initFields();
			
			if(appointmentsList.isEmpty()) openDialog(SVDialog.IDialogConstants.INFO_TYPE, "No hay resultados para la consulta", "Aceptar", null, "info", null);
			else initList();
		}
	}
	
	/**
	 * Inicializa los campos de la actividad y sus valores
	 */
	private void initFields(){
		// Reset so that no row counts as selected until the user taps one.
		selectedIndex = -1;
		list = (ListView)findViewById(R.id.result_queries_list);
		tvTitleQuery = (TextView) findViewById(R.id.tv_title_query);
		tvHeader1 = (TextView) findViewById(R.id.tv_header1);
		tvHeader2 = (TextView) findViewById(R.id.tv_header2);
		TextView tvHeader3 = (TextView) findViewById(R.id.tv_header3);
		
		tvTitleQuery.setText(getResources().getString(R.string.fl_appointments));
		tvHeader1.setText(affiliate.getFirtsName().concat(" ").concat(affiliate.getFatherLastName()));
		tvHeader2.setText(ips.getName());
		tvHeader3.setVisibility(View.INVISIBLE);
		
		// Each menu entry's id is the string form of its resource id, for example
		// String.valueOf(R.string.ctx_see_detail). onItemDialogClick and onButtonCancelClick
		// compare against these same strings to choose the action.
		contextMenu = new ArrayList<ContextMenu>();
		contextMenu.add(new ContextMenu(String.valueOf(R.string.ctx_see_detail), getResources().getString(R.string.ctx_see_detail), R.drawable.ic_detail_appointment));
        contextMenu.add(new ContextMenu(String.valueOf(R.string.ctx_cancel_appointment), getResources().getString(R.string.ctx_cancel_appointment), R.drawable.ic_cancel));
	}
	
	/**
	 * Carga el list con el cual se monstraran las citas, implementa los eventos y las opciones disponibles
	 */
	private void initList() {
		flAppointmentsAdapter = new SVListAdapter(this, R.layout.standar_cell_layout, appointmentsList) {
			@Override
			public void onEntry (Object appointment, View view){
				if(appointment != null){
					
					FirstLevelAppointment firstLevelAppointment = (FirstLevelAppointment) appointment;
					TextView title = (TextView) view.findViewById(R.id.cell_title);
					TextView subTitle = (TextView) view.findViewById(R.id.cell_subtitle);
					TextView detail = (TextView) view.findViewById(R.id.cell_detail);
					TextView subDetail = (TextView) view.findViewById(R.id.cell_subdetail);
					
					title.setText(firstLevelAppointment.getDoctor().getName());
					subTitle.setText(firstLevelAppointment.getService().getName());
					detail.setText(Parser.IParserConstants.SHOW_DATE_FORMATTER.format(firstLevelAppointment.getStartDate()));

					((RelativeLayout) subTitle.getParent()).removeView(subDetail);
					
					// Formatting is applied after the sub-detail view has been removed, so it
					// styles a cell that shows only doctor, service and date.
					FirstLevelResultQueryActivity.this.formatCellTextViews(title, subTitle, detail, subDetail);
				}
			}
		};
		list.setAdapter(flAppointmentsAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		      selectedIndex = position;
		      // The position is stored before the dialog opens because the dialog callback
		      // receives only the menu item, not the row.
		      openDialog(SVDialog.IDialogConstants.LIST_VIEW_TYPE, contextMenu);
		    }
		});
		list.setLongClickable(false);
	}
	
	/**
	 * Navegacion a la vista de detalle de la cita
	 */
	private void navigateToDetailAppointment(FirstLevelAppointment firstLevelAppointment) {
		
		Intent detailAppointmentActivity = new Intent(FirstLevelResultQueryActivity.this, FirstLevelDetailActivity.class);
		detailAppointmentActivity.putExtra(IFirstLevelResultQueryConstants.FIRST_LEVEL_APPOINTMENT_TAG, firstLevelAppointment);
		// The child's result comes back through onActivityResult.
		startActivityForResult(detailAppointmentActivity, IConstants.DETAIL_REQ_CODE);
		
	}

	/**
	 * Navegacion a la vista de cancelcacion de citas
	 */
	private void navigateToCancelAppointment(ArrayList<CancelationReason> cancelationReasons) {
	
		Intent cancelAppointmentActivity = new Intent(FirstLevelResultQueryActivity.this, FirstLevelCancelActivity.class);
		// The appointment is read at selectedIndex, so this must only run after a row has been
		// tapped.
		cancelAppointmentActivity.putExtra(IFirstLevelResultQueryConstants.FIRST_LEVEL_APPOINTMENT_TAG, appointmentsList.get(selectedIndex));
		cancelAppointmentActivity.putExtra(IFirstLevelResultQueryConstants.CANCELATION_REASONS_TAG, cancelationReasons);
		startActivityForResult(cancelAppointmentActivity, IConstants.CANCEL_REQ_CODE);
		
	}
	
	@Override
	public void onPositiveButtonDialogClick(View v) {
		super.onPositiveButtonDialogClick(v);
		// Runs for every dialog here that has a positive button, including the no-results and
		// error dialogs, so accepting any of them leaves this screen.
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Does the same dispatch as onItemDialogClick but is keyed on the clicked view's tag. If the
	 * tag matches neither context-menu id string, nothing happens.
	 */
	public void onButtonCancelClick(View v) {
		if(v.getTag().equals(String.valueOf(R.string.ctx_see_detail))){
			
			ConnectionManager.getDetailFirstLevelAppointment(FirstLevelResultQueryActivity.this, appointmentsList.get(selectedIndex).getDateId());
			
		}else if(v.getTag().equals(String.valueOf(R.string.ctx_cancel_appointment))){
		
			ConnectionManager.getCancelReasonsAppointment(FirstLevelResultQueryActivity.this);
			
		}
	}
	
	@Override
	public void onItemDialogClick(Object item) {
		// The detail request carries the selected appointment's date id; its reply arrives in
		// setServiceResponse under GET_DETAIL_FRIST_LEVEL_APPOINTMENT_ID.
		if(((ContextMenu) item).getId().equals(String.valueOf(R.string.ctx_see_detail))){
			
			ConnectionManager.getDetailFirstLevelAppointment(FirstLevelResultQueryActivity.this, appointmentsList.get(selectedIndex).getDateId());
			
		}else if(((ContextMenu) item).getId().equals(String.valueOf(R.string.ctx_cancel_appointment))){
			
			ConnectionManager.getCancelReasonsAppointment(FirstLevelResultQueryActivity.this);
			
		}
		// The superclass handler runs only after the request has been started.
		super.onItemDialogClick(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK forwards the child's data to this activity's caller and finishes.
		// RESULT_CANCELED returns early and keeps the list open. Any other code finishes without
		// setting a result.
		if(resultCode == RESULT_OK) setResult(RESULT_OK, data);
		else if(resultCode == RESULT_CANCELED) return;
		finish();
	}
	
	@Override
	public void setServiceResponse(String response, int serviceProcessCode) throws JSONException{
		super.setServiceResponse(response, serviceProcessCode);
		// Replies are processed only when the main dialog is absent or hidden; while it is
		// showing, the response is dropped.
		if(mainSVDialog == null || !mainSVDialog.isShowing()){
			
			switch(serviceProcessCode){
			
			case ConnectionManager.IConnectionManagerConstants.GET_CANCEL_REASONS_APPOINTMENT_ID:
				
				JSONArray jsonCancelationReasons = new JSONArray(response);
				// The reasons parsed from the JSON array go straight to the cancel activity
				// together with the selected appointment.
				navigateToCancelAppointment(Parser.parseCancelationReasonsFromJson(jsonCancelationReasons));
				break;
			
			case ConnectionManager.IConnectionManagerConstants.GET_DETAIL_FRIST_LEVEL_APPOINTMENT_ID:
				
				JSONObject jsonFirstLevel = new JSONObject(response);
				try {
					// The detail is parsed into the selected appointment object itself, so the
					// list entry gains the detail fields before it is passed to the detail
					// activity.
					Parser.parseIntoDetailFirstLevelAppointmentFromJson(jsonFirstLevel, appointmentsList.get(selectedIndex));
				} catch (ParseException e) {
					openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Fecha del servidor inv\u00e1lida. No se puede continuar", "Aceptar", null, "error", null);
					// On an invalid server date, the break skips navigation and leaves only the
					// error dialog.
					break;
				}
				navigateToDetailAppointment(appointmentsList.get(selectedIndex));
				break;
				
			default:
				openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "C\u00f3digo de servicio inesperado, no se puede continuar", "Aceptar", null, "error", null);
			}
		}
	}
}
