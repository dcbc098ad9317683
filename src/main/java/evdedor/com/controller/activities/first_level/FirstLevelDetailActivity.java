/*
 * Displays the details of one first-level appointment that arrives in the launching Intent under
 * "firstLevelAppointmentTag". onCreate sets the shared detail layout and the title, calls the base
 * onCreate, and then hands the appointment to InitFields. InitFields fills nine label/value pairs.
 * The labels come from IConstants and the values come from the appointment's service, start date,
 * affiliate and IPS. Afterwards it passes all twelve layout rows to
 * Utils.standardizeDetailsFields, and server replies go straight to the base class.
 */
package evdedor.com.controller.activities.first_level;

import android.os.Bundle;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONException;

import evdedor.com.R;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.model.Utils;
import evdedor.com.model.data.Parser;
import evdedor.com.model.models.FirstLevelAppointment;

/**
 * Clase controladora que define el comportamiento y caracteristicas de
 * la pantalla que muestra el detalle de la cita asignada
 *
 */

public class FirstLevelDetailActivity extends StandarActivityController {

    /**
     * Texts for the left-hand column of each detail row; InitFields supplies the matching values
     * from the appointment.
     */
    private interface IConstants {
        // Generic FirstLevel Detail Constants
        String ACTIVITY_TITLE = "Detalle Citas Medicas";
        // Fields labels
        String SERVICE = "Servicio";
        String DATE = "Fecha de la cita";
        String AFFILIATE_CELLPHONE = "Celular";
        String AFFILIATE_MAIL = "Correo";
        String AFFILIATE_REGIMEN = "Régimen";
        String PLACE_DATE = "Lugar de la cita";
        String IPS = "IPS";
        String TOWN_IPS = "Municipio IPS";
        String IPS_MAIL = "Correo IPS";
    }

