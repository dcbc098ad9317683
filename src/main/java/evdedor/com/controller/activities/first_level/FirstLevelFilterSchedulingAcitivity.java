/*
 * Lets the user choose an affiliate, then an IPS, service and doctor, and then requests the
 * available schedule for that combination. Each step is driven by a server reply handled in
 * setServiceResponse by methodId. Picking an affiliate requests IPSs for the affiliate's IPS id,
 * and that reply preselects the first IPS and requests its services. Picking a service requests
 * its doctors. The search button then builds currentFirstLevelAppointment and requests the
 * schedule. The schedule reply adds three notification entries and opens
 * FirstLevelAssignmentActivity with the dates, and a RESULT_OK from that screen resets the form.
 */
package evdedor.com.controller.activities.first_level;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evdedor.com.R;
import evdedor.com.controller.ControllerUtils;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.controller.activities.transversals.IPSResultQueryActivity;
import evdedor.com.model.connection.ConnectionManager;
import evdedor.com.model.data.Parser;
import evdedor.com.model.models.Affiliate;
import evdedor.com.model.models.AppointmentDate;
import evdedor.com.model.models.Doctor;
import evdedor.com.model.models.FirstLevelAppointment;
import evdedor.com.model.models.IPS;
import evdedor.com.model.models.Notification;
import evdedor.com.model.models.Service;
import evdedor.com.view.SVAffiliateTextView;
import evdedor.com.view.SVDialog;
import evdedor.com.view.SVIPSTextView;
import evdedor.com.view.SVSpinner;

/**
 * Clase controladora que define el comportamiento y funciones del
 * activity de busqueda de agendamiento de citas medicas
 *
 */
public class FirstLevelFilterSchedulingAcitivity extends StandarActivityController {

    /**
     * Title and spinner hint texts; the two hints go to the SVSpinner constructors in initFields.
     */
    private interface IConstants {
        String ACTIVITY_TITLE = "Buscar Agenda";
        String SERVICES_SP_HINT = "Servicios...";
        String DOCTORS_SP_HINT = "Médicos...";
    }

    // Extras constants
    public interface IFirstLevelFilterSchedulingConstants {
        // Tags
        String EXTRA_SCHEDULING_DATE = "schedul_extra";
        String FIRST_LEVEL_APPOINTMENT = "firstLevelAppointment";
        // Dialog messages
        String PROGRESS_SUBTITLE = "Cargando listas...";
        String PROGRESS_SUBTITLE_SCHEDULING = "Buscando agendamiento disponible...";
    }

    // Object fields
    private ArrayList<IPS> ipsList;
    private SVAffiliateTextView tvAffiliate;
    private SVIPSTextView tvIPS;
    private SVSpinner spnServices;
    private SVSpinner spnDoctors;

    /**
     * Built in onSearchSchedulingClick and then completed with notifications in the
     * GET_SCHEDULING_ID reply before it is passed to the assignment screen. It stays null until
     * the first search.
     */
    private FirstLevelAppointment currentFirstLevelAppointment;

