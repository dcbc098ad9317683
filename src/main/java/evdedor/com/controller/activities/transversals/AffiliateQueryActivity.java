/*
 * Collects affiliate search filters (a document type, a number and four name fields) and sends one
 * first-page query through ConnectionManager.getAffiliate. When setServiceResponse receives the
 * reply and no dialog is showing, it opens AffiliateResultQueryActivity with the raw JSON. A
 * headers list built from the same fields travels with the reply, so the result screen can show
 * the filters and reuse them for later pages. A picked affiliate comes back through
 * onActivityResult and is forwarded to this activity's caller. A cancelled result clears the form
 * and keeps this screen open. The ContextCode extra must be 1 or 2 for any search to be sent.
 */
package evdedor.com.controller.activities.transversals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;

import evdedor.com.R;
import evdedor.com.controller.ControllerUtils;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.model.connection.ConnectionManager;
import evdedor.com.view.SVDialog;
import evdedor.com.view.SVEditText;
import evdedor.com.view.SVSpinnerAdapter;

public class AffiliateQueryActivity extends StandarActivityController {

    private SVEditText etLastName;
    private SVEditText etId;
    private Spinner spIdentification;

    private SVEditText etFirstName;
    private SVEditText etSecondLastName;
    private SVEditText etSecondName;
    private Button btnMoreFilters;
    private LinearLayout filters;
    private TextView lblMoreFilters;
    private ScrollView scroll;

