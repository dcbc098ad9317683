package evdedor.com.controller.activities.first_level;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evdedor.com.R;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.model.Utils;
import evdedor.com.model.connection.ConnectionManager;
import evdedor.com.model.data.Parser;
import evdedor.com.model.models.Doctor;
import evdedor.com.model.models.IPS;
import evdedor.com.view.SVDialog;
import evdedor.com.view.SVListAdapter;

/**
 * Clase controller para la actividad de confirmacion de agendas del primer nivel.
 * 
 * @see {@link FirstLevelCreateSchedulingActivity}
 * 
 */
public class FirstLevelConfirmSchedulingActivity extends StandarActivityController {

    /** Listado de informacion a mostrar por la actividad. */
    private ListView list;

    /** Titulo de la consulta a mostrar por la actividad. */
    private TextView tvTitleQuery;

    /** Primer dato de la consulta a mostrar por la actividad. */
    private TextView tvHeader1;

    /** Segundo dato de la consulta a mostrar por la actividad. */
    private TextView tvHeader2;

    /** Trecer dato de la consulta a mostrar por la actividad. */
    private TextView tvHeader3;

    /** Intervalo de tiempo. */
    private TextView tvInterval;

    /** Adapter para la lista de la actividad. */
    private SVListAdapter schedulingAdapter;

    /** Limite inferior del la agenda a crear. */
    private long minDate;

    /** Limite superior del la agenda a crear. */
    private long maxDate;

    /** IPS a la cual corresponde la agenda. */
    private IPS ips;

    /** Doctor al cual corresponde la agenda. */
    private Doctor doctor;

    /** Intervalo de tiempo. */
    private int interval;

    /**
     * Expects the extras put by navigateToFirstLevelConfirmSchedulingActivity. Without them
     * getExtras returns null and this throws, and a missing doctor or IPS fails later in
     * initHeaders.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_result_query_button_activity);
        Bundle extras = getIntent().getExtras();
        minDate = extras.getLong("minDate");
        maxDate = extras.getLong("maxDate");
        interval = extras.getInt("interval");
        doctor = extras.getParcelable(FirstLevelCreateSchedulingActivity.IFirstLevelCreateSchedulingConstants.DOCTOR_TAG);
        ips = extras.getParcelable(FirstLevelCreateSchedulingActivity.IFirstLevelCreateSchedulingConstants.IPS_TAG);
        // Views must be bound before initHeaders writes to them, and minDate, maxDate and interval
        // must be read before initList builds the slots from them.
        initFields();
        initHeaders();
        initList();
    }

    /**
     * Obtiene las vistas de la actividad.
     */
    public void initFields() {
        list = (ListView) findViewById(R.id.result_queries_list);

        tvTitleQuery = (TextView) findViewById(R.id.tv_title_query);
        tvHeader1 = (TextView) findViewById(R.id.tv_header1);
        tvHeader2 = (TextView) findViewById(R.id.tv_header2);
        tvHeader3 = (TextView) findViewById(R.id.tv_header3);
        tvInterval = (TextView) findViewById(R.id.tv_intervals);
    }

    /**
     * Asigna los valores a los headers de la actividad.
     */
    private void initHeaders() {
        tvTitleQuery.setText(IConstants.ACTIVITY_TITLE);
        tvHeader1.setText(doctor.getName());
        tvHeader2.setText(doctor.getService());
        tvHeader3.setText(String.valueOf(ips.getId()).concat(" ").concat(ips.getName()));
        // The layout's own interval text is the template, and the minutes are inserted into it.
        tvInterval.setText(Utils.setSentenceArguments(tvInterval.getText().toString(), String.valueOf(interval)));
        tvInterval.setVisibility(View.VISIBLE);
    }