    /**
     * Here the base onCreate runs before the layout and title are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting layout
        setContentView(R.layout.fl_filter_scheduling_activity);

        // Setting activity title
        activityTitle = IConstants.ACTIVITY_TITLE;

        // Init class fields
        initFields();
    }

    /**
     * Metodo encargado de inicializar los campos de la clase y
     * del activity
     *
     */
    public void initFields() {
        // Holds the IPSs from the latest GET_SCHEDULING_IPS_ID reply and is the list handed to the
        // IPS picker.
        ipsList = new ArrayList<>();
        // Declaring generic SVIPSTextView
        tvIPS = new SVIPSTextView(this, 2, (TextView) findViewById(R.id.tv_detail8)
                ,(TextView) findViewById(R.id.tv_ips_id), (TextView) findViewById(R.id.tv_ips_name)
                ,(Button) findViewById(R.id.btn_search_ips), (Button) findViewById(R.id.btn_clear_ips)
                ,(ImageView) findViewById(R.id.ic_ips), null);
        // Declaring generic SVAffiliateTextView
        tvAffiliate = new SVAffiliateTextView(this, 2
                , (TextView) findViewById(R.id.tv_afiliate), (TextView) findViewById(R.id.tv_afiliate_id),
                (TextView) findViewById(R.id.tv_afiliate_name), (Button) findViewById(R.id.btn_search_affiliate),
                (Button) findViewById(R.id.btn_clear_affiliate), (ImageView) findViewById(R.id.ic_affiliate),
                null, tvIPS);
        // Declaring generic SVSpinner
        spnServices = new SVSpinner(this, null, (Spinner) findViewById(R.id.spn_service),
                IConstants.SERVICES_SP_HINT);
        spnDoctors = new SVSpinner(this, null, (Spinner) findViewById(R.id.spn_doctors),
                IConstants.DOCTORS_SP_HINT);
        // Setting generic SVSpinner
        spnServices.setEnabled(false);
        // Both spinners stay disabled until their lists arrive: services after an IPS is set,
        // doctors after a service is picked.
        spnDoctors.setEnabled(false);

        // Setting initial state of IPS reference
        tvIPS.setEnableState(false);

        // Setting on item selected listener for getting the service doctors
        spnServices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A pick at position 0 sends no request. Any other position requests doctors using
                // the current IPS id and the selected service id, and the reply comes back as
                // GET_SCHEDULING_DOCTORS_ID.
                if(position > 0)
                    ConnectionManager.getSchedulingDoctors(FirstLevelFilterSchedulingAcitivity.this,
                        tvIPS.getIps().getIpsID(), spnServices.getSelectedItemId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Overrides the base handler so the picker lists the loaded ipsList; contextCode is not used.
     */
    @Override
    public void onQueryIPSClick(View view, int contextCode) {
        navigateToIPSResultQueryActivity();
    }

    /**
     * Metodo encargado de obtener los titulos de la lista IPS de la cita
     * que se esta creando
     *
     * @return ArrayList<String> con los titulos de la lista de IPS
     */
    private ArrayList<String> getIPSHeaders() {
        // Two headers in order, the affiliate id text and then the name text, sent as
        // "ips_headers" to the IPS list screen.
        ArrayList<String> selectIPSHeaders = new ArrayList<>();

        selectIPSHeaders.add(tvAffiliate.getAffiliateIdFieldAsString());
        selectIPSHeaders.add(tvAffiliate.getAffiliateNameFieldAsString());

        return selectIPSHeaders;
    }

    /**
     * Metodo encargado de navegar a la pantalla de listado de IPSs del
     * agendamiento
     *
     */
    private void navigateToIPSResultQueryActivity() {
        Intent ipsResultQueryActivity = new Intent(this, IPSResultQueryActivity.class);

        // The chosen IPS comes back in onActivityResult under the same "ipsList" key.
        ipsResultQueryActivity.putExtra("ipsList", ipsList);
        ipsResultQueryActivity.putStringArrayListExtra("ips_headers", getIPSHeaders());

        startActivityForResult(ipsResultQueryActivity, IRequestCodesConstants.IPS_TEXTVIEW_REQUEST_CODE);
    }

    /**
     * Metodo encargado de enviar a pantalla de asignacion de cita medica
     *
     * @param appointmentsList : Arreglo de dias de agendamiento cargados para el servicio y
     *                         medico indicado
     */
    private void navigateToFirstLevelAssignmentActivity(ArrayList<AppointmentDate> appointmentsList) {
        // currentFirstLevelAppointment must already be set; it travels under
        // EXTRA_SCHEDULING_DATE, with the dates under "list_extra".
        Intent flAssignmentAcitivity = new Intent(this, FirstLevelAssignmentActivity.class);
        // Adding first level scheduling
        flAssignmentAcitivity.putExtra(IFirstLevelFilterSchedulingConstants.EXTRA_SCHEDULING_DATE, currentFirstLevelAppointment);
        // Adding appointments list
        flAssignmentAcitivity.putParcelableArrayListExtra("list_extra", appointmentsList);

        // A RESULT_OK for this request code resets the whole form in onActivityResult.
        startActivityForResult(flAssignmentAcitivity, IRequestCodesConstants.FIRST_LEVEL_ASSIGNMENT_REQUEST_CODE);
    }

    /**
     * Metodo encargado de dejar los campos del formulario vacios para una
     * nueva seleccion
     *
     */
    private void cleanFields() {
        // Reruns onCreate with no saved state. This sets the layout again and builds new field
        // objects through initFields, which gives an empty form with the IPS and both spinners
        // disabled.
        onCreate(null);
    }

    /**
     * Services and doctors depend on the IPS, so both spinners are emptied and disabled before the
     * base handler runs.
     */
    @Override
    public void onCleanIPSClick(View view) {
        spnServices.setData(new ArrayList<>());
        spnServices.setEnabled(false);

        spnDoctors.setData(new ArrayList<>());
        spnDoctors.setEnabled(false);

        super.onCleanIPSClick(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every RESULT_OK first empties and disables the doctor spinner, so a new IPS or affiliate
        // never keeps a doctor from an earlier choice. Results other than RESULT_OK change
        // nothing.
        if(resultCode == RESULT_OK) {
            spnDoctors.setData(new ArrayList<>());
            spnDoctors.setEnabled(false);

            switch (requestCode) {
                case IRequestCodesConstants.IPS_TEXTVIEW_REQUEST_CODE:
                    tvIPS.setIps((IPS) data.getParcelableExtra("ipsList"));

                    // A newly picked IPS reloads its services, and the reply fills and enables
                    // spnServices.
                    ConnectionManager.getSchedulingServices(this, tvIPS.getIps().getIpsID());
                    break;
                case IRequestCodesConstants.AFFILIATE_TEXTVIEW_REQUEST_CODE:
                    tvAffiliate.setAffiliate((Affiliate) data.getParcelableExtra("affiliateList"));

                    // A newly picked affiliate loads IPSs for getIpsId(). The reply preselects the
                    // first IPS and chains on to its services.
                    ConnectionManager.getSchedulingIPS(this, tvAffiliate.getAffiliate().getIpsId());
                    break;
                case IRequestCodesConstants.FIRST_LEVEL_ASSIGNMENT_REQUEST_CODE:
                    cleanFields();
                    break;
            }
        }
    }

    /**
     * Metodo encargado de validar todos los campos requeridos del formulario
     * de seleccion de agendamiento
     *
     * @return True si todo el formulario es correcto, false en caso contrario
     */
    private boolean validateForm() {
        // Only the doctor spinner is checked. Its data comes only from the doctors reply, which
        // follows a service choice, so a valid doctor implies an IPS and service were chosen.
        return ControllerUtils.isMandatoriesSpinnersValids(spnDoctors);
    }

    /**
     * Metodo encargado de buscar el agendamiento y disponibilidad de la
     * cita medica
     *
     */
    public void onSearchSchedulingClick(View view) {
        if (!validateForm())
            openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "Hay validaciones pendientes. Verifique"
                    , "Aceptar" , null, "warning", null);
        else {
            // The selected spinner items are cast to Service and Doctor, so the spinners must hold
            // those types. The notifications are added later, in the GET_SCHEDULING_ID reply.
            currentFirstLevelAppointment = new FirstLevelAppointment(null,
                    null, null, tvAffiliate.getAffiliate(), tvIPS.getIps(),
                    (Service) spnServices.getSelectedItem(),
                    (Doctor) spnDoctors.getSelectedItem(), null);

            ConnectionManager.getScheduling(this, currentFirstLevelAppointment);
        }
    }

    @Override
    public void setServiceResponse(String jsonResponse, int methodId) throws JSONException {
        super.setServiceResponse(jsonResponse, methodId);

        try {
            // If a dialog is showing after the base call, this reply is not processed any further.
            if (mainSVDialog != null && mainSVDialog.isShowing()) return;

            switch(methodId) {
                case ConnectionManager.IConnectionManagerConstants.GET_SCHEDULING_IPS_ID:
                    JSONArray jsonIPSs = new JSONArray(jsonResponse);

                    // An empty array means none of the affiliate's IPSs has a current schedule. A
                    // warning is shown and the affiliate is cleared, so the flow starts again from
                    // affiliate selection.
                    if (jsonIPSs.length() == 0) {
                        openDialog(SVDialog.IDialogConstants.WARNING_TYPE,
                                "Las IPS asociadas al afiliado no tienen agendamiento vigente",
                                "Aceptar", null
                                , "warning", null);

                        tvAffiliate.onCleanAffiliateClick(null);
                    }
                    else {
                        ipsList.clear();
                        ipsList.addAll(Parser.parseIPSsFromJson(jsonIPSs));

                        String[] ipsItems = new String[ipsList.size()];

                        for (int i = 0; i < ipsList.size(); i++)
                            ipsItems[i] = ipsList.get(i).getName();

                        // The list is non-empty here because the array length was checked above.
                        // The first IPS is preselected and its services are requested at once, so
                        // the user gets services without opening the picker.
                        tvIPS.setEnableState(true);
                        tvIPS.setIps(ipsList.get(0));

                        ConnectionManager.getSchedulingServices(this, tvIPS.getIps().getIpsID());
                    }
                    break;
                case ConnectionManager.IConnectionManagerConstants.GET_SCHEDULING_SERVICES_ID:
                    JSONArray jsonServices = new JSONArray(jsonResponse);

                    // Filling services leaves the doctor spinner as it was; doctors load only
                    // after a service is picked.
                    spnServices.setData(Parser.parseServicesFromJson(jsonServices));
                    spnServices.setEnabled(true);
                    break;
                case ConnectionManager.IConnectionManagerConstants.GET_SCHEDULING_DOCTORS_ID:
                    JSONArray jsonDoctors = new JSONArray(jsonResponse);

                    spnDoctors.setData(Parser.parseSchedulingDoctorsFromJson(jsonDoctors));
                    spnDoctors.setEnabled(true);
                    break;
                case ConnectionManager.IConnectionManagerConstants.GET_SCHEDULING_ID:
                    // The reply is an object with an "Affiliate" object holding CellPhone, Email
                    // and EmailIps, plus a "Dates" array of schedule days.
                    JSONObject jsonScheduling = new JSONObject(jsonResponse);
                    // Get affiliate contact data
                    JSONObject jsonNotifications = jsonScheduling.getJSONObject("Affiliate");
                    // Fill notifications list
                    ArrayList<Notification> notifications = new ArrayList<>();
                    // Parsing affiliates phones
                    notifications.add(new Notification("SMS", jsonNotifications.getString("CellPhone")
                            , false, jsonNotifications.getString("CellPhone").equals("")
                            ? R.drawable.ic_phone : R.drawable.ic_phone_ok));
                    // Parsing affiliates contact mails
                    notifications.add(new Notification("Email", jsonNotifications.getString("Email")
                            , false, jsonNotifications.getString("Email").equals("")
                            ? R.drawable.ic_mail : R.drawable.ic_mail_ok));
                    // Parsing IPS contact mails
                    notifications.add(new Notification("EmailIps", jsonNotifications.getString("EmailIps")
                            , false, jsonNotifications.getString("EmailIps").equals("")
                            ? R.drawable.ic_mail : R.drawable.ic_mail_ok));

                    // Three entries in fixed order: SMS, Email and EmailIps. Each one starts with
                    // the flag false and uses the plain icon when its value is empty and the _ok
                    // icon otherwise. For example, an empty Email gives ic_mail.
                    currentFirstLevelAppointment.setNotifications(notifications);

                    // Any ParseException from the parsers in this switch lands in the catch below
                    // and shows the error dialog instead of navigating.
                    navigateToFirstLevelAssignmentActivity(Parser.parseSchedulingDaysFromJson(jsonScheduling.getJSONArray("Dates")));
                    break;
            }
        } catch (ParseException e) {
            // JSONException is not caught here; it propagates to the caller, as the method
            // signature declares.
            openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Formato de fecha inv\u00e1lido. No se puede continuar"
                    , "Aceptar",
                    null, "error", null);
        }
    }
}