    /**
     * Read from the ContextCode extra. Bundle.getInt yields 0 when the key is absent, and
     * onSearchClick sends no query for any value other than 1 or 2.
     */
    private int contextCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.affiliate_query_activity);
        activityTitle = IConstants.ACTIVITY_TITLE;
        contextCode = getIntent().getExtras().getInt("ContextCode");
        initFields();
    }

    public void initFields(){

        spIdentification = (Spinner) findViewById(R.id.spn_identification);
        // Position 0 holds the "Seleccione..." placeholder from IConstants.items, so every check
        // below treats index 0 as no document type chosen.
        spIdentification.setAdapter(new SVSpinnerAdapter(this, R.layout.standar_spinner, R.layout.white_spinner, IConstants.items, IConstants.IC_ARRAY));
        spIdentification.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a real type moves the cursor straight to the number field that the type
                // qualifies.
                if(position!=0){
                    etId.requestFocus();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}

        });

        etLastName = new SVEditText((EditText) findViewById(R.id.et_last_name), R.drawable.ic_last_name_1_on, R.drawable.ic_last_name_1, true, this);
        etId = new SVEditText((EditText) findViewById(R.id.et_id_num), R.drawable.ic_id_on, R.drawable.ic_id, true, this);
        etSecondLastName = new SVEditText((EditText) findViewById(R.id.et_second_last_name), R.drawable.ic_last_name_2_on, R.drawable.ic_last_name_2, true, this);
        etFirstName = new SVEditText((EditText) findViewById(R.id.et_first_name), R.drawable.ic_last_name_1_on, R.drawable.ic_last_name_1, true, this);
        etSecondName = new SVEditText((EditText) findViewById(R.id.et_second_name), R.drawable.ic_last_name_2_on, R.drawable.ic_last_name_2, true, this);
        filters = (LinearLayout) findViewById(R.id.ll_filters);
        lblMoreFilters = (TextView) findViewById(R.id.tv_more);
        scroll = (ScrollView) findViewById(R.id.afiliate_query_scroll);
        btnMoreFilters = (Button) findViewById(R.id.btn_more_filters);

        etId.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A number without a type is refused here. The warning and the keyboard hiding are
				// posted, so they run once this click has been handled, by which time focusing the
				// field may already have raised the soft keyboard.
				if(spIdentification.getSelectedItemPosition() == 0){
					etId.post(new Runnable() {

						@Override
						public void run() {
							openDialog(SVDialog.IDialogConstants.WARNING_TYPE, IConstants.MUST_SELECT_TD,
									"Aceptar", null, "warning",
									null);
							InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				            inputMethodManager.hideSoftInputFromWindow(etId.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
						}
					});
				}
			}
		});

    }

    public void onSearchClick(View view) {

        // validateForm accepts the form when at least one of the five text fields passes
        // isMandatoriesEditTextsValids. A chosen spinner type on its own is not enough.
        if(validateForm()){
            switch(contextCode){

                case 1:
                    // The type argument is the spinner text only when a type is chosen and the
                    // number is non-empty; otherwise it is the literal string "null". For example,
                    // "CC" with an empty number sends "null". Only the first page is requested
                    // here, and the result screen asks for later pages as it scrolls.
                    ConnectionManager.getAffiliate(this,
                            etLastName.getText().toString(),
                            etId.getText().toString(),
                            spIdentification.getSelectedItemPosition()!=0 && !etId.getText().toString().equals("") ? spIdentification.getSelectedItem().toString() : "null",
                            etSecondLastName.getText().toString(),
                            etFirstName.getText().toString(),
                            etSecondName.getText().toString(),
                            ConnectionManager.IConnectionManagerConstants.QUERY_FIRST_PAGE);
                    break;

                // Context 2 sends exactly the same request as context 1.
                case 2:
                    ConnectionManager.getAffiliate(this,
                            etLastName.getText().toString(),
                            etId.getText().toString(),
                            spIdentification.getSelectedItemPosition()!=0 && !etId.getText().toString().equals("") ? spIdentification.getSelectedItem().toString() : "null",
                            etSecondLastName.getText().toString(),
                            etFirstName.getText().toString(),
                            etSecondName.getText().toString(),
                            ConnectionManager.IConnectionManagerConstants.QUERY_FIRST_PAGE);
                    break;

                // Any other context code makes the button do nothing, with no message shown.
                default:
                    break;
            }


        }else{
            openDialog(SVDialog.IDialogConstants.WARNING_TYPE, IConstants.NOT_ENOUGHT_INFO,
                    "Aceptar", null, "warning",
                    null);
        }
    }


    public void onMoreFiltersClick(View view) {

        // Each click flips the visibility of the extra filters and swaps the label text and the
        // button icon to match the new state.
        if (filters.getVisibility() == View.GONE) {
            lblMoreFilters.setText(getResources().getString(R.string.less_filters));
            btnMoreFilters.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_remove));
            filters.setVisibility(View.VISIBLE);
            // The 100 ms delay lets the newly visible filters be laid out before the scroll jumps
            // to the bottom, so they come into view.
            scroll.postDelayed(new Runnable() {
                public void run() {
                    scroll.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }, 100L);
        } else {
            lblMoreFilters.setText(getResources().getString(R.string.more_filters));
            btnMoreFilters.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_add));
            filters.setVisibility(View.GONE);
        }
    }

    /**
     * The JSON reply is passed unparsed, and AffiliateResultQueryActivity parses it and reports
     * its own parse errors. onActivityResult ignores the request code.
     */
    private void navigateToAffiliateResultQueryActivity(String jsonAffiliateList, ArrayList<String> headers) {

        Intent affiliateResultQueryActivity = new Intent(this, AffiliateResultQueryActivity.class);
        affiliateResultQueryActivity.putExtra(AffiliateResultQueryActivity.IAfiliateResultConstants.EXTRA_AFFILIATE_LIST, jsonAffiliateList);
        affiliateResultQueryActivity.putStringArrayListExtra(IAffiliateQueryConstants.HEADERS_TAG, headers);
        startActivityForResult(affiliateResultQueryActivity, IRequestCodesConstants.AFFILIATE_TEXTVIEW_REQUEST_CODE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // RESULT_OK carries the chosen affiliate, which is handed to this activity's caller before
        // finishing. RESULT_CANCELED, which the result screen sets when its dialog is confirmed,
        // clears the form and keeps this screen open. Any other code finishes without setting a
        // result.
        if(resultCode == Activity.RESULT_OK){

            setResult(RESULT_OK, data);

        }else if(resultCode == Activity.RESULT_CANCELED){
            cleanFields();
            return;
        }

        finish();
    }

    private void cleanFields() {

        etFirstName.setText("");
        etId.setText("");
        etLastName.setText("");
        etSecondLastName.setText("");
        etSecondName.setText("");
        // Setting a fresh adapter is what returns the spinner to the placeholder at position 0.
        spIdentification.setAdapter(new SVSpinnerAdapter(this, R.layout.standar_spinner, R.layout.white_spinner, IConstants.items, IConstants.IC_ARRAY));

    }

    private boolean validateForm(){
        return ControllerUtils.isMandatoriesEditTextsValids(etId) || ControllerUtils.isMandatoriesEditTextsValids(etFirstName) || ControllerUtils.isMandatoriesEditTextsValids(etLastName)
                || ControllerUtils.isMandatoriesEditTextsValids(etSecondName) || ControllerUtils.isMandatoriesEditTextsValids(etSecondLastName);
    }

    @Override
    public void setServiceResponse(String servResp, int servId) throws JSONException {
        super.setServiceResponse(servResp, servId);
        // The result screen is opened only when mainSVDialog is absent or hidden, so a reply that
        // arrives while that dialog is up does not navigate.
        if(mainSVDialog==null || !mainSVDialog.isShowing()){
            navigateToAffiliateResultQueryActivity(servResp, getAffiliateHeaders());
        }
    }

    private ArrayList<String> getAffiliateHeaders(){
        // Always returns six entries, in the order type, number, first last name, second last
        // name, first name, second name. This matches the index constants of
        // AffiliateResultQueryActivity, and a blank field gives null in its slot. For example,
        // only a first name "A" gives [null, null, null, null, "A", null].
        ArrayList<String> headers = new ArrayList<String>();

        // Type and number are added together or not at all. A number without a valid type, or a
        // type without a number, yields two nulls.
        if(ControllerUtils.isMandatoriesSpinnersValids(spIdentification) && ControllerUtils.isMandatoriesEditTextsValids(etId)){
            headers.add(spIdentification.getSelectedItem().toString());
            headers.add(etId.getText().toString());
        }else{
            headers.add(null);
            headers.add(null);
        }
        if(ControllerUtils.isMandatoriesEditTextsValids(etLastName)){
            headers.add(etLastName.getText().toString());
        }else{
            headers.add(null);
        }
        if(ControllerUtils.isMandatoriesEditTextsValids(etSecondLastName)){
            headers.add(etSecondLastName.getText().toString());
        }else{
            headers.add(null);
        }
        if(ControllerUtils.isMandatoriesEditTextsValids(etFirstName)){
            headers.add(etFirstName.getText().toString());
        }else{
            headers.add(null);
        }
        if(ControllerUtils.isMandatoriesEditTextsValids(etSecondName)){
            headers.add(etSecondName.getText().toString());
        }else{
            headers.add(null);
        }

        return headers;
    }

    private interface IConstants{

        final String ACTIVITY_TITLE = "Consulta de afiliado";
        final String NOT_ENOUGHT_INFO = "Debe ingresar al menos un filtro de búsqueda";
        final String MUST_SELECT_TD = "Debe seleccionar un Tipo de documento";

        /**
         * The first entry is the placeholder that the position-0 checks rely on. The rest are the
         * document type codes whose text is sent with the query.
         */
        final String items[] = new String[] {"Seleccione...", "CC", "AS", "CE", "MS", "NI", "PA", "RC", "TI", "O"};
        final int IC_ARRAY[] = new int[] { R.drawable.ic_down_spinner_on };

    }

    public interface IAffiliateQueryConstants{

        /**
         * The key under which AffiliateResultQueryActivity reads the headers list back from the
         * extras.
         */
        final String HEADERS_TAG = "ips_headers";
        final String PROGRESS_SUBTITLE = "Buscando Afiliado";

    }

}