    /**
     * Retorna el rango de fechas que hay entre las especificadas.
     * 
     * @return listado de fechas en el mismo formato para el componente de calendario.
     */
    public ArrayList<Date> getDatesList() {
        ArrayList<Date> dateList = new ArrayList<Date>();
        Date limMinDate = new Date(minDate);
        Date limMaxDate = new Date(maxDate);
        
        // Ajusta los minutos de la fecha inicial segun los rangos definidos
        if (limMinDate.getMinutes() > IConstants.MINUTES_00 && limMinDate.getMinutes() < IConstants.MINUTES_15) {
            // Example: a start of 09:07 adds (15 - 7) * 60000 = 480000 ms, so the first slot is
            // 09:15. Minutes equal to 0, 15, 20, 30, 40 or 45 are left unchanged, and seconds are
            // never touched.
            limMinDate = new Date(limMinDate.getTime() + ((IConstants.MINUTES_15 - limMinDate.getMinutes()) * Utils.IGlobalConstants.ONE_MINUTE_IN_MILLIS));
        } else if (limMinDate.getMinutes() > IConstants.MINUTES_15 && limMinDate.getMinutes() < IConstants.MINUTES_20) {
            limMinDate = new Date(limMinDate.getTime() + ((IConstants.MINUTES_20 - limMinDate.getMinutes()) * Utils.IGlobalConstants.ONE_MINUTE_IN_MILLIS));
        } else if (limMinDate.getMinutes() > IConstants.MINUTES_20 && limMinDate.getMinutes() < IConstants.MINUTES_30) {
            limMinDate = new Date(limMinDate.getTime() + ((IConstants.MINUTES_30 - limMinDate.getMinutes()) * Utils.IGlobalConstants.ONE_MINUTE_IN_MILLIS));
        } else if (limMinDate.getMinutes() > IConstants.MINUTES_30 && limMinDate.getMinutes() < IConstants.MINUTES_40) {
            limMinDate = new Date(limMinDate.getTime() + ((IConstants.MINUTES_40 - limMinDate.getMinutes()) * Utils.IGlobalConstants.ONE_MINUTE_IN_MILLIS));
        } else if (limMinDate.getMinutes() > IConstants.MINUTES_40 && limMinDate.getMinutes() < IConstants.MINUTES_45) {
            limMinDate = new Date(limMinDate.getTime() + ((IConstants.MINUTES_45 - limMinDate.getMinutes()) * Utils.IGlobalConstants.ONE_MINUTE_IN_MILLIS));
        } else if (limMinDate.getMinutes() > IConstants.MINUTES_45 && limMinDate.getMinutes() < IConstants.MINUTES_59) {
            limMinDate = new Date(limMinDate.getTime() + ((60 - limMinDate.getMinutes()) * Utils.IGlobalConstants.ONE_MINUTE_IN_MILLIS));
        }

        // Both the first slot and the next-day restart below use this adjusted start time, not the
        // raw minDate.
        Date currentDate = limMinDate;
        // The end is inclusive, so a slot equal to maxDate is listed. If minDate is after maxDate
        // the list is empty.
        while (currentDate.before(limMaxDate) || currentDate.equals(limMaxDate)) {          
            // A Date is never changed after it is added, because setHours below only touches a new
            // instance that is not yet in the list.
            dateList.add(currentDate);
            // Interval is in minutes, and ONE_MINUTE_IN_MILLIS keeps the product a long. Interval must be above
            // zero or the loop never ends.
            currentDate = new Date(currentDate.getTime() + interval * Utils.IGlobalConstants.ONE_MINUTE_IN_MILLIS);
            // Al pasar la hora final continua el dia siguiente desde la hora inicial
            if(currentDate.getHours() > limMaxDate.getHours() || (currentDate.getHours() == limMaxDate.getHours() && currentDate.getMinutes() > limMaxDate.getMinutes())) {                
                currentDate = new Date(currentDate.getTime() + Utils.IGlobalConstants.ONE_DAY_IN_MILLIS);
                // setHours and setMinutes use the device time zone, like getHours in the check
                // above.
                currentDate.setHours(limMinDate.getHours());
                currentDate.setMinutes(limMinDate.getMinutes());
            }
        }
        return dateList;
    }

    /**
     * Inicializa el listado y su adapter correspondiente.
     */
    private void initList() {
        // Slots are computed once here, and onEntry only formats each Date.
        schedulingAdapter = new SVListAdapter(this, R.layout.standar_cell_layout, getDatesList()) {
            @Override
            public void onEntry(Object data, View listCell) {
                // The detail views are removed so a cell shows only the date and the hour. A null
                // entry leaves the cell as inflated.
                if (data != null) {
                    Date currentDate = (Date) data;
                    ((RelativeLayout) listCell).removeView(listCell.findViewById(R.id.cell_detail));
                    ((RelativeLayout) listCell).removeView(listCell.findViewById(R.id.cell_subdetail));
                    ((TextView) listCell.findViewById(R.id.cell_title)).setText(Parser.IParserConstants.SHOW_DATE_NO_HOUR_FORMATTER.format(currentDate));
                    ((TextView) listCell.findViewById(R.id.cell_subtitle)).setText(Parser.IParserConstants.SHOW_ONLY_HOUR_FORMATTER.format(currentDate));
                }
            }
        };
        list.setAdapter(schedulingAdapter);
    }

