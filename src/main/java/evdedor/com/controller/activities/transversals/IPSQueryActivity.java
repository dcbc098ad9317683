/*
 * Searches IPS records by name, identification number or both. It calls ConnectionManager.getIps
 * when the ContextCode extra is 1 and getFirstLevelIPS when it is 2. When setServiceResponse
 * receives the reply and no dialog is showing, the reply is parsed here and the list is sent to
 * IPSResultQueryActivity together with the filters and the context code. A selected result is
 * forwarded to this activity's caller, and a cancelled one clears both fields and keeps the screen
 * open.
 */
package evdedor.com.controller.activities.transversals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import evdedor.com.R;
import evdedor.com.controller.ControllerUtils;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.model.connection.ConnectionManager;
import evdedor.com.model.data.Parser;
import evdedor.com.view.SVDialog;
import evdedor.com.view.SVEditText;

public class IPSQueryActivity extends StandarActivityController {

    private SVEditText etIPSName;
    private SVEditText etIdIPS;

    private int contextCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ips_query_activity);
        activityTitle = IConstants.ACTIVITY_TITLE;
        contextCode = getIntent().getExtras().getInt("ContextCode");
        etIPSName = new SVEditText((EditText) findViewById(R.id.et_ips_name), R.drawable.ic_ips_on, R.drawable.ic_ips, true, this);
        etIdIPS = new SVEditText((EditText) findViewById(R.id.et_id_num), R.drawable.ic_application_number_on, R.drawable.ic_application_number, true, this);

    }

    public void onSearchClick(View view) {

        if(validateForm()){

            // Any context code other than 1 or 2, including the 0 that getInt returns for a
            // missing extra, sends nothing.
            switch (contextCode) {
                case 1:
                    ConnectionManager.getIps(this, etIPSName.getText().toString(), etIdIPS.getText().toString(), ConnectionManager.IConnectionManagerConstants.QUERY_FIRST_PAGE);
                    break;
                case 2:
                    ConnectionManager.getFirstLevelIPS(this, etIPSName.getText().toString(), etIdIPS.getText().toString(), ConnectionManager.IConnectionManagerConstants.QUERY_FIRST_PAGE);
                    break;
            }

        }else{
            openDialog(SVDialog.IDialogConstants.WARNING_TYPE, IConstants.NOT_ENOUGHT_INFO,
                    "Aceptar", null, "warning",
                    null);
        }

    }

    private boolean validateForm(){
        // At least one of the two fields must pass isMandatoriesEditTextsValids.
        return ControllerUtils.isMandatoriesEditTextsValids(etIdIPS) || ControllerUtils.isMandatoriesEditTextsValids(etIPSName);
    }

    private void navigateToIPSResultQueryActivity(String jsonIPSList, ArrayList<String> headers) {

        Intent ipsResultQueryActivity = new Intent(this, IPSResultQueryActivity.class);
        // The reply is parsed here, before navigating. If it is not a JSON array, an error dialog
        // opens and the result screen is not started.
        try {
            ipsResultQueryActivity.putExtra("ipsList",Parser.parseIPSsFromJson(new JSONArray(jsonIPSList)));
        } catch (JSONException e) {
            openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Respuesta del servidor inesperada, no se puede continuar",
                    "Aceptar", null, "error",
                    null);
            return;
        }
        ipsResultQueryActivity.putStringArrayListExtra(IIPSQueryConstants.HEADERS_TAG, headers);
        ipsResultQueryActivity.putExtra(IActivitiesConstants.CONTEXT_GROUP_CODE_TAG, contextCode);
        startActivityForResult(ipsResultQueryActivity, IRequestCodesConstants.IPS_TEXTVIEW_REQUEST_CODE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // RESULT_OK forwards the data and finishes, and RESULT_CANCELED clears the fields and
        // stays. Any other code finishes with no result set.
        if(resultCode == Activity.RESULT_OK){

            setResult(RESULT_OK, data);

        }else if(resultCode == Activity.RESULT_CANCELED){
            cleanFields();
            return;
        }

        finish();
    }

    private void cleanFields() {
        etIdIPS.setText("");
        etIPSName.setText("");
    }

    @Override
    public void setServiceResponse(String servResp, int servId) throws JSONException {
        super.setServiceResponse(servResp, servId);
        if(mainSVDialog==null || !mainSVDialog.isShowing()){
            navigateToIPSResultQueryActivity(servResp, getIPSHeaders());
        }
    }

    private ArrayList<String> getIPSHeaders(){
        // Two entries, name then number, with null for a blank field. For example, only a number
        // "9" gives [null, "9"].
        ArrayList<String> headers = new ArrayList<String>();

        if(ControllerUtils.isMandatoriesEditTextsValids(etIPSName)){
            headers.add(etIPSName.getText().toString());
        }else{
            headers.add(null);
        }

        if(ControllerUtils.isMandatoriesEditTextsValids(etIdIPS)){
            headers.add(etIdIPS.getText().toString());
        }else{
            headers.add(null);
        }

        return headers;
    }

    private interface IConstants{

        final String ACTIVITY_TITLE = "Consulta de IPS";
        final String NOT_ENOUGHT_INFO = "Debe ingresar al menos un filtro de búsqueda";

    }

    public interface IIPSQueryConstants{

        /**
         * The key under which the result screen reads the headers list.
         */
        final String HEADERS_TAG = "ips_headers";
        final String PROGRESS_SUBTITLE = "Buscando IPS...";

    }

}
