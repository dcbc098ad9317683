package evdedor.com.controller.activities.first_level;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evdedor.com.R;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.model.connection.ConnectionManager;
import evdedor.com.model.data.Parser;
import evdedor.com.model.models.Affiliate;
import evdedor.com.model.models.FirstLevelAppointment;
import evdedor.com.model.models.IPS;
import evdedor.com.view.SVAffiliateTextView;
import evdedor.com.view.SVDialog;
import evdedor.com.view.SVIPSTextView;

/**
 * Clase controladora que define el comportamiento y funciones del
 * activity de consulta de citas medicas que posean un agendamiento
 * vigente
 *
 */
public class FirstLevelFilterAssignmentActivity extends StandarActivityController {

    /**
     * DONE_REQUEST_CODE marks the return from the results screen. The IPS and affiliate pickers
     * use the codes 12 and 13 handled in onActivityResult.
     */
    private interface IConstants {
        String ACTIVITY_TITLE = "Consulta de citas";
        // Request codes
        int DONE_REQUEST_CODE = 0;
    }

    // Extras constants
    public interface IFirstLeveFilterAssignmentConstants {
        // Tags
        String IPS_TAG = "ips";
        String AFFILIATE_TAG = "affiliate";
        String APPOINMENTS_TAG = "appointments";
        // Dialog messages
        String PROGRESS_SUBTITLE = "Buscando citas asignadas...";
    }

    // Object fields

    private SVAffiliateTextView tvAffiliate;
    private SVIPSTextView tvIPS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting layout
        setContentView(R.layout.fl_filter_asignment_activity);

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
    private void initFields() {
        // Declaring generic SVIPSTextView
        tvIPS = new SVIPSTextView(this, 1, (TextView) findViewById(R.id.tv_detail8)
                , (TextView) findViewById(R.id.tv_ips_id), (TextView) findViewById(R.id.tv_ips_name)
                , (Button) findViewById(R.id.btn_search_ips), (Button) findViewById(R.id.btn_clear_ips)
                , (ImageView) findViewById(R.id.ic_ips), null);
        // Declaring generic SVAffiliateTextView
        tvAffiliate = new SVAffiliateTextView(this, 1
                , (TextView) findViewById(R.id.tv_afiliate), (TextView) findViewById(R.id.tv_afiliate_id),
                (TextView) findViewById(R.id.tv_afiliate_name), (Button) findViewById(R.id.btn_search_affiliate),
                (Button) findViewById(R.id.btn_clear_affiliate), (ImageView) findViewById(R.id.ic_affiliate),
                null, tvIPS);

        tvIPS.setEnableState(false); // IPS stays disabled until an affiliate is chosen

    }

    /**
     * Metodo encargado de buscar el listado de citas medicas que tienen
     * un agendamiento vigente
     *
     */
    public void onSearchAppointmentsClick(View view) {
        // The search sends whatever affiliate and IPS the two fields hold at click time, and only
        // when both pass their own validation.
        if (!validateForm())
            openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "Hay validaciones pendientes. Verifique"
                    , "Aceptar"
                    , null, "warning", null);
        else
            ConnectionManager.getFirstLevelAppointments(this, tvAffiliate.getAffiliate(),
                    tvIPS.getIps());
    }

    /**
     * Metodo encargado de validar todos los campos requeridos del formulario
     * de seleccion de busqueda de citas medicas
     *
     * @return True si todo el formulario es correcto, false en caso contrario
     */
    private boolean validateForm() {
        // This short-circuits, so the IPS field is not checked while the affiliate field is
        // invalid.
        return tvAffiliate.isValidField() && tvIPS.isValidField();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result other than RESULT_OK clears the whole form only when it comes from the results
        // screen; a cancelled picker keeps the selection.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case IConstants.DONE_REQUEST_CODE:
                    cleanForm();
                    break;
                // A picked IPS or affiliate returns early so the other selection is kept. Every
                // other OK result, including an unknown code, ends in cleanForm.
                case IRequestCodesConstants.IPS_TEXTVIEW_REQUEST_CODE:
                    tvIPS.setIps((IPS) data.getParcelableExtra("ipsList"));
                    return;
                case IRequestCodesConstants.AFFILIATE_TEXTVIEW_REQUEST_CODE:
                    tvAffiliate.setAffiliate((Affiliate) data.getParcelableExtra("affiliateList"));
                    return;
                default:
                    break;
            }
            cleanForm();
        }
        else if (requestCode == IConstants.DONE_REQUEST_CODE)
            cleanForm();
    }

    /**
     * Metodo encargado de limpiar todos los campos de la pantalla para
     * iniciar el proceso de seleccion de criterios nuevamente
     *
     */
    private void cleanForm() {
        tvAffiliate.onCleanAffiliateClick(null);
        tvIPS.onCleanIPSClick(null);
    }

    /**
     * Metodo encargado de enviar a pantalla de resultados para mostrar el listado de
     * citas medicas
     *
     * @param firstLevelAppointments : Arreglo de citas medicas a mostrar
     */
    private void navigateToAppoinmentsResultQueryActivity(ArrayList<FirstLevelAppointment> firstLevelAppointments) {
        Intent firstLevelResultQueryActivity = new Intent(this, FirstLevelResultQueryActivity.class);

        // ArrayList is not Parcelable, so this resolves to the Serializable overload of putExtra.
        // The result screen has to read the list back as a serializable extra under
        // "appointments".
        firstLevelResultQueryActivity.putExtra(IFirstLeveFilterAssignmentConstants.APPOINMENTS_TAG, firstLevelAppointments);

        // Coming back from the results screen with RESULT_OK resets the criteria through
        // DONE_REQUEST_CODE.
        startActivityForResult(firstLevelResultQueryActivity, IConstants.DONE_REQUEST_CODE);
    }

    @Override
    public void setServiceResponse(String jsonResponse, int methodId) throws JSONException {
        super.setServiceResponse(jsonResponse, methodId);

        try {
            // If a dialog is showing once the base class has handled the response, the result is
            // dropped and nothing navigates.
            if (mainSVDialog != null && mainSVDialog.isShowing()) return;

            switch (methodId) {
                case ConnectionManager.IConnectionManagerConstants.GET_ASSIGNMENT_FIRST_LEVEL:
                    // The parser receives the currently selected affiliate and IPS, so both must
                    // still be set when the response arrives. A body that is not a JSON object
                    // throws JSONException to the caller.
                    ArrayList<FirstLevelAppointment> firstLevelAppointments =
                            Parser.parseFirstLevelAppointmentsFromJson(new JSONObject(jsonResponse)
                                    , tvAffiliate.getAffiliate(), tvIPS.getIps());

                    navigateToAppoinmentsResultQueryActivity(firstLevelAppointments);

                    break;
            }
        } catch (ParseException e) {
            // Only date parsing failures become an error dialog here.
            openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Fecha del servidor inv\u00e1lida. No se puede continuar"
                    , "Aceptar"
                    , null, "error", null);
        }
    }
}