    /**
     * M&eacute;todo que crea las agendas.
     * 
     * @param view
     *            boton presionado.
     */
    public void onFirstLevelCreateScheduling(View view) {
        // Only minDate is checked here, against the current system time.
        if (!validateForm()) {
            openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "Revise la fecha ingresada", "Aceptar",
                    null, "warning", null);
        } else {
            try {
                // Sends the unrounded minDate and maxDate with the interval, not the listed slots.
                // The answer is handled as service 15 in setServiceResponse.
                ConnectionManager.postCreateScheduling(this, ips.getIpsID(), doctor.getId(), new Date(minDate),
                        new Date(maxDate), interval, doctor.getServiceId());
            } catch (JSONException e) {
                openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Formato de fecha inválido. No se puede continuar", "Aceptar", null,
                        "error", null);
            }
        }
    }

    /**
     * Valida el formulario.
     * 
     * @return true si el formulario esta correctamente formateado, false de lo contrario.
     */
    private boolean validateForm() {
        // A start exactly equal to the current time passes.
        return minDate >= Utils.getSysdate().getTime();
    }

    /**
     * Valida la respuesta del servicio web.
     * 
     * @param respCode
     *            codigo de respuesta del servicio web.
     */
    private void validateResponse(int respCode) {
        // Success, duplicate and partial codes all use the tag that closes this screen with
        // RESULT_OK. Error and unknown codes keep the screen open.
        switch (respCode) {
        case IConstants.SUCCESFULL_SCHEDULING_CODE:
            openDialog(SVDialog.IDialogConstants.INFO_TYPE, "Agenda creada satisfactoriamente", "Aceptar",
                    null, IConstants.SUCCESFULL_CREATED_SCHEDULING_TAG, null);
            break;
        case IConstants.ALREDY_EXIST_SCHEDULING_CODE:
            openDialog(SVDialog.IDialogConstants.INFO_TYPE, "La agenda ingresada ya existe", "Aceptar",
                    null, IConstants.SUCCESFULL_CREATED_SCHEDULING_TAG, null);
            break;
        case IConstants.PARTIAL_CREATED_SCHEDULING_CODE:
            openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "Agenda creada satisfactoriamente. Advertencia: Hubo agendas que no " +
            		"se pudieron crear  ya que existen actualmente", "Aceptar",
                    null, IConstants.SUCCESFULL_CREATED_SCHEDULING_TAG, null);
            break;
        case IConstants.ERROR_SCHEDULING_CODE:
            openDialog(SVDialog.IDialogConstants.ERROR_TYPE,
                    "No se pudo crear la Agenda. Contacto al administrador del sistema", "Aceptar",
                    null, "error", null);
            break;
        default:
            openDialog(SVDialog.IDialogConstants.ERROR_TYPE,
                    "No se pudo crear la Agenda. Contacto al administrador del sistema", "Aceptar",
                    null, "error", null);
            break;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see evdedor.com.controller.StandarActivityController#onPositiveButtonDialogClick(android.view.View)
     */
    @Override
    public void onPositiveButtonDialogClick(View view) {
        // equals is called on the tag, so every dialog button reaching here must carry a non-null
        // tag. RESULT_OK makes the create screen reset its form.
        if (view.getTag().equals(IConstants.SUCCESFULL_CREATED_SCHEDULING_TAG)) {
            setResult(RESULT_OK);
            finish();
        }
        super.onPositiveButtonDialogClick(view);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * evdedor.com.controller.StandarActivityController#setServiceResponse(java.lang.String, int)
     */
    @Override
    public void setServiceResponse(String response, int serviceID) throws JSONException {
        super.setServiceResponse(response, serviceID);
        // Responses that arrive while the main dialog is showing are dropped.
        if (mainSVDialog == null || !mainSVDialog.isShowing()) {
            switch (serviceID) {
            case ConnectionManager.IConnectionManagerConstants.GET_CREATE_SCHEDULING_ID:
                // The code is the second entry of the first array in Parameters. Example:
                // {"Parameters":[["x","2"]]} gives 2, a partial creation. A non-numeric value
                // throws NumberFormatException, not JSONException.
                JSONObject responseObject = new JSONObject(response);
                JSONArray jsonArray = responseObject.getJSONArray("Parameters");
                JSONArray schedulingResponse = jsonArray.getJSONArray(0);
                validateResponse(Integer.parseInt(schedulingResponse.getString(1)));
                break;

            default:
                break;
            }
        }
    }

    /**
     * Interface interna para almacenar las constantes de la actividad.
     * 
     * @see FirstLevelCreateSchedulingActivity
     * @see IFirstLevelCreateSchedulingConstants
     * 
     */
    private interface IConstants {

        /** String para el titulo de la actividad. */
        String ACTIVITY_TITLE = "Confirmación de agenda";

        /** Tag del dialogo de agenda creada. */
        String SUCCESFULL_CREATED_SCHEDULING_TAG = "succesfullCreatedScheduling";

        /** Codigo de creaci&oacute;n exitosa de la agenda. */
        int SUCCESFULL_SCHEDULING_CODE = 0;

        /** Codigo de agenda duplicada. */
        int ALREDY_EXIST_SCHEDULING_CODE = 1;

        /** Codigo de creaci&oacute;n parcial de la agenda. */
        int PARTIAL_CREATED_SCHEDULING_CODE = 2;

        /** Codigo de creaci&oacute;n erronea de la agenda. */
        int ERROR_SCHEDULING_CODE = 3;

        /** Constant minutes 00. */
        int MINUTES_00 = 0;
        
        /** Constant minutes 15. */
        int MINUTES_15 = 15;

        /** Constant minutes 20. */
        int MINUTES_20 = 20;
        
        /** Constant minutes 30. */
        int MINUTES_30 = 30;

        /** Constant minutes 40. */
        int MINUTES_40 = 40;
        
        /** Constant minutes 45. */
        int MINUTES_45 = 45;
        
        /** Constant minutes 59. */
        int MINUTES_59 = 59;
    }
}