    /**
     * The layout and activityTitle are assigned before super.onCreate runs. The Intent must carry
     * a parcelable under "firstLevelAppointmentTag": getExtras() returns null when there are no
     * extras, and a missing appointment fails on the first getter in InitFields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setting layout
        setContentView(R.layout.general_detail_activity);

        // Setting screen title
        activityTitle = IConstants.ACTIVITY_TITLE;

        super.onCreate(savedInstanceState);

        // Init fields
        InitFields((FirstLevelAppointment) getIntent().getExtras().getParcelable("firstLevelAppointmentTag"));
    }

    /**
     * Metodo encargado de llenar las referencias
     * en la pantalla y formatear los textos de presentacion
     *
     */
    private void InitFields(FirstLevelAppointment currentFirstLevelAppointment) {
        // Rows
        TableRow trDetail1 = (TableRow) findViewById(R.id.row_detail1);
        // Twelve rows are looked up, but only nine receive text. All twelve still go to
        // Utils.standardizeDetailsFields at the end, so rows 10 to 12 are included in that step.
        TableRow trDetail2 = (TableRow) findViewById(R.id.row_detail2);
        TableRow trDetail3 = (TableRow) findViewById(R.id.row_detail3);
        TableRow trDetail4 = (TableRow) findViewById(R.id.row_detail4);
        TableRow trDetail5 = (TableRow) findViewById(R.id.row_detail5);
        TableRow trDetail6 = (TableRow) findViewById(R.id.row_detail6);
        TableRow trDetail7 = (TableRow) findViewById(R.id.row_detail7);
        TableRow trDetail8 = (TableRow) findViewById(R.id.row_detail8);
        TableRow trDetail9 = (TableRow) findViewById(R.id.row_detail9);
        TableRow trDetail10 = (TableRow) findViewById(R.id.row_detail10);
        TableRow trDetail11 = (TableRow) findViewById(R.id.row_detail11);
        TableRow trDetail12 = (TableRow) findViewById(R.id.row_detail12);

        // Fields
        TextView tvService = (TextView) findViewById(R.id.tv_detail1);
        // Each label view tv_detailN pairs with tv_detailN_data below. For example, tv_detail2
        // shows "Fecha de la cita" and tv_detail2_data shows the formatted start date.
        TextView tvDataDate = (TextView) findViewById(R.id.tv_detail2);
        TextView tvAffiliateCellphone = (TextView) findViewById(R.id.tv_detail3);
        TextView tvAffiliateMail = (TextView) findViewById(R.id.tv_detail4);
        TextView tvAffiliateRegimen = (TextView) findViewById(R.id.tv_detail5);
        TextView tvDatePlace = (TextView) findViewById(R.id.tv_detail6);
        TextView tvIps = (TextView) findViewById(R.id.tv_detail7);
        TextView tvIpsTown = (TextView) findViewById(R.id.tv_detail8);
        TextView tvIpsMail = (TextView) findViewById(R.id.tv_detail9);
        // Data fields
        TextView tvServiceData = (TextView) findViewById(R.id.tv_detail1_data);
        TextView tvDateAttetionData = (TextView) findViewById(R.id.tv_detail2_data);
        TextView tvAffiliateCellphoneData = (TextView) findViewById(R.id.tv_detail3_data);
        TextView tvAffiliateMailData = (TextView) findViewById(R.id.tv_detail4_data);
        TextView tvAffiliateRegimenData = (TextView) findViewById(R.id.tv_detail5_data);
        TextView tvDatePlaceData = (TextView) findViewById(R.id.tv_detail6_data);
        TextView tvIpsData = (TextView) findViewById(R.id.tv_detail7_data);
        TextView tvIpsTownData = (TextView) findViewById(R.id.tv_detail8_data);
        TextView tvIpsMailData = (TextView) findViewById(R.id.tv_detail9_data);

        // Setting labels
        tvService.setText(IConstants.SERVICE);
        tvDataDate.setText(IConstants.DATE);
        tvAffiliateCellphone.setText(IConstants.AFFILIATE_CELLPHONE);
        tvAffiliateMail.setText(IConstants.AFFILIATE_MAIL);
        tvAffiliateRegimen.setText(IConstants.AFFILIATE_REGIMEN);
        tvDatePlace.setText(IConstants.PLACE_DATE);
        tvIps.setText(IConstants.IPS);
        tvIpsTown.setText(IConstants.TOWN_IPS);
        tvIpsMail.setText(IConstants.IPS_MAIL);
        // Setting data
        tvServiceData.setText(Utils.capitalizeString(currentFirstLevelAppointment.getService().getName()));
        // The display pattern comes from Parser's shared SHOW_DATE_FORMATTER, so date presentation
        // is changed there, not here.
        tvDateAttetionData.setText(Parser.IParserConstants.SHOW_DATE_FORMATTER.format(currentFirstLevelAppointment.getStartDate()));
        // Cellphone, email, address, IPS name and IPS email are shown exactly as received. Only
        // the service name, the regime and the town text go through Utils.capitalizeString.
        tvAffiliateCellphoneData.setText(currentFirstLevelAppointment.getAffliate().getCellPhone());
        tvAffiliateMailData.setText(currentFirstLevelAppointment.getAffliate().getEmail());
        tvAffiliateRegimenData.setText(Utils.capitalizeString(currentFirstLevelAppointment.getAffliate().getRegime()));
        // The "Lugar de la cita" row shows the IPS address; the appointment has no separate place
        // value here.
        tvDatePlaceData.setText(currentFirstLevelAppointment.getIps().getAddress());
        tvIpsData.setText(currentFirstLevelAppointment.getIps().getName());
        // The text is city, hyphen and department with no
        // spaces. For example, "cali" and "valle" become "cali-valle" before capitalizing.
        tvIpsTownData.setText(Utils.capitalizeString(currentFirstLevelAppointment.getIps().getCity()
                .concat("-")
                .concat(currentFirstLevelAppointment.getIps().getDepartment())));
        tvIpsMailData.setText(currentFirstLevelAppointment.getIps().getEmail());

        // Runs after every value is set, receiving all twelve rows in order, including the three
        // that got no text.
        Utils.standardizeDetailsFields(trDetail1, trDetail2, trDetail3, trDetail4, trDetail5,
                trDetail6, trDetail7, trDetail8, trDetail9, trDetail10, trDetail11, trDetail12);
    }

    @Override
    public void setServiceResponse(String jsonResponse, int methodId) throws JSONException {
        // The base class handles the response. This screen starts no requests of its own.
        super.setServiceResponse(jsonResponse, methodId);
    }
}
