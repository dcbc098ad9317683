/*
 * Runs the form for creating first-level schedules: the user picks an IPS, one of its doctors, a
 * start date, an end date and an interval, and the values go to
 * FirstLevelConfirmSchedulingActivity. An IPS chosen in a picker comes back through
 * onActivityResult, which asks ConnectionManager for that IPS's doctors. setServiceResponse fills
 * the doctor field and turns on the date and interval fields only when the doctor list is not
 * empty. Each date picker result narrows the other date field's selectable range. The confirm
 * button validates the form and shows a dialog; accepting it starts the confirmation screen for a
 * result, and RESULT_OK on return clears the IPS and rebuilds the form.
 */
package evdedor.com.controller.activities.first_level;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

import evdedor.com.R;
import evdedor.com.controller.ControllerUtils;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.controller.activities.transversals.SVDatePickerActivity;
import evdedor.com.model.Utils;
import evdedor.com.model.connection.ConnectionManager;
import evdedor.com.model.data.Parser;
import evdedor.com.model.models.AppointmentDate;
import evdedor.com.model.models.IPS;
import evdedor.com.view.SVCalendarTextView;
import evdedor.com.view.SVDialog;
import evdedor.com.view.SVDoctorAutoCompleteField;
import evdedor.com.view.SVIPSTextView;
import evdedor.com.view.SVInstantAutoCompleteTextView;
import evdedor.com.view.SVSpinnerAdapter;

/**
 * Clase controller para la actividad de creacion de agendas del primer nivel.
 * 
 */
public class FirstLevelCreateSchedulingActivity extends StandarActivityController {

    /** Componente para la seleccion de IPS. */
    private SVIPSTextView tvIPS;

    /** Componente para la seleccion de doctores de la IPS previamente seleccionada. */
    private SVDoctorAutoCompleteField autvDoctor;

    /** Componente para la seleccion de la fecha inferior. */
    private SVCalendarTextView etSinceDate;

    /** Componente para la seleccion de la fecha superior. */
    private SVCalendarTextView etToDate;

    /** Componente para la seleccion del intervalo de tiempo de la agenda. */
    private Spinner spnInterval;

