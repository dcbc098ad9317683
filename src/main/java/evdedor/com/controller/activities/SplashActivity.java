package evdedor.com.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;

import evdedor.com.R;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.controller.alarms.AlarmManagerBroadcastReceiver;
import evdedor.com.model.GlobalObjects;
import evdedor.com.model.Utils;
import evdedor.com.model.connection.ConnectionManager;
import evdedor.com.model.data.Parser;
import evdedor.com.view.SVDialog;

/**
 * NAME
 *      SplashActivity
 * FUNCTION
 *      first screen of the application: requests the server date, loads the holidays of the current year,
 *      starts the alarm service and then launches the LoginActivity.
 *
 */
public class SplashActivity extends StandarActivityController {

    private AlarmManagerBroadcastReceiver alarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        // Asks the server for its date. The answer comes back through setServiceResponse, and that
        // handler is what opens the login screen.
        ConnectionManager.getSysdate(this);
        // The alarm is set while the date request is still pending, so setting it never depends on
        // the server's answer.
        initAlarmsService();
    }
    
    /**
     * NAME
     *      navigateToLoginActivity
     * FUNCITON
     *      intent launches the login activity and closes this one
     */
    public void navigateToLoginActivity() {
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        finish();
    }

    /* ---------------------------------------------------------------------------------------- */
    /* ------------------------------- CLASS IMPLEMENTATION ------------------------------------*/
    /* ---------------------------------------------------------------------------------------- */


    /**
     * NAME
     *      onPositiveButtonDialogClick
     * FUNCTION
     *      Closes the application when the dialog is accepted.
     */
    @Override
    public void onPositiveButtonDialogClick(View view) {
        // System.exit ends the whole process, not only this activity, so accepting any dialog on
        // this screen closes the application.
        finish();
        System.exit(0);
        super.onPositiveButtonDialogClick(view);
    }

    /**
     * NAME
     *      initAlarmsService
     * FUNCTION
     *      creates the alarm broadcast receiver and sets its alarm.
     */
    private void initAlarmsService() {
        alarm = new AlarmManagerBroadcastReceiver();
        alarm.SetAlarm(this);
    }

    /**
     * NAME
     *      setServiceResponse
     * ORIGIN DATA
     *      responseData: response returned by the service
     *      callingMethod: id of the service that answered
     * FUNCTION
     *      Stores the server date and the holidays list, then launches the loginActivity.
     *      Responses are ignored while the main dialog is showing.
     * @throws JSONException
     */
    @Override
    public void setServiceResponse(String responseData, int callingMethod) throws JSONException {
        // While a dialog is open, answers are dropped so that the screen does not move to login
        // underneath it.
        if(mainSVDialog == null || !mainSVDialog.isShowing()) {
            switch (callingMethod){

                case ConnectionManager.IConnectionManagerConstants.GET_SYSDATE_ID:
                    try{
                        //sets the sysdate
                        GlobalObjects.setServerSysdate(Parser.IParserConstants.SERVER_OUT_DATE_FORMATTER.parse(responseData).getTime());

                        // getYear() counts from 1900, so adding 1900 gives the full calendar year
                        // used to pick the holidays.
                        JSONArray holidays = loadHolidaysToYear(Utils.getSysdate().getYear() + Utils.IGlobalConstants.BASE_YEAR);
                        // With no holiday list, this screen stays open and login is not opened
                        // from here.
                        if (holidays != null) {
                            GlobalObjects.setHolidaysList(holidays);
                            navigateToLoginActivity();
                        }
                    }
                    catch (ParseException e){
                        openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Fecha del servidor inválida. No se puede continuar", "Aceptar", null, "error", null);
                    }
                    break;

                case ConnectionManager.IConnectionManagerConstants.GET_HOLIDAYS_ID:
                    // GET_HOLIDAYS_ID gets the base handling and then goes to login whatever its
                    // content.
                    super.setServiceResponse(responseData, callingMethod);
                    navigateToLoginActivity();
                    break;
            }

        }
    }
}
