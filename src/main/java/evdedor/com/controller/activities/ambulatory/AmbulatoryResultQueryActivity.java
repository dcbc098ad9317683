/*
 * Shows the appointments returned by an ambulatory appointment query, filtered by one status, and
 * sends the user to detail, assign or cancel screens for a chosen row. onCreate reads the results
 * and headers from the launching intent. initFields fixes the state and the menu for that status,
 * initHeaders writes the query filters into up to three header labels, and initList builds the
 * cells and asks for further pages while scrolling. Row clicks set selectedIndex and open a menu;
 * the chosen option starts a ConnectionManager request. setServiceResponse parses each reply into
 * the selected appointment, then launches the next activity or chains another request.
 */
package evdedor.com.controller.activities.ambulatory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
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
import evdedor.com.model.GlobalObjects;
import evdedor.com.model.connection.ConnectionManager;
import evdedor.com.model.data.Parser;
import evdedor.com.model.models.AmbulatoryAppoinment;
import evdedor.com.model.models.CancelationReason;
import evdedor.com.model.models.ContextMenu;
import evdedor.com.view.SVDialog;
import evdedor.com.view.SVListAdapter;

/**Esta actividad muestra al usuario la lista con los resultados de la consulta **/


public class AmbulatoryResultQueryActivity extends StandarActivityController {
    	
    /**
     * Private constants: the three positions in the header list (affiliate, IPS, request number),
     * the prefix for the request number and the request codes for started activities.
     */
    private interface IConstants{

        String ACTIVITY_TITLE = "Consulta de Citas";
        int AFFILIATE_HEADER_INDEX = 0;
        int IPS_HEADER_INDEX = 1;
        int REQ_NUM_HEADER_INDEX = 2;
        String REQ_NUM_HEADER_PREF = "No. Solicitud - ";
        /**
         * Detail navigation also starts with request code 0, the same as this value;
         * onActivityResult does not look at the request code, so both are handled alike.
         */
        int ASSIGN_REQ_CODE = 0;
        int CANCEL_REQ_CODE = 1;
    }

    /**
     * Extra keys and progress text that the detail, assign and cancel activities read.
     */
    public interface IAmbulatoryResultQueryConstants{

        String APPOINTMENT_INFO_TAG = "appointmentInfoTag";
        String CANCELATION_REASONS_TAG = "cancelationReasonsTag";
        String CANCEL_APPOINTMENT_TAG = "cancelAppointmentTag";
        String PROGRESS_SUBTITLE = "Cargando detalle de la cita...";
    }