    /** Array con los item para el spinner de intervalos. */
    private String[] intervalItems = new String[] { IConstants.INTERVAL_PCIKER_HEADER,
            String.valueOf(SVCalendarTextView.ISVCalendarTextViewConstants.INTERVAL_10).concat(IConstants.INTERVAL_SUFIX_LABEL),
            String.valueOf(SVCalendarTextView.ISVCalendarTextViewConstants.INTERVAL_15).concat(IConstants.INTERVAL_SUFIX_LABEL),
            String.valueOf(SVCalendarTextView.ISVCalendarTextViewConstants.INTERVAL_20).concat(IConstants.INTERVAL_SUFIX_LABEL),
            String.valueOf(SVCalendarTextView.ISVCalendarTextViewConstants.INTERVAL_30).concat(IConstants.INTERVAL_SUFIX_LABEL) };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initFields, because every findViewById call there looks up
        // views in it.
        setContentView(R.layout.fl_create_scheduling_activity);
        activityTitle = IConstants.ACTIVITY_TITLE;
        // Also called again from onActivityResult after a schedule is created, so everything it
        // builds is rebuilt from scratch then.
        initFields();
    }

    /**
     * Inicializa los componentes de la actividad.
     */
    public void initFields() {
        tvIPS = new SVIPSTextView(this, 2,
                (TextView) findViewById(R.id.tv_detail8),
                (TextView) findViewById(R.id.tv_ips_id),
                (TextView) findViewById(R.id.tv_ips_name),
                (Button) findViewById(R.id.btn_search_ips),
                (Button) findViewById(R.id.btn_clear_ips),
                (ImageView) findViewById(R.id.ic_ips), null);

        autvDoctor = new SVDoctorAutoCompleteField(this, (SVInstantAutoCompleteTextView) findViewById(R.id.autv_doctor),
                (TextView) findViewById(R.id.tv_doctor_service),
                (TextView) findViewById(R.id.tv_doctor_exist), R.drawable.ic_md_on, R.drawable.ic_md);
        spnInterval = (Spinner) findViewById(R.id.spn_interval);

        // Both date fields start with the same selectable range, from Utils.getGapSysdate() up to
        // the system date plus FIRST_LEVEL_MAX_INIT_DAYS, and the same starting interval
        // INTERVAL_20; onActivityResult narrows these ranges once a date is picked.
        etSinceDate = new SVCalendarTextView(this, (TextView) findViewById(R.id.et_since_date),
                (Button) findViewById(R.id.bt_since_date), StandarActivityController.IRequestCodesConstants.DATE_PICKER_REQUEST_CODE, R.drawable.ic_date_on,
                R.drawable.ic_date, Utils.getDatesBetween(new Date(Utils.getGapSysdate()),
                        new Date(Utils.addDaysToSysdate(SVDatePickerActivity.ISVDatePickerConstants.FIRST_LEVEL_MAX_INIT_DAYS))), null, null, StandarActivityController.IActivitiesConstants.FIRST_LEVEL_CREATE_SCHEDULING_CONTEX, SVCalendarTextView.ISVCalendarTextViewConstants.INTERVAL_20);
        // Uses DATE_PICKER2_REQUEST_CODE instead of DATE_PICKER_REQUEST_CODE so onActivityResult
        // can tell an end-date result from a start-date result.
        etToDate = new SVCalendarTextView(this, (TextView) findViewById(R.id.et_to_date),
                (Button) findViewById(R.id.bt_to_date), StandarActivityController.IRequestCodesConstants.DATE_PICKER2_REQUEST_CODE, R.drawable.ic_date_on,
                R.drawable.ic_date, Utils.getDatesBetween(new Date(Utils.getGapSysdate()),
                        new Date(Utils.addDaysToSysdate(SVDatePickerActivity.ISVDatePickerConstants.FIRST_LEVEL_MAX_INIT_DAYS))), null, null, StandarActivityController.IActivitiesConstants.FIRST_LEVEL_CREATE_SCHEDULING_CONTEX, SVCalendarTextView.ISVCalendarTextViewConstants.INTERVAL_20);
        // Date and interval fields stay disabled until a non-empty doctor list arrives for the
        // chosen IPS; this call also gives the spinner its disabled-style adapter.
        setEnabledFields(false);
        // Index 3 of intervalItems is the INTERVAL_20 label (0 is the header, 1 is INTERVAL_10, 2
        // is INTERVAL_15, 3 is INTERVAL_20), matching the interval the date fields were built
        // with.
        spnInterval.setSelection(IConstants.STANDAR_INTERVAL_INDEX);
        etSinceDate.setHint(getResources().getString(R.string.since_date_hint));
        etToDate.setHint(getResources().getString(R.string.to_date_hint));
        spnInterval.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "Seleccione un intervalo..." header, which holds no number, so
                // it is skipped before any parsing.
                if(position != 0) {
                    // Removing the suffix turns a label such as "15 Minutos" into "15", which is
                    // parsed and pushed to both date fields so their choices follow the new
                    // interval.
                    String currentInterval = spnInterval.getSelectedItem().toString()
                            .replaceFirst(IConstants.INTERVAL_SUFIX_LABEL, "");
                    etSinceDate.setIntervalDates(Integer.valueOf(currentInterval));
                    etToDate.setIntervalDates(Integer.valueOf(currentInterval));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });

    }

    @Override
    public void onCleanIPSClick(View view) {
        super.onCleanIPSClick(view);
        // The doctor, date and interval choices depend on the IPS, so clearing the IPS disables
        // all of them again.
        autvDoctor.setEnabled(false);
        setEnabledFields(false);
    }

    @Override
    public void onQueryIPSClick(View view, int code) {
        super.onQueryIPSClick(view, code);
    }

    /**
     * Habilita los spinners utilizados por la actividad si su par&aacute;metro es <code>true</code>, los
     * spinners ser&aacute;n deshabilitados de lo contrario.
     * 
     * @param enabled
     *            habilita los spinners si es <code>true</code>, los deshabilta de lo contrario.
     */
    private void setEnabledFields(boolean enabled) {
        // Both branches use the same intervalItems and differ only in the layout and icon set. The
        // spinner gets a new adapter each time, and keeps the interval chosen before.
        int selectedPosition = spnInterval.getSelectedItemPosition();
        // The enabled branch pairs the standar_spinner layout with ICONS_ARRAY_ON; the disabled
        // branch pairs standar_spinner_disable with ICONS_ARRAY.
        if (enabled) {
            spnInterval.setAdapter(new SVSpinnerAdapter(this,
                    R.layout.standar_spinner, R.layout.white_spinner, intervalItems,
                    StandarActivityController.IActivitiesConstants.ICONS_ARRAY_ON));
        } else {
            spnInterval.setAdapter(new SVSpinnerAdapter(this,
                    R.layout.standar_spinner_disable, R.layout.white_spinner, intervalItems,
                    StandarActivityController.IActivitiesConstants.ICONS_ARRAY));
        }
        spnInterval.setSelection(selectedPosition);
        // The date fields are switched on or off together with the spinner, so the three are
        // always in the same state after this method.
        etSinceDate.setEnabled(enabled);
        etToDate.setEnabled(enabled);
        spnInterval.setEnabled(enabled);
    }

    /**
     * Muestra el di&aacute;logo de confirmaci&oacute;n de la agenda.
     * 
     * @param view
     *            bot&oacute;n presionado.
     */
    public void onFirstLevelConfirmScheduling(View view) {
        // Any incomplete field shows the warning dialog with tag "warning", which
        // onPositiveButtonDialogClick does not act on.
        if(!validateForm()) {
            openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "Complete la información e intente de nuevo", "Aceptar",
                    null, "warning", null);
        } else {
            // Html.fromHtml(...).toString() drops the markup of CONFIRMATION_MESSAGE, and the four
            // values passed next line up, in order, with its four ~~ markers: doctor name, start
            // date, end date and the interval number. The SCHEDULING_CONFIRMATION_TAG tag is what
            // makes accepting this dialog move on.
            openDialog(SVDialog.IDialogConstants.INFO_TYPE, Utils.setSentenceArguments(Html.fromHtml(
                    IConstants.CONFIRMATION_MESSAGE).toString(),
                    autvDoctor.getSelectedDoctor().getName(),
                    Parser.IParserConstants.SHOW_DATE_FORMATTER.format(etSinceDate.getDate()),
                    Parser.IParserConstants.SHOW_DATE_FORMATTER.format(etToDate.getDate()), spnInterval.getSelectedItem().toString()
                            .replaceFirst(IConstants.INTERVAL_SUFIX_LABEL, "")), "Aceptar", "Cancelar",
                    IConstants.SCHEDULING_CONFIRMATION_TAG, null);
        }
    }

    /**
     * Valida el formulario.
     * 
     * @return true si el formulario esta correctamente formateado, false de lo contrario.
     */
    private boolean validateForm() {
        try {
            // The checks run in order and stop at the first false: IPS, doctor, start date, end
            // date, then the interval spinner.
            return tvIPS.isValidField() && autvDoctor.isValidField() && Utils.isAValidDate(etSinceDate.getDate())
                    && Utils.isAValidDate(etToDate.getDate())
                    && ControllerUtils.isMandatoriesSpinnersValids(spnInterval);
        } catch (ParseException e) {
            // A date that cannot be parsed counts as an invalid form rather than letting the
            // exception escape.
            return false;
        }
    }

    /**
     * Navega a la actividad de confirmaci&oacute;n de la agenda pasando las fechas, el intervalo, el
     * m&eacute;dico y la IPS seleccionados.
     */
    private void navigateToFirstLevelConfirmSchedulingActivity() {
        Intent firstLevelConfirmScheduling = new Intent(this, FirstLevelConfirmSchedulingActivity.class);
        // Dates travel as epoch milliseconds under "minDate" and "maxDate", the same keys
        // FirstLevelConfirmSchedulingActivity reads with getLong.
        firstLevelConfirmScheduling.putExtra("minDate", etSinceDate.getDate().getTime());
        firstLevelConfirmScheduling.putExtra("maxDate", etToDate.getDate().getTime());
        // The interval label is turned back into whole minutes, for example "30 Minutos" becomes
        // 30, read on the other side with getInt("interval").
        firstLevelConfirmScheduling.putExtra("interval", Integer.parseInt(spnInterval.getSelectedItem()
                .toString().replaceFirst(IConstants.INTERVAL_SUFIX_LABEL, "")));
        // The doctor and IPS go as parcelables under the public DOCTOR_TAG and IPS_TAG keys, which
        // the confirmation activity uses to read them back.
        firstLevelConfirmScheduling.putExtra(IFirstLevelCreateSchedulingConstants.DOCTOR_TAG, autvDoctor.getSelectedDoctor());
        firstLevelConfirmScheduling.putExtra(IFirstLevelCreateSchedulingConstants.IPS_TAG, tvIPS.getIps());
        // FirstLevelConfirmSchedulingActivity returns RESULT_OK only when its dialog for the
        // created, already existing or partially created answer is accepted; that result arrives
        // under request code 0 in onActivityResult.
        startActivityForResult(firstLevelConfirmScheduling, IFirstLevelCreateSchedulingConstants.SCHEDULING_CONFIRM_REQUEST_CODE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see evdedor.com.controller.StandarActivityController#onPositiveButtonDialogClick(android.view.View)
     */
    @Override
    public void onPositiveButtonDialogClick(View view) {
        // The tag is the one passed to openDialog, so only the confirmation dialog, not the
        // "warning" or "error" ones, opens the confirmation screen.
        if (view.getTag().equals(IConstants.SCHEDULING_CONFIRMATION_TAG)) {
            navigateToFirstLevelConfirmSchedulingActivity();
        }
        // The base handling runs for every dialog, after the navigation when there is one.
        super.onPositiveButtonDialogClick(view);
    }

    /**
     * Procesa los resultados de las actividades lanzadas por esta actividad.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, so a cancelled picker or confirmation leaves
        // the form as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case IFirstLevelCreateSchedulingConstants.SCHEDULING_CONFIRM_REQUEST_CODE:
                // After a schedule is made, the IPS is cleared and initFields rebuilds every field
                // wrapper, disables them and resets the interval to index 3, leaving an empty
                // form.
                tvIPS.onCleanIPSClick(null);
                initFields();
                break;
            case StandarActivityController.IRequestCodesConstants.IPS_TEXTVIEW_REQUEST_CODE:
                // The picker returns the chosen IPS under the "ipsList" extra.
                tvIPS.setIps((IPS) data.getParcelableExtra("ipsList"));
                if (tvIPS.getIps() != null) {
                    // Doctors are requested only when an IPS actually came back; the answer is
                    // handled in setServiceResponse under GET_DOCTORS_ID.
                    ConnectionManager.getDoctors(this, tvIPS.getIps().getIpsID());
                    // Doctor and date choices made for an earlier IPS are cleared so none of them
                    // carries over to the new one.
                    autvDoctor.cleanField();
                    etSinceDate.cleanField();
                    etToDate.cleanField();
                }
                break;
            case StandarActivityController.IRequestCodesConstants.DATE_PICKER_REQUEST_CODE:
                AppointmentDate currentAppointmentDate = data.getParcelableExtra("selectedAppointment");
                if(currentAppointmentDate != null) {
                    try {
                        // The picked date is formatted with SERVER_OUT_DATE_FORMATTER into the
                        // text the field stores; a parse failure lands in the catch below.
                        etSinceDate.setDate(Parser.IParserConstants.SERVER_OUT_DATE_FORMATTER.format(currentAppointmentDate
                            .getDate()));
                        // The end-date range becomes the chosen start date through start plus
                        // FIRST_LEVEL_MAX_DAYS, so later end picks cannot come before the start.
                        etToDate.setDateList(Utils.getDatesBetween(
                                etSinceDate.getDate(), new Date(Utils.addDaysToDate(
                                        etSinceDate.getDate(), SVDatePickerActivity.ISVDatePickerConstants.FIRST_LEVEL_MAX_DAYS))));
                    } catch (ParseException e) {
                        openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Formato de fecha inv\u00e1lido. " +
                        		"No se puede continuar", "Aceptar", null, "error", null);
                    }
                }
                break;
            case StandarActivityController.IRequestCodesConstants.DATE_PICKER2_REQUEST_CODE:
                currentAppointmentDate = data.getParcelableExtra("selectedAppointment");
                if(currentAppointmentDate != null) {
                    try {
                        etToDate.setDate(Parser.IParserConstants.SERVER_OUT_DATE_FORMATTER.format(currentAppointmentDate
                            .getDate()));
                        // The start-date range becomes the gap system date through the chosen end
                        // date, so later start picks cannot fall after the end.
                        etSinceDate.setDateList(Utils.getDatesBetween(
                                new Date(Utils.getGapSysdate()), etToDate.getDate()));
                    } catch (ParseException e) {
                        openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Formato de fecha inv\u00e1lido. " +
                                "No se puede continuar", "Aceptar", null, "error", null);
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * evdedor.com.controller.StandarActivityController#setServiceResponse(java.lang.String, int)
     */
    @Override
    public void setServiceResponse(String response, int serviceID) throws JSONException {
        // The base class sees the response first; this override then acts on it only when no main
        // dialog is showing.
        super.setServiceResponse(response, serviceID);
        if (mainSVDialog == null || !mainSVDialog.isShowing()) {
            switch (serviceID) {
            case ConnectionManager.IConnectionManagerConstants.GET_DOCTORS_ID:
                // The doctors response is a JSON array, which Parser turns into the doctor field's
                // list.
                JSONArray jsonDoctors = new JSONArray(response);
                autvDoctor.setDoctors(Parser.parseDoctorsFromJson(jsonDoctors));
                // An IPS with no doctors is cleared at once and the fields stay disabled, so no
                // schedule can be set up for it.
                if (autvDoctor.getDoctors().size() == 0) {
                    tvIPS.onCleanIPSClick(null);
                    openDialog(SVDialog.IDialogConstants.WARNING_TYPE,
                            "La IPS no tiene médicos asociados de Medicina General u Odontología", "Aceptar",
                            null, "warning", null);
                } else {
                    // This is the only place where the date and interval fields get enabled.
                    setEnabledFields(true);
                }
                break;
            default:
                // Any service id other than GET_DOCTORS_ID is handled as an error, since this
                // screen sends only the doctors request.
                openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Código de servicio inesperado, no se puede continuar", "Aceptar",
                        null, "error", null);
                break;
            }
        }
    }

    /**
     * Interface interna para almacenar las constantes de la actividad.
     * 
     */
    private interface IConstants {

        /** String para el header del intervalo. */
        String INTERVAL_PCIKER_HEADER = "Seleccione un intervalo...";

        /** Sufijo del label del intervalo. */
        String INTERVAL_SUFIX_LABEL = " Minutos";

        /** Tag del dialogo de confirmacion de la agenda. */
        String SCHEDULING_CONFIRMATION_TAG = "scheduling";

        /** Indice del intervalo standar. */
        int STANDAR_INTERVAL_INDEX = 3;

        /** String para el titulo de la actividad. */
        String ACTIVITY_TITLE = "Crear Agenda";

        /** Mensaje de confirmaci&oacute;n de la propuesta de agenda. */
        String CONFIRMATION_MESSAGE = "<p>¿Confirma la creación de la agenda?</p> " +
         	" <p><b>Médico:</b> ~~</p> <p><b>Periodo:</b> ~~ - ~~ </p> <p><b>Intervalo:</b> ~~ Min.</p>";
    }

    /**
     * Interface para las constantes usadas por la activity general.
     * 
     */
    public interface IFirstLevelCreateSchedulingConstants {

        /** Codigo de activity resultante de la confirmaci&oacute;n. */
        int SCHEDULING_CONFIRM_REQUEST_CODE = 0;

        /** Tag del doctor para las snentencias intent. */
        String DOCTOR_TAG = "Doctor";

        /** Tag de la IPS para las snentencias intent. */
        String IPS_TAG = "IPS";

        /** String del subtitulo de los progressdialogs. */
        String PROGRESS_SUBTITLE = "Cargando médicos...";

        /** String del subtitulo de los progressdialogs de creacion de propuesta. */
        String PROGRESS_SUBTITLE_SCHEDULING = "Creando la Agenda...";
    }
}