    //variables usadas
    private ListView list;
    /**
     * Menu entries offered for a tapped row. The see-detail entry is always added first, and the
     * assign or cancel entry, when present, second; onButtonCancelClick relies on that order.
     */
    private ArrayList<ContextMenu> contextMenu;
    /**
     * Rows shown by the adapter. It starts with the first page from the intent, and each later
     * page is appended to the same list, so list positions match adapter positions.
     */
    private ArrayList<AmbulatoryAppoinment> appointmentsList;
    /**
     * Holds affiliate, IPS and request number at positions 0 to 2. A non-null entry was a query
     * filter and goes in the header; a null entry varies per row and is shown inside each cell.
     */
    private ArrayList<String> ambulatoryHeaders;
    /**
     * One of "Pendiente", "Asignada" or "Cancelada" in the branches below. It chooses the title
     * and menu and is sent back with every service request.
     */
    private String status;
    /**
     * Row the current menu and service replies act on; -1 means no row. It must be set by a row
     * click before any menu option reads appointmentsList with it.
     */
    private int selectedIndex;
    private SVListAdapter ambulatoryAdapter;
    private TextView tvTitleQuery;
    private TextView tvHeader1;
    private TextView tvHeader2;
    private TextView tvHeader3;
    /**
     * Set once a page request returns an empty array, which stops onScroll from asking for more
     * pages.
     */
    private boolean hasAllResults;
    private int currentPage;
    private String affiliateId;
    private String ipsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_result_query_activity);

        activityTitle = IConstants.ACTIVITY_TITLE;

        // The extras are read without checks, so the launcher must supply "status", "appointments"
        // and "ambulatory_headers"; initFields dereferences status right away.
        Bundle extras = getIntent().getExtras();
        status = extras.getString("status");
        appointmentsList = extras.getParcelableArrayList("appointments");
        ambulatoryHeaders = extras.getStringArrayList("ambulatory_headers");
        affiliateId = extras.getString("affiliateId");
        ipsId = extras.getString("ipsId");

        // Must run before the empty check, because the views and menu it sets up are used by every
        // later path, including the dialog branch.
        initFields();

        // With nothing to show, only the info dialog appears. Its positive button ends this
        // activity through onPositiveButtonDialogClick.
        if(appointmentsList.isEmpty() || ambulatoryHeaders.isEmpty()){

            openDialog(SVDialog.IDialogConstants.INFO_TYPE, "No hay resultados para la consulta", "Aceptar",
                    null, "info", null);
        } else {

            initHeaders();
            initList();

        }
    }


    /**
     * Inicializa los campos utilizados en la clase, siempre llamar al inicio
     */

    @SuppressWarnings("unchecked")
    private void initFields(){

        selectedIndex = -1;
        list = (ListView) findViewById(R.id.result_queries_list);
        tvTitleQuery = (TextView) findViewById(R.id.tv_title_query);
        tvHeader1 = (TextView) findViewById(R.id.tv_header1);
        tvHeader2 = (TextView) findViewById(R.id.tv_header2);
        tvHeader3 = (TextView) findViewById(R.id.tv_header3);
        contextMenu = new ArrayList<>();
        // Page 1 came with the query; onScroll increments this and asks for that page.
        currentPage = ConnectionManager.IConnectionManagerConstants.QUERY_FIRST_PAGE;
        hasAllResults = false;

        // Picks the title and the second menu option by status: pending rows can be booked and
        // assigned rows cancelled, while cancelled rows offer only the detail. Each id is the
        // string form of the resource id, which is also what onButtonCancelClick compares against
        // a button tag.
        if(status.equals("Pendiente")){

            tvTitleQuery.setText(getResources().getString(R.string.pending_appointments));
            contextMenu.add(new ContextMenu(String.valueOf(R.string.ctx_see_detail),
                    getResources().getString(R.string.ctx_see_detail), R.drawable.ic_detail_appointment));
            contextMenu.add(new ContextMenu(String.valueOf(R.string.ctx_book_appointment),
                    getResources().getString(R.string.ctx_book_appointment), R.drawable.ic_checkbox_1));

        }else if (status.equals("Asignada")){

            tvTitleQuery.setText(getResources().getString(R.string.asigned_appointments));
            contextMenu.add(new ContextMenu(String.valueOf(R.string.ctx_see_detail),
                    getResources().getString(R.string.ctx_see_detail), R.drawable.ic_detail_appointment));
            contextMenu.add(new ContextMenu(String.valueOf(R.string.ctx_cancel_appointment),
                    getResources().getString(R.string.ctx_cancel_appointment), R.drawable.ic_cancel));

        } else if (status.equals("Cancelada")){

            tvTitleQuery.setText(getResources().getString(R.string.canceled_appointments));
            contextMenu.add(new ContextMenu(String.valueOf(R.string.ctx_see_detail),
                    getResources().getString(R.string.ctx_see_detail), R.drawable.ic_detail_appointment));
        }

        // The labels start as a single space and not as empty text; initHeaders overwrites only
        // the ones it needs.
        tvHeader1.setText(" ");
        tvHeader2.setText(" ");
        tvHeader3.setText(" ");

        // Posted to the list so it runs after layout, when tvHeader2 has a measured height; before
        // layout, getHeight would return 0.
        list.post(new Runnable(){
            @Override
            public void run() {

                int countHeadersNull = 0;

                for (String header: ambulatoryHeaders) {

                    if(header == null){
                        countHeadersNull++;
                    }
                }

                // Each header value that is null leaves one header label unused, so the list moves
                // up by one label height for each. For example, with a label height of 40 px and
                // two null headers, the list moves up by 80 px.
                int move = tvHeader2.getHeight()*countHeadersNull;

                RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams)list.getLayoutParams();
                // Pinning the list to the bottom of the parent keeps it stretched to the bottom
                // edge while the translation moves its top up over the unused header space.
                listParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                list.setTranslationY(move*-1);
                list.setLayoutParams(listParams);
            }
        });
    }


    /**
     * Inicializa los encabezados para las busquedas ambulatorias, siempre llamar antes initList
     */

    @SuppressWarnings("unchecked")
    private void initHeaders(){

        // The non-null headers are packed into tvHeader1, tvHeader2 and tvHeader3 in the order
        // affiliate, IPS, request number, so no gaps are left between them. For example, with only
        // IPS and request number set, tvHeader1 gets the IPS and tvHeader2 gets "No. Solicitud - "
        // plus the number.
        if (ambulatoryHeaders.get(IConstants.AFFILIATE_HEADER_INDEX) != null){

            tvHeader1.setText(ambulatoryHeaders.get(IConstants.AFFILIATE_HEADER_INDEX));

            if (ambulatoryHeaders.get(IConstants.IPS_HEADER_INDEX) != null){

                // An empty string is written as empty text; only the request number gets the
                // prefix, and only when it is not empty.
                tvHeader2.setText(ambulatoryHeaders.get(IConstants.IPS_HEADER_INDEX).isEmpty()
                        ? "" : ambulatoryHeaders.get(IConstants.IPS_HEADER_INDEX));

                if (ambulatoryHeaders.get(IConstants.REQ_NUM_HEADER_INDEX) != null){

                    tvHeader3.setText(ambulatoryHeaders.get(IConstants.REQ_NUM_HEADER_INDEX).isEmpty()
                            ? "" :
                            IConstants.REQ_NUM_HEADER_PREF.concat(ambulatoryHeaders.get(IConstants.REQ_NUM_HEADER_INDEX)));
                }
            }else {

                // The IPS header is absent here, so the request number moves up into the second
                // label.
                if (ambulatoryHeaders.get(IConstants.REQ_NUM_HEADER_INDEX) != null){

                    tvHeader2.setText(ambulatoryHeaders.get(IConstants.REQ_NUM_HEADER_INDEX).isEmpty()
                            ? "" :
                            IConstants.REQ_NUM_HEADER_PREF.concat(ambulatoryHeaders.get(IConstants.REQ_NUM_HEADER_INDEX)));

                }
            }

        }else {

            if(ambulatoryHeaders.get(IConstants.IPS_HEADER_INDEX) != null){

                tvHeader1.setText(ambulatoryHeaders.get(IConstants.IPS_HEADER_INDEX));

                if (ambulatoryHeaders.get(IConstants.REQ_NUM_HEADER_INDEX) != null){

                    tvHeader2.setText(ambulatoryHeaders.get(IConstants.REQ_NUM_HEADER_INDEX).isEmpty()
                            ? "" :
                            IConstants.REQ_NUM_HEADER_PREF.concat(ambulatoryHeaders.get(IConstants.REQ_NUM_HEADER_INDEX)));
                }

            }else {

                if(ambulatoryHeaders.get(IConstants.REQ_NUM_HEADER_INDEX) != null){
                    tvHeader1.setText(ambulatoryHeaders.get(IConstants.REQ_NUM_HEADER_INDEX).isEmpty()
                            ? "" :
                            IConstants.REQ_NUM_HEADER_PREF.concat(ambulatoryHeaders.get(IConstants.REQ_NUM_HEADER_INDEX)));
                }else {
                    // When all three headers are null, no filter can be shown, so the same
                    // no-results dialog is opened and its button closes the activity.
                    openDialog(SVDialog.IDialogConstants.INFO_TYPE, "No hay resultados para la consulta", "Aceptar",
                            null, "info", null);
                }
            }
        }
    }


    /**
     * Inicializa la listview de la actividad
     */

    private void initList(){

        // onEntry fills each cell with the fields whose header is null, in the same affiliate,
        // IPS, request number order, then the CUP and the service in the slots left over. For
        // example, with affiliate and request number null and IPS set, the title gets the
        // affiliate, the subtitle gets "No. Solicitud - " plus the number, the detail gets the CUP
        // and the subdetail gets the service.
        ambulatoryAdapter = new SVListAdapter(this, R.layout.standar_cell_layout, appointmentsList) {

            @SuppressWarnings("unchecked")
            @Override
            public void onEntry(Object appointment, View view) {

                if(appointment != null){

                    TextView title = (TextView) view.findViewById(R.id.cell_title);
                    TextView subTitle = (TextView) view.findViewById(R.id.cell_subtitle);
                    TextView detail = (TextView) view.findViewById(R.id.cell_detail);
                    TextView subDetail = (TextView) view.findViewById(R.id.cell_subdetail);

                    // Each of the eight combinations of null headers is written out as its own
                    // branch; each branch fills title, subTitle, detail and subDetail in that
                    // order.
                    if (ambulatoryHeaders.get(IConstants.AFFILIATE_HEADER_INDEX) == null){

                        title.setText(((AmbulatoryAppoinment) appointment).getAffiliate());

                        if (ambulatoryHeaders.get(IConstants.IPS_HEADER_INDEX) == null){

                            subTitle.setText(((AmbulatoryAppoinment) appointment).getIps());

                            if (ambulatoryHeaders.get(IConstants.REQ_NUM_HEADER_INDEX) == null){

                                detail.setText(IConstants.REQ_NUM_HEADER_PREF.
                                        concat(((AmbulatoryAppoinment) appointment).getRequestNumber()));

                                subDetail.setText(((AmbulatoryAppoinment) appointment).getCup());
                            }else {

                                detail.setText(((AmbulatoryAppoinment) appointment).getCup());
                                subDetail.setText(((AmbulatoryAppoinment) appointment).getService());
                            }

                        }else {

                            if (ambulatoryHeaders.get(IConstants.REQ_NUM_HEADER_INDEX) == null){

                                subTitle.setText(IConstants.REQ_NUM_HEADER_PREF.
                                        concat(((AmbulatoryAppoinment) appointment).getRequestNumber()));

                                detail.setText(((AmbulatoryAppoinment) appointment).getCup());
                                subDetail.setText(((AmbulatoryAppoinment) appointment).getService());

                            }else {

                                subTitle.setText(((AmbulatoryAppoinment) appointment).getCup());
                                detail.setText(((AmbulatoryAppoinment) appointment).getService());

                            }
                        }

                    }else {

                        if (ambulatoryHeaders.get(IConstants.IPS_HEADER_INDEX) == null){

                            title.setText(((AmbulatoryAppoinment) appointment).getIps());

                            if (ambulatoryHeaders.get(IConstants.REQ_NUM_HEADER_INDEX) == null){

                                subTitle.setText(IConstants.REQ_NUM_HEADER_PREF.
                                        concat(((AmbulatoryAppoinment) appointment).getRequestNumber()));

                                detail.setText(((AmbulatoryAppoinment) appointment).getCup());
                                subDetail.setText(((AmbulatoryAppoinment) appointment).getService());

                            }else {

                                subTitle.setText(((AmbulatoryAppoinment) appointment).getCup());
                                detail.setText(((AmbulatoryAppoinment) appointment).getService());

                            }

                        }else {

                            if (ambulatoryHeaders.get(IConstants.REQ_NUM_HEADER_INDEX) == null){

                                title.setText(IConstants.REQ_NUM_HEADER_PREF.
                                        concat(((AmbulatoryAppoinment) appointment).getRequestNumber()));

                                subTitle.setText(((AmbulatoryAppoinment) appointment).getCup());
                                detail.setText(((AmbulatoryAppoinment) appointment).getService());

                            }else {

                                // With all three values in the header, the cell shows only the CUP
                                // and the service, so the subtitle and the subdetail stay unset.
                                title.setText(((AmbulatoryAppoinment) appointment).getCup());
                                detail.setText(((AmbulatoryAppoinment) appointment).getService());

                            }
                        }
                    }

                    // Text views left empty are removed from the cell, which is treated as a
                    // RelativeLayout, so they take up no space in the cell.
                    if (subDetail != null && subDetail.getText().toString().isEmpty()){

                        ((RelativeLayout) view).removeView(subDetail);
                    }

                    if (detail != null && detail.getText().toString().isEmpty()){

                        ((RelativeLayout) view).removeView(detail);
                    }

                    // Both view lookups and removals happen before this call. It receives views
                    // that may have been removed from the cell.
                    formatCellTextViews(title, subTitle, detail, subDetail);

                    // Wrap-content sizing lets each cell shrink when views have been removed.
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                            AbsListView.LayoutParams.WRAP_CONTENT));
                }
            }
        };

        list.setAdapter(ambulatoryAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position is stored before the menu opens, because the later menu callback
                // has no position of its own.
                selectedIndex = position;
                openDialog(SVDialog.IDialogConstants.LIST_VIEW_TYPE, contextMenu);
            }
        });
        // Long clicks are turned off, so only a normal tap opens the menu.
        list.setLongClickable(false);

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Al llegar al final de la página actual (20 resultados por página) se pide la siguiente
                if (!hasAllResults && (firstVisibleItem+visibleItemCount) == currentPage*IActivitiesConstants.MAX_ROWS_PER_PAGE){
                    // currentPage is increased before the call, so the request asks for the next
                    // page, and repeated scroll events at the same spot no longer match the
                    // threshold. For example, if MAX_ROWS_PER_PAGE were 20, reaching item 20 asks
                    // for page 2 and the next request comes at item 40.
                    ConnectionManager.getAmbulatoryAppointment(AmbulatoryResultQueryActivity.this,
                            GlobalObjects.getUserSession().getZonalId(), status,
                            ambulatoryHeaders.get(IConstants.REQ_NUM_HEADER_INDEX), ipsId, affiliateId, ++currentPage);
                }
            }
        });
    }


    /**
     * Metodo que navega a la actividad de los detalles de la cita
     * @param ambulatoryAppointment parametro que almacena la información de la cita
     */

    private void navigateToDetailAppointment(AmbulatoryAppoinment ambulatoryAppointment){

        // The appointment has already been filled in with detail data by setServiceResponse before
        // this runs.
        Intent detailAppointmentActivity = new Intent(this, AmbulatoryDetailActivity.class);
        detailAppointmentActivity.putExtra(IAmbulatoryResultQueryConstants.APPOINTMENT_INFO_TAG,
                ambulatoryAppointment);
        startActivityForResult(detailAppointmentActivity, 0);
    }


    /**
     * Metodo que navega a la actividad para asignar cita
     */

    private void navigateToAssignAppointment(){

        // Uses selectedIndex, so it must run only while a row is selected; it is called after the
        // info reply has been parsed into that row.
        Intent assignAppointmentActivity = new Intent(this, AmbulatoryAssignActivity.class);
        assignAppointmentActivity.putExtra(IAmbulatoryResultQueryConstants.APPOINTMENT_INFO_TAG,
                appointmentsList.get(selectedIndex));
        startActivityForResult(assignAppointmentActivity, IConstants.ASSIGN_REQ_CODE);
    }


    /**
     * Metodo que navega a la actividad cancelar cita
     * @param cancelationReasons parametro con las razones posibles de cancelación de la cita
     */

    private void navigateToCancelAppointment(ArrayList<CancelationReason> cancelationReasons){

        // Sends both the selected appointment, updated by the cancel-info reply, and the reasons
        // list from the following request.
        Intent cancelAppointmentActivity = new Intent(this, AmbulatoryCancelActivity.class);
        cancelAppointmentActivity.putExtra(IAmbulatoryResultQueryConstants.CANCEL_APPOINTMENT_TAG,
                appointmentsList.get(selectedIndex));
        cancelAppointmentActivity.putExtra(IAmbulatoryResultQueryConstants.CANCELATION_REASONS_TAG,
                cancelationReasons);
        startActivityForResult(cancelAppointmentActivity, IConstants.CANCEL_REQ_CODE);
    }


    /**
     * Metodo sobreescrito para evento click en boton de dialogos
     * @param button Boton presionado
     */

    @Override
    public void onPositiveButtonDialogClick(View button) {

        // Every positive dialog button, on the no-results info dialog or on an error dialog,
        // closes this screen with RESULT_CANCELED.
        super.onPositiveButtonDialogClick(button);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }


    /**
     * Método donde se hace la lógica de las opciones (asignar/cancelar/detalle) del menu cuando es
     * presionado el boton opciones de la actividad.
     *
     * @param button boton presionado de la actividad.
     */

    public void onButtonCancelClick(View button) {

        // The button tag is compared with the resource-id strings used as menu ids. Book and
        // cancel both map to the second menu entry, because only one of them exists for any
        // status.
        if(button.getTag().equals(String.valueOf(R.string.ctx_see_detail))){

            onItemDialogClick(contextMenu.get(IActivitiesConstants.SEE_DETAILS_INDEX));

        }else if (button.getTag().equals(String.valueOf(R.string.ctx_book_appointment))){

            onItemDialogClick(contextMenu.get(IActivitiesConstants.ASSIGN_CANCEL_INDEX));

        }else if (button.getTag().equals(String.valueOf(R.string.ctx_cancel_appointment))){

            onItemDialogClick(contextMenu.get(IActivitiesConstants.ASSIGN_CANCEL_INDEX));

        }
    }


    /**
     * Metodo cuando se escoge un ítem del dialogo del menú contextual.
     *
     * @param item ítem seleccionado
     */

    @Override
    public void onItemDialogClick(Object item) {

        // Options are matched by their displayed name, the resource string, and not by their id.
        ContextMenu currentMenu = (ContextMenu)item;

        if (currentMenu.getName().equals(getResources().getString(R.string.ctx_see_detail))){

            // Detail takes the appointment id and a CUP code: the part of the CUP text before its
            // first hyphen. For example, "890201-Consulta" gives "890201".
            String medicalDateId = appointmentsList.get(selectedIndex).getId();
            String cupCode = appointmentsList.get(selectedIndex).getCup().
                    substring(0, appointmentsList.get(selectedIndex).getCup().indexOf("-"));

            ConnectionManager.getDetailAmbulatoryAppointment(this, medicalDateId, cupCode, status);


        }else if(currentMenu.getName().equals(getResources().getString(R.string.ctx_book_appointment))){

            // Booking first fetches the appointment's full data; the reply is handled in the
            // GET_INFO case of setServiceResponse.
            ConnectionManager.getInfoAmbulatoryAppointment(this, appointmentsList.get(selectedIndex).getId(),
                    status);

        }else if(currentMenu.getName().equals(getResources().getString(R.string.ctx_cancel_appointment))){

            // Cancelling takes two requests: this one fetches the appointment data, and its reply
            // then asks for the cancel reasons.
            ConnectionManager.getCancelInfoAmbulatoryAppointment
                    (this, appointmentsList.get(selectedIndex).getId(), status);
        }

        // The parent handling runs only after the request has been started.
        super.onItemDialogClick(item);
    }


    /**
     * Método donde se recibe la respuesta de los servicios.
     *
     * @param serviceResponse respuesta en si del servicio
     * @param responseCode código del servicio que respondió
     * @throws JSONException
     */

    @SuppressWarnings("unchecked")
    @Override
    public void setServiceResponse(String serviceResponse, int responseCode) throws JSONException {

        super.setServiceResponse(serviceResponse, responseCode);

        // Replies are handled only while no main dialog is showing; otherwise the reply is
        // dropped.
        if(mainSVDialog == null || !mainSVDialog.isShowing()) {

            switch (responseCode) {

                case ConnectionManager.IConnectionManagerConstants.GET_AMBULATORY_APPOINTMENT_ID:

                    // Reply to an extra page requested from onScroll.
                    JSONArray jsonAmbulatories = new JSONArray(serviceResponse);

                    // An empty page means the results are all loaded: paging stops and the
                    // selection is cleared.
                    if (jsonAmbulatories != null && jsonAmbulatories.length() != 0) {

                        try {
                            // New rows are appended after the ones already shown, so positions
                            // already on screen keep their index.
                            appointmentsList.addAll(Parser.parseAmbulatoryAppointmentsFromJson(jsonAmbulatories));
                        } catch (ParseException e) {
                            openDialog(SVDialog.IDialogConstants.ERROR_TYPE,
                                    "Fecha del servidor inv\u00e1lida. No se puede continuar", "Aceptar", null,
                                    "error", null);
                            selectedIndex = -1;
                            break;
                        }
                        // The adapter is given the same list again and then redraws, so the new
                        // rows appear under the old ones.
                        ambulatoryAdapter.setItems(appointmentsList);
                        ambulatoryAdapter.notifyDataSetChanged();

                    }else {

                        hasAllResults = true;
                        selectedIndex = -1;
                    }

                    break;

                case ConnectionManager.IConnectionManagerConstants.GET_INFO_AMBULATORY_APPOINTMENT_ID:

                    JSONObject jsonAmbulatory = new JSONObject(serviceResponse);

                    try {
                        // The reply is parsed into the selected appointment object itself, so the
                        // data added here is what the assign activity receives.
                        Parser.parseIntoAmbulatoryAppointmentFromJson(jsonAmbulatory,
                                appointmentsList.get(selectedIndex));
                    } catch (ParseException e) {
                        openDialog(SVDialog.IDialogConstants.ERROR_TYPE,
                                "Fecha del servidor inv\u00e1lida. No se puede continuar", "Aceptar", null,
                                "error", null);
                        break;
                    }

                    // Reached only when parsing succeeded; a date error leaves the user on this
                    // screen.
                    navigateToAssignAppointment();

                    break;

                case ConnectionManager.IConnectionManagerConstants.GET_CANCEL_INFO_AMBULATORY_APPOINTMENT_ID:

                    JSONObject jsonInfoAmbulatory = new JSONObject(serviceResponse);

                    try {
                        // Fills the selected appointment first, then chains the reasons request.
                        // Navigation waits for that second reply.
                        Parser.parseIntoAmbulatoryAppointmentFromJson(jsonInfoAmbulatory,
                                appointmentsList.get(selectedIndex));
                    } catch (ParseException e) {
                        openDialog(SVDialog.IDialogConstants.ERROR_TYPE,
                                "Fecha del servidor inv\u00e1lida. No se puede continuar", "Aceptar", null,
                                "error", null);
                        selectedIndex = -1;
                        break;
                    }

                    ConnectionManager.getCancelReasonsAppointment(this);

                    break;

                case ConnectionManager.IConnectionManagerConstants.GET_CANCEL_REASONS_APPOINTMENT_ID:

                    JSONArray jsonCancelationReasons = new JSONArray(serviceResponse);
                    ArrayList<CancelationReason> cancelationReasonsList =
                            Parser.parseCancelationReasonsFromJson(jsonCancelationReasons);

                    // Last step of the cancel chain: the reasons list and the selected appointment
                    // go to the cancel activity.
                    navigateToCancelAppointment(cancelationReasonsList);

                    break;

                case ConnectionManager.IConnectionManagerConstants.GET_DETAIL_AMBULATORY_APPOINTMENT_ID:

                    JSONObject jsonDetailAmbulatory = new JSONObject(serviceResponse);

                    try {
                        // Merges the detail fields into the selected appointment, which is then
                        // passed to the detail activity.
                        Parser.parseIntoDetailAmbulatoryAppointmentFromJson(jsonDetailAmbulatory,
                                appointmentsList.get(selectedIndex));
                    } catch (ParseException e) {
                        openDialog(SVDialog.IDialogConstants.ERROR_TYPE,
                                "Fecha del servidor inv\u00e1lida. No se puede continuar", "Aceptar", null,
                                "error", null);
                        break;
                    }

                    navigateToDetailAppointment(appointmentsList.get(selectedIndex));
                    break;

                default:
                    // Any other response code opens an error dialog, whose button closes this
                    // screen.
                    openDialog(SVDialog.IDialogConstants.ERROR_TYPE,
                            "C\u00f3digo de servicio inesperado, no se puede continuar", "Aceptar", null,
                            "error", null);
                    break;
            }
        }
    }

    /**
     * Este metodo es el resultado de las actividades lanzadas por esta vista, con las reacciones
     * que se deban tomar.
     *
     * @param requestCode codigo de la actividad creada
     * @param resultCode resultado de la actividad lanzada (cancel/ok)
     * @param data datos entregados por la actividad lanzada
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // On success, the child's data is passed to this activity's own caller, and the activity
        // then closes at finish below.
        if(resultCode == Activity.RESULT_OK){

            setResult(Activity.RESULT_OK, data);
        }else if (resultCode == Activity.RESULT_CANCELED){

            // A cancelled child leaves this list open, so the user can pick another row.
            return;
        }

        // Any result code other than OK or CANCELED also ends here, without setting a result.
        finish();
    }
}
