/*
 * Issues the app's requests to its remote service as static methods that share one shape. Each
 * method checks connectivity through the controller, which must be an Activity that implements
 * IController, and reports a failure through exceptionManagment. Otherwise it runs a Proxy with a
 * URL built from string resources and a path template whose ~~ segments Utils.setURLParamters
 * fills. Each Proxy's listener relays progress and hands the raw reply to setServiceResponse with
 * a number from IConnectionManagerConstants, the only thing that tells the controller which
 * request answered. The token request reads the session user's credentials; most other requests
 * carry an Authorization header taken from ConnectionUtils when they are built.
 */
package evdedor.com.model.connection;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import evdedor.com.R;
import evdedor.com.controller.IController;
import evdedor.com.controller.exceptions.UnableConnectToServiceException;
import evdedor.com.model.GlobalObjects;
import evdedor.com.model.Utils;
import evdedor.com.model.data.Parser;
import evdedor.com.model.models.Affiliate;
import evdedor.com.model.models.AmbulatoryAppoinment;
import evdedor.com.model.models.FirstLevelAppointment;
import evdedor.com.model.models.IPS;
import evdedor.com.model.models.User;

/**
 * Clase controladora de solicitudes al servidor.
 *
 */
public class ConnectionManager {

    /**
     * Constantes locales a la clase.
     *
     *
     *
     */
    private interface IUrlsConstants {

        /*URL USUARIOS*/
        /** URL para obtener el usuario  */
        String USER = "api/v1/users/me";
        /** URL para registrar un usuario afiliado */
        String POST_REGISTER_USER = "api/v1/users/InsertUserAffiliate";
        /** URL para enviar la contraseña */
        String POST_SEND_PASSWORD = "api/v1/users/MessageInformation";
        /** URL para recuperar la contraseña */
        String POST_FORGOT_PASSWORD = "api/v1/users/ForgotPassword";
        /** URL para obtener los tipos de identificación */
        String GET_IDENTIFICATION_TYPES = "api/v1/users/GetIdentificationTypes";
        /** URL para autenticacion */
        String AUTHENTICATION = "oauth2/token";
        /** URL para obtener todas las IPS de las zonas */
        String IPS = "api/v1/OutpatientAppointment/IPSForMobile/~~/number/~~/page/~~";
        /** URL para obtener todos las Afiliados de las zonas */
        String AFFILIATE = "api/v1/OutpatientAppointment/Affiliate/~~/id/~~/tid/~~/sln/~~/fn/~~/sn/~~/page/~~";
        /** URL para obtener las citas ambulatorias */
        String AMBULATORY_APPOINTMENT = "api/v1/OutpatientAppointment/OutpatientAppointment/~~/state/~~/number/~~/ips/~~/aff/~~/page/~~";
        /** URL para obtener la info de una cita ambulatoria */
        String GET_INFO_AMBULATORY_APPOINTMENT = "api/v1/outpatientappointment/InfoDateAmbulatory/number/~~/status/~~";
        /** URL para asignar una cita ambulatoria */
        String POST_INFO_AMBULATORY_APPOINTMENT = "api/v1/outpatientappointment/AssignDateAmbulatory";
        /** URL para obtener observaciones para cancelar una cita */
        String GET_CANCEL_REASONS_APPOINTMENT = "api/v1/outpatientappointment/MedicalDateObservationTypes/code";
        /** URL para cancelar una cita ambulatoria */
        String POST_CANCEL_AMBULATORY = "api/v1/outpatientappointment/CancelDateAmbulatory";
        /** URL para obtener el detalle de una cita ambulatoria */
        String GET_DETAIL_AMBULATORY_APPOINTMENT = "api/v1/outpatientappointment/DetailDateAmbulatory/number/~~/CupCode/~~/status/~~";
        /** URL para obtener los indicadores de gestión ambulatorios */
        String AMBULATORY_DASHBOARD = "api/v1/dashboard/Outpatient";
        /** URL para obtener el reporte de tiempos de atención */
        String GET_48_HOURS_REPORTS = "api/v1/dashboard/Outpatient/AttentionTime/Page/~~";

        /* URL MODULO PRIMER NIVEL */

        /** URL para obtener los días festivos del primer nivel */
        String GET_HOLIDAYS = "api/v1/firstlevelappointment/Holidays/~~";
        /** URL para obtener las IPS de primer nivel */
        String GET_IPS_CAPITA = "api/v1/firstlevelappointment/IPSCapita/~~/number/~~/page/~~";
        /** URL para obtener la fecha del sistema */
        String GET_SYSDATE = "api/v1/firstlevelappointment/SystemTime";
        /** URL para obtener los médicos del primer nivel */
        String GET_DOCTORS = "api/v1/firstlevelappointment/Doctors/~~";
        /***
         * URL para obtener los médicos de un servicio del primer nivel de una IPS
         */
        String GET_DOCTORS_SERVICES = "api/v1/firstlevelappointment/IpsId/~~/service/~~";
        /** URL para crear una agenda de primer nivel */
        String CREATE_SCHEDULING = "api/v1/firstlevelappointment/CreateAgenda";
        /** URL para obtener los servicios de una en primer nivel */
        String SCHEDULING_SERVICES = "api/v1/firstlevelappointment/SchedulingServiceCapita/number/~~";
        /** URL para obtener las agendas de una ips */
        String SCHEDULING_IPS = "api/v1/firstlevelappointment/SchedulingIPSCapita/number/~~";
        /** URL para obtener los doctores en primer nivel */
        String SCHEDULING_DOCTORS = "api/v1/firstlevelappointment/SchedulingDoctorCapita/number/~~/service/~~";
        /** URL para obtener las diponibilidades */
        String GET_SCHEDULING = "api/v1/firstlevelappointment/SearchFirstLevel/IpsId/~~/service/~~/professional/~~/affiliate/~~";
        /** URL para obtener las diponibilidades al pasar un dia */
        String GET_DAILY_SCHEDULING = "api/v1/firstlevelappointment/SearchFirstLevel/IpsId/~~/service/~~/professional/~~/date/~~";
        /** URL para asignar una cita de primer nivel */
        String POST_FIRST_LEVEL_ASSIGNMENT = "api/v1/firstlevelappointment/AssignFirstLevel";
        /** URL para obtener las cita asignadas */
        String GET_FIRST_LEVEL_ASSIGNMENT = "api/v1/firstlevelappointment/SearchAssigned/AffiliateId/~~/IpsId/~~";
        /** URL para obtener las cita asignadas al afiliado*/
        String GET_AFF_FIRST_LEVEL_ASSIGNMENT = "api/v1/firstlevelappointment/SearchAssignedAffiliate/AffiliateId/~~";
        /** URL para obtener indicadores de gestión */
        String FIRST_LEVEL_DASHBOARD = "api/v1/dashboard/FirstLevel";
        /** URL para obtener indicadores de gestión: Cita y Cancelación */
        String GET_FIRST_LEVEL_DATE_ASSINED_REPORT = "api/v1/dashboard/FirstLevel/AssignedVSCancelled/ServiceId/~~/StartDate/~~/EndDate/~~/Page/~~";
        /** URL para cancelar la cita de primer nivel */
        String POST_CANCEL_FIRST_LEVEL = "api/v1/firstlevelappointment/CancelFirstLevel";
        /** URL para obtener los servicios de una en primer nivel por afiliado */
        String AFFILIATE_GET_IPS = "api/v1/firstlevelappointment/AffiliateId/~~/service/~~";
        /** URL para enviar notificación de citas */
        String POST_SEND_NOTIFICATIONS = "api/v1/firstlevelappointment/NotificationAffiliate";
        /** URL para asignar una cita de primer nivel */
        String POST_AFFILIATE_ASSIGNMENT = "api/v1/firstlevelappointment/AssignFirstLevelAffiliate";
        /** URL para cancelar la cita de primer nivel */
        String POST_AFFILIATE_CANCEL = "api/v1/firstlevelappointment/CancelFirstLevelAffiliate";
        /** URL para obtener el detalle de la cita de primer nivel */
        String GET_DATE_DETAIL = "api/v1/firstlevelappointment/DateDetails/LoadMedicalDateDetailId/~~";
        /** URL para obtener los días con agenda libre de un médico */
        String GET_FIRST_LEVEL_CALENDAR = "api/v1/firstlevelappointment/SearchAgendaDaysFree/DoctorId/~~/IpsId/~~";
        /** URL para obtener la disponibilidad de un día de un médico */
        String GET_FIRST_LEVEL_DAY = "api/v1/firstlevelappointment/SearchDateAllDayFree/DoctorId/~~/IpsId/~~/date/~~";
        /** URL para obtener los reportes de citas pendientes de telemedicina */
        String GET_TELEMEDICINE_PENDING_DATE_REPORTS = "api/v1/dashboard/TeleMedicina/TimesPendingTelemedicina/StartDate/~~/EndDate/~~/Page/~~";
        /** URL para obtener los reportes de citas asignadas de ambulatorios*/
        String GET_AMBULATORY_DATE_ASSINGNMENT_REPORTS = "api/v1/dashboard/Outpatient/OutpatientAssignedTime/StartDate/~~/EndDate/~~/Page/~~";
        /** URL para obtener los reportes de citas asignadas de telemedicina*/
        String GET_TELEMEDICINE_ASSIGNED_DATE_REPORTS = "api/v1/dashboard/TeleMedicina/TimesAssignedTelemedicina/StartDate/~~/EndDate/~~/Page/~~";


    }

    /**
     * Constantes locales a la clase.
     *
     *
     *
     */
    private interface IConstants {
        /** Mensaje no hay conexión a internet */
        String NOT_CONNECTION_MSG = "El dispositivo no está conectado a internet.";
        /** Usuario y contraseña */
        String USER_NAME_KEY = "username";
        /**
         * Key under which getAuthorization puts the session user's password in the token request
         * body. The value is read from GlobalObjects' session user each time that method runs,
         * never cached in this class.
         */
        String PASSWORD_KEY = "password";
        /** Tipo de garant */
        String GRANT_TYPE_KEY = "grant_type";
        /**
         * A value, not a key: it goes under GRANT_TYPE_KEY and names the OAuth 2.0 password grant.
         * It shares its text with PASSWORD_KEY, but one is a field name and the other a field
         * value, so changing either must not change the other.
         */
        String GRANT_TYPE_PASSWORD = "password";
        /** Llave cliente */
        String CLIENT_ID_KEY = "client_id";
        /** Cadenas de alcances o permisos */
        String SCOPE_KEY = "scope";
        /**
         * Scope string sent when getAuthorization is called with isAffiliate false; both names
         * travel in one comma-separated value rather than as two fields.
         */
        String SCOPE_LOCAL_KEY = "local,Android";
        /**
         * Scope string sent when isAffiliate is true, so an affiliate login produces a body whose
         * scope field reads afiliado,Android instead of local,Android.
         */
        String SCOPE_AFFILIATE_KEY = "afiliado,Android";
        /**
         * Subtitle shared by getSysdate, getHolidays and getIdentificationTypes, used both in
         * their progress updates and as the text handed to each Proxy constructor, so editing it
         * changes what all three requests show.
         */
        String SETTINGS_LOADING_PROGRESS_SUBTITLE = "Cargando configuraciones remotas...";
        /** Llave de autorización */
        String AUTHORIZATION_KEY = "Authorization";
        /** Llave de json que retorna mensajes de error */
        String MESSAGE_KEY = "message";
    }

    /**
     * Proxy estatico para solicitar datos al servidor.
     *
     */
    public static void getSysdate(final IController controller) {


        // Fetches the server's current time with no Authorization header and reports it under id
        // 0. The controller is cast to Context here and to Activity further down, so a controller
        // that is not an Activity fails with ClassCastException. With no connection only
        // exceptionManagment runs: no Proxy is built and no request leaves the device.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // The fixed no-connection text reaches the controller wrapped in
            // UnableConnectToServiceException, the same exception type that every failure path in
            // this class uses, so the controller can handle offline and bad-reply cases in one
            // place.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {

            // The anonymous listener keeps the final controller, so each callback reports to the
            // screen that started the request. The subtitle passed after the controller goes to
            // the Proxy itself, apart from the subtitles the callbacks send.
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Passes the Proxy's progress value through unchanged and keeps the same
                    // subtitle, so the text on screen does not change while the request runs.
                    controller.updateProgress(progress, IConstants.SETTINGS_LOADING_PROGRESS_SUBTITLE);
                }

                @Override
                public void onInit() {
                    // Starts at 0, and this request finishes at 50 rather than 100. getHolidays
                    // starts at 50 with the same subtitle, so when a holidays request follows this
                    // one the progress continues from where it stopped instead of going back to
                    // zero.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, IConstants.SETTINGS_LOADING_PROGRESS_SUBTITLE);
                }

                @Override
                public void onFinish(String data) {

                    try {
                        // Progress is set before the reply is handed on and inside the try, so it
                        // shows 50 even when handling the reply then throws.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_50, IConstants.SETTINGS_LOADING_PROGRESS_SUBTITLE);
                        // The raw reply text goes to the controller unparsed, with id 0. Parsing
                        // happens in the controller, and a JSONException raised there, or by the
                        // progress update, lands in the catch below.
                        controller.setServiceResponse(data, IConnectionManagerConstants.GET_SYSDATE_ID);
                    } catch (org.json.JSONException ex) {
                        // Second attempt: the body may be an error object from the server. A body
                        // of {"message":"X"} reaches the user as X, while a body that is not a
                        // JSON object, or has no message field, drops to the fixed text in the
                        // inner catch.
                        try {
                            final JSONObject errorResponse = new JSONObject(data);
                            // IKeysConstants.MESSAGE is read here while other methods read
                            // IConstants.MESSAGE_KEY; both hold the text message, so the lookup is
                            // the same field.
                            controller.exceptionManagment(new UnableConnectToServiceException(
                                    errorResponse.getString(IKeysConstants.MESSAGE)));
                        } catch (org.json.JSONException exc) {
                            // Reached when the body cannot be read as JSON or has no message
                            // field. The text equals IConnectionManagerConstants.MALFORMED_IN_JSON
                            // but is written inline.
                            controller.exceptionManagment(new UnableConnectToServiceException(
                                    "Respuesta del servidor inesperada, no se puede continuar"));
                        }
                    }
                }

                // Nothing reaches the controller on cancel, so any progress display it shows is
                // not cleared or closed from this class.
                @Override
                public void onCancel() {
                }
            }, controller, IConstants.SETTINGS_LOADING_PROGRESS_SUBTITLE);

            // Server, port and path prefix are string resources, not constants in this class; the
            // Resources object is only reached through the Activity cast, which is why the
            // controller must be an Activity.
            Resources res = ((Activity) controller).getResources();

            // An empty body with HTTP_METHOD_GET, as in every request of this class that sends no body.
            // GET_SYSDATE has no ~~ segment, so setURLParamters receives no values.
            proxy.execute(ConnectionUtils.buildUrl(res.getString(R.string.server), Utils.setURLParamters(IUrlsConstants.GET_SYSDATE),
                    res.getString(R.string.port_methods), res.getString(R.string.dir_methods)), "",
                    Proxy.IProxyConstants.HTTP_METHOD_GET);


        }
    }

    /**
     * Proxy estatico para solicitar datos al servidor.
     *
     * @param controller IController
     */
    public static void getHolidays(final IController controller, int year) {


        // Fetches the holidays of one year with no Authorization header and reports them under id
        // 1. The int is turned into text for the single ~~ segment of GET_HOLIDAYS; no range check
        // is made, so zero or a negative year is sent as given.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // Same listener shape as in getSysdate, sharing its subtitle, so both requests show
            // the same loading text.
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards Proxy progress with the shared settings subtitle.
                    controller.updateProgress(progress, IConstants.SETTINGS_LOADING_PROGRESS_SUBTITLE);
                }

                @Override
                public void onInit() {
                    // Begins at 50, not 0, the point where getSysdate's progress stops; a holidays
                    // request made on its own therefore opens half full.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_50, IConstants.SETTINGS_LOADING_PROGRESS_SUBTITLE);
                }

                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100 before the reply is handed on, so the progress reads
                        // finished even if handling then fails.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, IConstants.SETTINGS_LOADING_PROGRESS_SUBTITLE);
                        // Raw reply under id 1; reading the holiday list out of the text is left
                        // to the controller.
                        controller.setServiceResponse(data, IConnectionManagerConstants.GET_HOLIDAYS_ID);


                    } catch (org.json.JSONException ex) {

                        // Same fallback as for the system time: a server error object's message is
                        // shown when present, otherwise the fixed text.
                        try {
                            final JSONObject errorResponse = new JSONObject(data);
                            // The message key read here is IKeysConstants.MESSAGE, text message,
                            // as in getSysdate.
                            controller.exceptionManagment(new UnableConnectToServiceException(
                                    errorResponse.getString(IKeysConstants.MESSAGE)));
                        } catch (org.json.JSONException exc) {
                            // Used when the reply is neither readable by the controller nor a JSON
                            // object with a message field.
                            controller.exceptionManagment(new UnableConnectToServiceException(
                                    "Respuesta del servidor inesperada, no se puede continuar"));
                        }
                    }
                }

                @Override
                public void onCancel() {
                }
            }, controller, IConstants.SETTINGS_LOADING_PROGRESS_SUBTITLE);

            Resources res = ((Activity) controller).getResources();

            // String.valueOf(year) fills the only ~~ segment, so the path ends in Holidays/
            // followed by the year's digits; the body is empty and the header list is not passed.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            Utils.setURLParamters(
                                    IUrlsConstants.GET_HOLIDAYS, String.valueOf(year)),
                            res.getString(R.string.port_methods), res.getString(R.string.dir_methods)),
                    "", Proxy.IProxyConstants.HTTP_METHOD_GET);


        }
    }

    /**
     * Proxy estatico para solicitar datos al servidor.
     *
     * @param controller IController
     */
    public static void getIdentificationTypes(final IController controller) {


        // Loads the list of identification types with no token and no parameters, and reports it
        // under id 40.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // Listener for the identification types request; it uses the shared settings subtitle
            // from IConstants.
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    controller.updateProgress(progress, IConstants.SETTINGS_LOADING_PROGRESS_SUBTITLE);
                }

                @Override
                public void onInit() {
                    // Starts at 0 and ends at 100 below, unlike the split 0–50 and 50–100 used by
                    // the system time and holidays requests.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, IConstants.SETTINGS_LOADING_PROGRESS_SUBTITLE);
                }

                @Override
                public void onFinish(String data) {

                    try {
                        // Progress reaches 100 before the reply is handed over.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, IConstants.SETTINGS_LOADING_PROGRESS_SUBTITLE);
                        // Id 40 is the number the controller receives for this reply; the constant
                        // is named GET_IDENTIFICATIONS_TYPE.
                        controller.setServiceResponse(data, IConnectionManagerConstants.GET_IDENTIFICATIONS_TYPE);


                    } catch (org.json.JSONException ex) {
                        // Unlike getSysdate, no attempt is made here to read a server message: any
                        // JSONException while handling the reply shows only the fixed text.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));
                    }
                }

                @Override
                public void onCancel() {
                }
            }, controller, IConstants.SETTINGS_LOADING_PROGRESS_SUBTITLE);

            Resources res = ((Activity) controller).getResources();

            // The path constant goes straight to buildUrl without setURLParamters;
            // GET_IDENTIFICATION_TYPES has no ~~ segment, so nothing needs filling.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            IUrlsConstants.GET_IDENTIFICATION_TYPES,
                            res.getString(R.string.port_methods), res.getString(R.string.dir_methods)),
                    "", Proxy.IProxyConstants.HTTP_METHOD_GET);


        }
    }

    /**
     * Proxy estatico para solicitar datos al servidor.
     *
     * @param controller IController
     * @param user       Objeto que transporta los datos para el proxi
     */
    public static void postSendPassword(final IController controller, final User user)
            throws JSONException {


        // Posts a User, converted by Parser.parseUserToJson, to the MessageInformation endpoint
        // without a token, and reports under id 42. postForgotPassword and postRegisterUser use
        // the same body builder and differ only in path, subtitle and response id.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // With no connection the user is never converted, so a JSONException from the parser
            // can only surface when a connection exists.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {

            // The body is built on the calling thread before the Proxy exists; a JSONException
            // from the parser leaves this method, as its signature declares, and no request is
            // made.
            final JSONObject jsonBody = Parser.parseUserToJson(user);

            // Listener that shows Enviando contraseña... for the whole request.
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Keeps the password subtitle on each progress step.
                    controller.updateProgress(progress, "Enviando contraseña...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Enviando contraseña...");
                }

                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100 before handing the reply on.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Enviando contraseña...");
                        // Reply goes to the controller under id 42, POST_SEND_PASSWORD.
                        controller.setServiceResponse(data, IConnectionManagerConstants.POST_SEND_PASSWORD);


                    } catch (org.json.JSONException ex) {
                        // Only the fixed text is shown; a message field in the server's reply is
                        // not looked for here.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));
                    }
                }

                @Override
                public void onCancel() {
                }
            }, controller, "Enviando contraseña...");

            Resources res = ((Activity) controller).getResources();

            // HTTP_METHOD_POST goes with every JSON body sent to the methods server in this class. HTTP_METHOD_POST_ENCRYPTED is used
            // only for the token request.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            IUrlsConstants.POST_SEND_PASSWORD,
                            res.getString(R.string.port_methods), res.getString(R.string.dir_methods)),
                    jsonBody.toString(), Proxy.IProxyConstants.HTTP_METHOD_POST);


        }
    }

    /**
     * Proxy estatico para solicitar recuperación de contraseña al servidor.
     *
     * @param controller IController
     * @param user       Objeto que transporta los datos para el proxi
     */
    public static void postForgotPassword(final IController controller, final User user)
            throws JSONException {


        // Same body and flow as postSendPassword but posted to ForgotPassword. Both show the
        // subtitle Enviando contraseña..., so the controller tells the two replies apart only by
        // id 41 against 42.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline case: the controller gets the standard no-connection exception and the user
            // object is left untouched.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {

            // parseUserToJson builds the same body as for sending a password; which User fields it
            // reads is decided in Parser, not here.
            final JSONObject jsonBody = Parser.parseUserToJson(user);

            // Listener sharing the password subtitle with postSendPassword.
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Enviando contraseña...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Enviando contraseña...");
                }

                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Enviando contraseña...");
                        // Reply under id 41, POST_FORGOT_PASSWORD.
                        controller.setServiceResponse(data, IConnectionManagerConstants.POST_FORGOT_PASSWORD);


                    } catch (org.json.JSONException ex) {
                        // Fixed text for any JSONException while handling the reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));
                    }
                }

                @Override
                public void onCancel() {
                }
            }, controller, "Enviando contraseña...");

            Resources res = ((Activity) controller).getResources();

            // Only URL, body and method go to the Proxy: the Authorization key and value are not
            // passed, so this request carries no token.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            IUrlsConstants.POST_FORGOT_PASSWORD,
                            res.getString(R.string.port_methods), res.getString(R.string.dir_methods)),
                    jsonBody.toString(), Proxy.IProxyConstants.HTTP_METHOD_POST);


        }
    }

    /**
     * Proxy estatico para solicitar datos al servidor.
     *
     * @param controller IController
     * @param user       Objeto que transporta los datos para el proxi
     */
    public static void postRegisterUser(final IController controller, final User user)
            throws JSONException {


        // Registers an affiliate user from the same User-to-JSON conversion and reports under id
        // 39. The constant is named GET_REGISTER_USER although the request is a POST, so the
        // controller must match on that name.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: no conversion, no request, only the no-connection exception.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {

            // The registration body is built before the Proxy, so a parser failure stops the call
            // before any callback fires.
            final JSONObject jsonBody = Parser.parseUserToJson(user);


            // Listener that shows Registrando usuario... throughout.
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Registrando usuario...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Registrando usuario...");
                }

                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100 before the reply is handled.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Registrando usuario...");
                        // Reply under id 39.
                        controller.setServiceResponse(data, IConnectionManagerConstants.GET_REGISTER_USER);


                    } catch (org.json.JSONException ex) {
                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));
                    }
                }

                @Override
                public void onCancel() {
                }
            }, controller, "Registrando usuario...");

            Resources res = ((Activity) controller).getResources();

            // Posted to InsertUserAffiliate on the methods server, without the Authorization
            // header.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            IUrlsConstants.POST_REGISTER_USER,
                            res.getString(R.string.port_methods), res.getString(R.string.dir_methods)),
                    jsonBody.toString(), Proxy.IProxyConstants.HTTP_METHOD_POST);


        }
    }

    /**
     * Proxy estatico para solocitar autorización al servidor.
     */
    public static void getAuthorization(final IController controller, final boolean isAffiliate) {


        // Requests an OAuth 2.0 token with the password grant for the user held by GlobalObjects,
        // and reports under id 2. getUserSession must return a user before this runs: a null there
        // throws NullPointerException, which the JSONException catch below does not stop.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: the session user is not read and no body is built.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {

            // The body is a JSONObject, yet the request goes out with HTTP_METHOD_POST_ENCRYPTED;
            // how the Proxy sends it under that method is decided in Proxy.
            final JSONObject jsonBody = new JSONObject();
            try {

                // Name and password are each read from the session separately, so the session user
                // must stay set while the body is built.
                jsonBody.put(IConstants.USER_NAME_KEY, GlobalObjects.getUserSession().getName());
                // The password is copied as text into the body; nothing here clears or masks it
                // afterwards.
                jsonBody.put(IConstants.PASSWORD_KEY, GlobalObjects.getUserSession().getPassword());
                // Fixes the grant type to the password grant for both affiliate and local logins.
                jsonBody.put(IConstants.GRANT_TYPE_KEY, IConstants.GRANT_TYPE_PASSWORD);
                jsonBody.put(IConstants.CLIENT_ID_KEY, "YOUR_CLIENT_ID");
                // Picks one of the two scope strings; with isAffiliate false, for example, the
                // body's scope field reads local,Android.
                jsonBody.put(IConstants.SCOPE_KEY, (isAffiliate) ? IConstants.SCOPE_AFFILIATE_KEY : IConstants.SCOPE_LOCAL_KEY);

            } catch (JSONException ex) {
            }


            // Listener showing Autenticando el usuario... for the token request.
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Autenticando el usuario...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Autenticando el usuario...");
                }

                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100 before the reply is handled.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Autenticando el usuario...");
                        // Raw token reply under id 2. Nothing in this method stores the token;
                        // later requests read their header from
                        // ConnectionUtils.getAuthorizationHeader.
                        controller.setServiceResponse(data, IConnectionManagerConstants.GET_AUTHORIZATION_ID);


                    } catch (org.json.JSONException ex) {

                        // A rejected token request is read as a JSON error: when the body has a
                        // message field its text is shown; IServiceErrorsConstants.INVALID_GRANT
                        // is not checked here.
                        try {
                            final JSONObject errorResponse = new JSONObject(data);
                            // Reads IConstants.MESSAGE_KEY, the same text message as
                            // IKeysConstants.MESSAGE.
                            controller.exceptionManagment(new UnableConnectToServiceException(
                                    errorResponse.getString(IConstants.MESSAGE_KEY)));
                        } catch (org.json.JSONException exc) {
                            // Fixed text when the error body is not JSON or has no message field.
                            controller.exceptionManagment(new UnableConnectToServiceException(
                                    "Respuesta del servidor inesperada, no se puede continuar"));
                        }
                    }
                }

                @Override
                public void onCancel() {
                }
            }, controller, "Autenticando el usuario...");

            Resources res = ((Activity) controller).getResources();

            // This is the only request that uses port_authentication and dir_authentication, and
            // the only one with HTTP_METHOD_POST_ENCRYPTED.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server), IUrlsConstants.AUTHENTICATION,
                            res.getString(R.string.port_authentication), res.getString(R.string.dir_authentication)),
                    jsonBody.toString(), Proxy.IProxyConstants.HTTP_METHOD_POST_ENCRYPTED);


        }

    }

    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     */
    public static void getUser(final IController controller) {

        // Fetches the signed-in user's record from users/me, the only call sent to port_user and
        // dir_user, and reports under id 3. The Authorization value is whatever
        // ConnectionUtils.getAuthorizationHeader returns when this method runs, so a token must be
        // in place before calling.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: the no-connection exception and nothing else.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // Listener showing Iniciando sesión... while the user record loads.
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Iniciando sesión...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Iniciando sesión...");
                }

                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Iniciando sesión...");
                        // Reply under id 3.
                        controller.setServiceResponse(data, IConnectionManagerConstants.GET_USER_ID);


                    } catch (org.json.JSONException ex) {

                        // Error replies with a message field are shown as the server wrote them;
                        // others get the fixed text.
                        try {
                            final JSONObject errorResponse = new JSONObject(data);
                            // Reads IConstants.MESSAGE_KEY.
                            controller.exceptionManagment(new UnableConnectToServiceException(
                                    errorResponse.getString(IConstants.MESSAGE_KEY)));
                        } catch (org.json.JSONException exc) {
                            // Fixed text when the error body cannot be read.
                            controller.exceptionManagment(new UnableConnectToServiceException(
                                    "Respuesta del servidor inesperada, no se puede continuar"));
                        }
                    }
                }

                @Override
                public void onCancel() {
                }
            }, controller, "Iniciando sesión...");

            Resources res = ((Activity) controller).getResources();

            // The header key and value are the last two arguments of execute; Java evaluates them
            // now, so the token read is the one present at this call, not at send time.
            proxy.execute(ConnectionUtils.buildUrl(res.getString(R.string.server), IUrlsConstants.USER,
                    res.getString(R.string.port_user), res.getString(R.string.dir_user)),

                    "", Proxy.IProxyConstants.HTTP_METHOD_GET,
                    IConstants.AUTHORIZATION_KEY, ConnectionUtils.getAuthorizationHeader());


        }

    }


    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void getIps(final IController controller, String ipsName, String ipsID, int page) {

        // Searches IPS by name and identifier, one page at a time, and reports under id 4. The
        // three values fill the three ~~ of IPS in order: name A, id 9 and page 2 give
        // .../IPSForMobile/A/number/9/page/2.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: the search is not started.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // Listener showing Buscando IPS... during the search.
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Buscando IPS...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Buscando IPS...");
                }

                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Buscando IPS...");
                        // Reply under id 4; the first-level IPS search uses 13 instead.
                        controller.setServiceResponse(data, IConnectionManagerConstants.GET_IPS_ID);


                    } catch (org.json.JSONException ex) {

                        // Error objects from the server are shown through their message field when
                        // present.
                        try {
                            final JSONObject errorResponse = new JSONObject(data);
                            // Reads IConstants.MESSAGE_KEY.
                            controller.exceptionManagment(new UnableConnectToServiceException(
                                    errorResponse.getString(IConstants.MESSAGE_KEY)));
                        } catch (org.json.JSONException exc) {
                            // Fixed text otherwise.
                            controller.exceptionManagment(new UnableConnectToServiceException(
                                    "Respuesta del servidor inesperada, no se puede continuar"));
                        }
                    }
                }

                @Override
                public void onCancel() {
                }
            }, controller, "Buscando IPS...");

            Resources res = ((Activity) controller).getResources();

            // Name and id are handed to setURLParamters as given; an empty or null value is not
            // checked here, and what reaches the path then depends on that method.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            Utils.setURLParamters(
                                    IUrlsConstants.IPS, ipsName, ipsID, String.valueOf(page)),
                            res.getString(R.string.port_methods),
                            res.getString(R.string.dir_methods)),

                    "", Proxy.IProxyConstants.HTTP_METHOD_GET,
                    IConstants.AUTHORIZATION_KEY, ConnectionUtils.getAuthorizationHeader());


        }

    }

    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void getAffiliate(final IController controller, String LastName,
                                    String Id, String TypeId, String SecondLastName,
                                    String FirtsName, String SecondName, int page) {

        // Searches affiliates with seven path values in the order of the AFFILIATE template: last
        // name, id, id type, second last name, first name, second name, page. Reply under id 5.
        // Reordering these parameters would put names into the wrong segments with no error.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: the search is not started.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // Listener showing Buscando Afiliado during the search.
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Buscando Afiliado");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Buscando Afiliado");
                }

                @Override
                public void onFinish(String data) {

                    try {

                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Buscando Afiliado");
                        // Reply under id 5, GET_AFFILIATE_ID.
                        controller.setServiceResponse(data, IConnectionManagerConstants.GET_AFFILIATE_ID);


                    } catch (org.json.JSONException ex) {

                        // Error objects with a message field are shown as sent.
                        try {
                            final JSONObject errorResponse = new JSONObject(data);
                            // Reads IConstants.MESSAGE_KEY.
                            controller.exceptionManagment(new UnableConnectToServiceException(
                                    errorResponse.getString(IConstants.MESSAGE_KEY)));
                        } catch (org.json.JSONException exc) {
                            // Fixed text otherwise.
                            controller.exceptionManagment(new UnableConnectToServiceException(
                                    "Respuesta del servidor inesperada, no se puede continuar"));
                        }
                    }
                }


                @Override
                public void onCancel() {
                }
            }, controller, "Buscando Afiliado");

            Resources res = ((Activity) controller).getResources();

            // The page int is turned into the seventh segment, so page 1 (QUERY_FIRST_PAGE) ends
            // the path with page/1.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            Utils.setURLParamters(
                                    IUrlsConstants.AFFILIATE, LastName, Id, TypeId,
                                    SecondLastName, FirtsName, SecondName, String.valueOf(page)),
                            res.getString(R.string.port_methods), res.getString(R.string.dir_methods)),
                    "", Proxy.IProxyConstants.HTTP_METHOD_GET,
                    IConstants.AUTHORIZATION_KEY, ConnectionUtils.getAuthorizationHeader());


        }

    }


    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void getFirstLevelAffiliate(final IController controller, String LastName,
                                              String Id, String TypeId, String SecondLastName,
                                              String FirtsName, String SecondName, int page) {

        // Builds the same request as getAffiliate: same template, values and response id 5, so the
        // controller cannot tell these two callers apart from the reply, and any different
        // handling has to come from the controller's own state.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: the search is not started.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // Listener with the same Buscando Afiliado subtitle as getAffiliate.
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Buscando Afiliado");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Buscando Afiliado");
                }

                @Override
                public void onFinish(String data) {

                    try {

                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Buscando Afiliado");
                        // Reply under id 5, shared with getAffiliate.
                        controller.setServiceResponse(data, IConnectionManagerConstants.GET_AFFILIATE_ID);


                    } catch (org.json.JSONException ex) {

                        // Server message shown when the error body carries one.
                        try {
                            final JSONObject errorResponse = new JSONObject(data);
                            // Reads IConstants.MESSAGE_KEY.
                            controller.exceptionManagment(new UnableConnectToServiceException(
                                    errorResponse.getString(IConstants.MESSAGE_KEY)));
                        } catch (org.json.JSONException exc) {
                            // Fixed text otherwise.
                            controller.exceptionManagment(new UnableConnectToServiceException(
                                    "Respuesta del servidor inesperada, no se puede continuar"));
                        }
                    }
                }


                @Override
                public void onCancel() {
                }
            }, controller, "Buscando Afiliado");

            Resources res = ((Activity) controller).getResources();

            // Same AFFILIATE template and argument order as getAffiliate.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            Utils.setURLParamters(
                                    IUrlsConstants.AFFILIATE, LastName, Id, TypeId,
                                    SecondLastName, FirtsName, SecondName, String.valueOf(page)),
                            res.getString(R.string.port_methods), res.getString(R.string.dir_methods)),
                    "", Proxy.IProxyConstants.HTTP_METHOD_GET,
                    IConstants.AUTHORIZATION_KEY, ConnectionUtils.getAuthorizationHeader());


        }

    }


    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void getAmbulatoryAppointment(final IController controller, String zonalId,
                                                String state, String requestNumber,
                                                String ips, String affiliate, int page) {

        // Lists ambulatory appointments filtered by zone, state, request number, IPS and
        // affiliate, plus a page, and reports under id 6. The six values fill the six ~~ of
        // AMBULATORY_APPOINTMENT in parameter order.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: the listing is not started.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // Listener showing Buscando Citas during the search.
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Buscando Citas");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Buscando Citas");
                }

                @Override
                public void onFinish(String data) {

                    try {

                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Buscando Citas");
                        // Reply under id 6.
                        controller.setServiceResponse(data, IConnectionManagerConstants.GET_AMBULATORY_APPOINTMENT_ID);


                    } catch (org.json.JSONException ex) {

                        // Server message shown when the error body carries one; this is the last
                        // method in the class with that fallback.
                        try {
                            final JSONObject errorResponse = new JSONObject(data);
                            // Reads IConstants.MESSAGE_KEY.
                            controller.exceptionManagment(new UnableConnectToServiceException(
                                    errorResponse.getString(IConstants.MESSAGE_KEY)));
                        } catch (org.json.JSONException exc) {
                            // Fixed text otherwise.
                            controller.exceptionManagment(new UnableConnectToServiceException(
                                    "Respuesta del servidor inesperada, no se puede continuar"));
                        }
                    }
                }


                @Override
                public void onCancel() {
                }
            }, controller, "Buscando Citas");

            Resources res = ((Activity) controller).getResources();

            // zonalId goes into the first segment, which has no label before it in the template;
            // the later ones follow state, number, ips, aff and page.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            Utils.setURLParamters(
                                    IUrlsConstants.AMBULATORY_APPOINTMENT, zonalId, state,
                                    requestNumber, ips, affiliate, String.valueOf(page)),
                            res.getString(R.string.port_methods), res.getString(R.string.dir_methods)),
                    "", Proxy.IProxyConstants.HTTP_METHOD_GET,
                    IConstants.AUTHORIZATION_KEY, ConnectionUtils.getAuthorizationHeader());


        }

    }

    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void getInfoAmbulatoryAppointment(final IController controller,
                                                    String medicalDateId, String status) {

        // Loads info for one ambulatory appointment by id and status and reports under id 7.
        // getCancelInfoAmbulatoryAppointment sends the same URL, so only the id tells the
        // controller which of the two calls answered.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: nothing is requested.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // Listener showing Cargando información... while the info loads.
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Cargando información... ");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Cargando información... ");
                }

                @Override
                public void onFinish(String data) {

                    try {

                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Cargando información... ");
                        // Reply under id 7.
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.GET_INFO_AMBULATORY_APPOINTMENT_ID);


                    } catch (org.json.JSONException ex) {

                        // Only the fixed text is shown; a server message in the body is not read.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));

                    }
                }


                @Override
                public void onCancel() {
                }
            }, controller, "Cargando información... ");

            Resources res = ((Activity) controller).getResources();

            // medicalDateId fills number and status fills status, in that order.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            Utils.setURLParamters(
                                    IUrlsConstants.GET_INFO_AMBULATORY_APPOINTMENT,
                                    medicalDateId, status),
                            res.getString(R.string.port_methods), res.getString(R.string.dir_methods)),
                    "", Proxy.IProxyConstants.HTTP_METHOD_GET,
                    IConstants.AUTHORIZATION_KEY, ConnectionUtils.getAuthorizationHeader());

        }

    }

    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void getCancelInfoAmbulatoryAppointment(final IController controller,
                                                          String medicalDateId, String status) {

        // Same template and values as getInfoAmbulatoryAppointment, medicalDateId then status, but
        // reports under id 8; the two ids must stay distinct or the controller handles both
        // replies alike.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: nothing is requested.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // Listener with the same Cargando información... subtitle as the info request.
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Cargando información... ");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Cargando información... ");
                }

                @Override
                public void onFinish(String data) {

                    try {

                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Cargando información... ");
                        // Reply under id 8, which is all that separates it from the id 7 reply to
                        // the same URL.
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.GET_CANCEL_INFO_AMBULATORY_APPOINTMENT_ID);


                    } catch (org.json.JSONException ex) {

                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));

                    }
                }


                @Override
                public void onCancel() {
                }
            }, controller, "Cargando información... ");

            Resources res = ((Activity) controller).getResources();

            // GET_INFO_AMBULATORY_APPOINTMENT is reused here; the separate id 8 is what marks the
            // cancel case.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            Utils.setURLParamters(
                                    IUrlsConstants.GET_INFO_AMBULATORY_APPOINTMENT,
                                    medicalDateId, status),
                            res.getString(R.string.port_methods), res.getString(R.string.dir_methods)),
                    "", Proxy.IProxyConstants.HTTP_METHOD_GET,
                    IConstants.AUTHORIZATION_KEY, ConnectionUtils.getAuthorizationHeader());

        }

    }

    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void postAssignAmbulatoryAppointment(final IController controller, final AmbulatoryAppoinment ambulatoryAppointment)
            throws JSONException {


        // Assigns an ambulatory appointment. The body comes from
        // parseAmbulatoryAppointmentToJsonByAssignment and is sent with HTTP_METHOD_POST and the Authorization
        // header.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // With no connection the appointment is never converted, so a JSONException from the
            // parser can only escape when the device is online.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {

            // Conversion happens before the Proxy is built; which appointment fields go into the
            // assignment body is decided by the parser.
            final JSONObject jsonBody = Parser.parseAmbulatoryAppointmentToJsonByAssignment(ambulatoryAppointment);

            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress with the Asignando cita... subtitle.
                    controller.updateProgress(progress, "Asignando cita... ");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Asignando cita... ");
                }


                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Asignando cita... ");
                        // Reply under id 9, POST_INFO_AMBULATORY_APPOINTMENT_ID, matching the path
                        // constant POST_INFO_AMBULATORY_APPOINTMENT that holds the
                        // AssignDateAmbulatory URL.
                        controller.setServiceResponse(data, IConnectionManagerConstants.POST_INFO_AMBULATORY_APPOINTMENT_ID);


                    } catch (org.json.JSONException ex) {

                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));

                    }

                }

                @Override
                public void onCancel() {
                }
            }, controller, "Cargando información... ");

            Resources res = ((Activity) controller).getResources();

            // The assignment body goes out with the token header, unlike the user posts at the top
            // of the class.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server), IUrlsConstants.POST_INFO_AMBULATORY_APPOINTMENT,
                            res.getString(R.string.port_methods), res.getString(R.string.dir_methods)),

                    jsonBody.toString(), Proxy.IProxyConstants.HTTP_METHOD_POST,
                    IConstants.AUTHORIZATION_KEY, ConnectionUtils.getAuthorizationHeader());


        }

    }

    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void getCancelReasonsAppointment(final IController controller) {

        // Loads the cancellation observation types and reports under id 10. The template has no
        // ~~, so setURLParamters is called with the template alone.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: nothing is requested.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // Listener showing Cargando información... while the list loads.
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Cargando información... ");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Cargando información... ");
                }

                @Override
                public void onFinish(String data) {

                    try {

                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Cargando información... ");
                        // Reply under id 10.
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.GET_CANCEL_REASONS_APPOINTMENT_ID);


                    } catch (org.json.JSONException ex) {

                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));

                    }
                }


                @Override
                public void onCancel() {
                }
            }, controller, "Cargando información... ");

            Resources res = ((Activity) controller).getResources();

            // Sent with the token header though the path takes no values.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            Utils.setURLParamters(IUrlsConstants.GET_CANCEL_REASONS_APPOINTMENT), res.getString(R.string.port_methods), res.getString(R.string.dir_methods)),

                    "", Proxy.IProxyConstants.HTTP_METHOD_GET,
                    IConstants.AUTHORIZATION_KEY, ConnectionUtils.getAuthorizationHeader());


        }

    }

    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void postCancelAmbulatoryAppointment(final AmbulatoryAppoinment ambulatoryAppointment, final IController controller)
            throws JSONException {


        // Cancels an ambulatory appointment and reports under id 11. Unlike most methods here it
        // takes the appointment first and the controller second; the body comes from
        // parseAmbulatoryAppointmentToJsonByCancel and goes to CancelDateAmbulatory with the
        // token.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: the appointment is not converted and nothing is sent.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {

            // A parser JSONException leaves this method before the Proxy exists, so no progress
            // callback fires for that failure.
            final JSONObject jsonBody = Parser.parseAmbulatoryAppointmentToJsonByCancel(ambulatoryAppointment);
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress with the Cancelando cita... subtitle.
                    controller.updateProgress(progress, "Cancelando cita... ");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Cancelando cita... ");
                }


                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Cancelando cita... ");
                        // Reply under id 11.
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.POST_CANCEL_AMBULATORY_APPOINTMENT_ID);


                    } catch (org.json.JSONException ex) {



                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));
                    }



                }

                @Override
                public void onCancel() {
                }
            }, controller, "Cargando información... ");

            Resources res = ((Activity) controller).getResources();

            // Posted with the token header; the cancel body is the only data sent.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            IUrlsConstants.POST_CANCEL_AMBULATORY,
                            res.getString(R.string.port_methods),
                            res.getString(R.string.dir_methods)),

                    jsonBody.toString(), Proxy.IProxyConstants.HTTP_METHOD_POST,
                    IConstants.AUTHORIZATION_KEY,
                    ConnectionUtils.getAuthorizationHeader());


        }

    }

    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void getDetailAmbulatoryAppointment(final IController controller,
                                                      String medicalDateId, String cupCode,
                                                      String status) {

        // Fetches one ambulatory appointment's detail by three path values, medicalDateId, cupCode
        // and status, which fill number, CupCode and status in that order; reply under id 12.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: nothing is requested.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // Listener showing Cargando detalle de la cita... while the detail loads.
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Cargando detalle de la cita...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Cargando detalle de la cita...");
                }

                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Cargando detalle de la cita...");
                        // Reply under id 12.
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.GET_DETAIL_AMBULATORY_APPOINTMENT_ID);


                    } catch (org.json.JSONException ex) {

                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));
                    }
                }


                @Override
                public void onCancel() {
                }
            }, controller, "Buscando Citas");

            Resources res = ((Activity) controller).getResources();

            // Three values for three ~~ segments; a missing cupCode is not checked here.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            Utils.setURLParamters(
                                    IUrlsConstants.GET_DETAIL_AMBULATORY_APPOINTMENT,
                                    medicalDateId, cupCode, status),
                            res.getString(R.string.port_methods), res.getString(R.string.dir_methods)),
                    "", Proxy.IProxyConstants.HTTP_METHOD_GET,
                    IConstants.AUTHORIZATION_KEY, ConnectionUtils.getAuthorizationHeader());


        }

    }

    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void getFirstLevelIPS(final IController controller, String ipsName,
                                        String ipsID, int page) {

        // First-level counterpart of getIps: the same three values, name, id and page, but the
        // IPSCapita template and reply id 13.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: the search is not started.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // Listener showing Buscando IPS..., the same text as getIps.
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Buscando IPS...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Buscando IPS...");
                }

                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Buscando IPS...");
                        // Reply under id 13, GET_FIRS_LEVEL_IPS.
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.GET_FIRS_LEVEL_IPS);


                    } catch (org.json.JSONException ex) {

                        // Only the fixed text, unlike getIps, which also tries the server message.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));
                    }
                }


                @Override
                public void onCancel() {
                }
            }, controller, "Buscando IPS...");

            Resources res = ((Activity) controller).getResources();

            // Values fill IPSCapita, number and page in order.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            Utils.setURLParamters(
                                    IUrlsConstants.GET_IPS_CAPITA, ipsName, ipsID,
                                    String.valueOf(page)),
                            res.getString(R.string.port_methods),
                            res.getString(R.string.dir_methods)),
                    "", Proxy.IProxyConstants.HTTP_METHOD_GET,
                    IConstants.AUTHORIZATION_KEY, ConnectionUtils.getAuthorizationHeader());


        }

    }

    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void getAffiliateFirstLevelIPS(final IController controller, String affiliateId, String serviceCode) {

        // Lists IPS for an affiliate and a service code; affiliateId fills AffiliateId and
        // serviceCode fills service. Reply under id 26.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: the search is not started.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // Listener showing Buscando IPS....
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Buscando IPS...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Buscando IPS...");
                }

                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Buscando IPS...");
                        // Reply under id 26, kept apart from the staff IPS searches (4 and 13).
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.GET_AFF_FIRST_LEVEL_IPS);


                    } catch (org.json.JSONException ex) {

                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));
                    }
                }


                @Override
                public void onCancel() {
                }
            }, controller, "Buscando IPS...");

            Resources res = ((Activity) controller).getResources();

            // Two values for the two ~~ of AFFILIATE_GET_IPS, sent with the token header.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            Utils.setURLParamters(
                                    IUrlsConstants.AFFILIATE_GET_IPS, affiliateId, serviceCode),
                            res.getString(R.string.port_methods),
                            res.getString(R.string.dir_methods)),
                    "", Proxy.IProxyConstants.HTTP_METHOD_GET,
                    IConstants.AUTHORIZATION_KEY, ConnectionUtils.getAuthorizationHeader());


        }

    }

    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void getDoctors(final IController controller, String ipsID) {

        // Lists the doctors of one IPS, given by ipsID in the only ~~ segment, and reports under
        // id 14.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: nothing is requested.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // Listener showing Cargando médicos....
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Cargando médicos...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Cargando médicos...");
                }

                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Cargando médicos...");
                        // Reply under id 14, shared with getDoctorsByService.
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.GET_DOCTORS_ID);


                    } catch (org.json.JSONException ex) {

                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));
                    }
                }

                @Override
                public void onCancel() {
                }
            }, controller, "Cargando médicos...");

            Resources res = ((Activity) controller).getResources();

            // ipsID fills the single segment of GET_DOCTORS.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            Utils.setURLParamters(
                                    IUrlsConstants.GET_DOCTORS, ipsID),
                            res.getString(R.string.port_methods),
                            res.getString(R.string.dir_methods)),
                    "", Proxy.IProxyConstants.HTTP_METHOD_GET,
                    IConstants.AUTHORIZATION_KEY, ConnectionUtils.getAuthorizationHeader());


        }

    }

    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void getDoctorsByService(final IController controller, String ipsID, String serviceCode) {

        // Narrows the doctor list to one service of an IPS through a different path, but answers
        // under the same id 14 as getDoctors, so the controller treats both replies as the same
        // kind of list.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: nothing is requested.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // Listener with the same Cargando médicos... subtitle as getDoctors.
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Cargando médicos...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Cargando médicos...");
                }

                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Cargando médicos...");
                        // Reply under id 14.
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.GET_DOCTORS_ID);


                    } catch (org.json.JSONException ex) {

                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));
                    }
                }

                @Override
                public void onCancel() {
                }
            }, controller, "Cargando médicos...");

            Resources res = ((Activity) controller).getResources();

            // The URL is built into a local first; the request is the same as building it inline.
            // ipsID fills IpsId and serviceCode fills service.
            String url = ConnectionUtils.buildUrl(res.getString(R.string.server),
                    Utils.setURLParamters(
                            IUrlsConstants.GET_DOCTORS_SERVICES, ipsID, serviceCode),
                    res.getString(R.string.port_methods), res.getString(R.string.dir_methods));
            // Sent with the token header.
            proxy.execute(url,
                    "",
                    Proxy.IProxyConstants.HTTP_METHOD_GET,
                    IConstants.AUTHORIZATION_KEY, ConnectionUtils.getAuthorizationHeader());


        }

    }


    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void getDetailFirstLevelAppointment(final IController controller,
                                                      String loadMedicalDateDetailId) {

        // Loads the detail of one first-level appointment by its LoadMedicalDateDetailId, the only
        // path value, and reports under id 31.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: nothing is requested.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // Listener showing Cargando detalle de la cita..., the same text as the ambulatory
            // detail.
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Cargando detalle de la cita...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Cargando detalle de la cita...");
                }

                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Cargando detalle de la cita...");
                        // Reply under id 31, GET_DETAIL_FRIST_LEVEL_APPOINTMENT_ID, distinct from
                        // the ambulatory detail's 12.
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.GET_DETAIL_FRIST_LEVEL_APPOINTMENT_ID);


                    } catch (org.json.JSONException ex) {

                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));
                    }
                }


                @Override
                public void onCancel() {
                }
            }, controller, "Cargando detalle de la cita...");

            Resources res = ((Activity) controller).getResources();

            // The URL is built into a local before execute, as in getDoctorsByService.
            String url = ConnectionUtils.buildUrl(res.getString(R.string.server),
                    Utils.setURLParamters(
                            IUrlsConstants.GET_DATE_DETAIL, loadMedicalDateDetailId),
                    res.getString(R.string.port_methods), res.getString(R.string.dir_methods));

            proxy.execute(url, "", Proxy.IProxyConstants.HTTP_METHOD_GET,
                    IConstants.AUTHORIZATION_KEY, ConnectionUtils.getAuthorizationHeader());


        }

    }

    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void postCreateScheduling(final IController controller, String ipsID,
                                            String doctorId, Date sinceDate, Date toDate,
                                            int interval, String serviceID)
            throws JSONException {


        // Creates an agenda for a doctor at an IPS over a date range with a slot interval. All six
        // values go to Parser.parseSchedulingInfoToJson, and the reply comes back under id 15,
        // GET_CREATE_SCHEDULING_ID, though the call is a POST.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: the agenda data is not converted.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {

            // No check is made here on sinceDate, toDate or interval: an interval of 0 or an end
            // before the start reaches the parser and server as given.
            final JSONObject jsonBody = Parser.parseSchedulingInfoToJson(ipsID,
                    doctorId, sinceDate, toDate, interval, serviceID);

            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress with the Creando la Agenda... subtitle.
                    controller.updateProgress(progress, "Creando la Agenda...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Creando la Agenda...");
                }


                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Creando la Agenda...");
                        // Reply under id 15.
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.GET_CREATE_SCHEDULING_ID);


                    } catch (org.json.JSONException ex) {

                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));

                    }

                }

                @Override
                public void onCancel() {
                }
            }, controller, "Creando la Agenda...");

            Resources res = ((Activity) controller).getResources();

            // The agenda body is posted with the token to CreateAgenda.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            IUrlsConstants.CREATE_SCHEDULING,
                            res.getString(R.string.port_methods),
                            res.getString(R.string.dir_methods)),
                    jsonBody.toString(), Proxy.IProxyConstants.HTTP_METHOD_POST,
                    IConstants.AUTHORIZATION_KEY, ConnectionUtils.getAuthorizationHeader());


        }

    }

    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void getSchedulingIPS(final IController controller,
                                        String ipsIdentificationNumber) {

        // Loads the agendas of an IPS identified by its identification number and reports under id
        // 16.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: nothing is requested.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // Listener showing Cargando listas..., shared by the three scheduling list requests.
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Cargando listas...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Cargando listas...");
                }

                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Cargando listas...");
                        // Reply under id 16.
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.GET_SCHEDULING_IPS_ID);


                    } catch (org.json.JSONException ex) {

                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));
                    }
                }


                @Override
                public void onCancel() {
                }
            }, controller, "Cargando listas...");

            Resources res = ((Activity) controller).getResources();

            // The identification number fills the only ~~ of SCHEDULING_IPS.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            Utils.setURLParamters(
                                    IUrlsConstants.SCHEDULING_IPS, ipsIdentificationNumber),
                            res.getString(R.string.port_methods),
                            res.getString(R.string.dir_methods)),
                    "", Proxy.IProxyConstants.HTTP_METHOD_GET,
                    IConstants.AUTHORIZATION_KEY, ConnectionUtils.getAuthorizationHeader());


        }

    }

    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void getSchedulingServices(final IController controller,
                                             String ipsId) {

        // Loads the services an IPS offers for scheduling and reports under id 17.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: nothing is requested.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // Listener showing Cargando listas....
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Cargando listas...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Cargando listas...");
                }

                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Cargando listas...");
                        // Reply under id 17.
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.GET_SCHEDULING_SERVICES_ID);


                    } catch (org.json.JSONException ex) {

                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));

                    }
                }


                @Override
                public void onCancel() {
                }
            }, controller, "Cargando listas...");

            Resources res = ((Activity) controller).getResources();

            // ipsId fills the only ~~ of SCHEDULING_SERVICES.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            Utils.setURLParamters(
                                    IUrlsConstants.SCHEDULING_SERVICES, ipsId),
                            res.getString(R.string.port_methods),
                            res.getString(R.string.dir_methods)),
                    "", Proxy.IProxyConstants.HTTP_METHOD_GET,
                    IConstants.AUTHORIZATION_KEY, ConnectionUtils.getAuthorizationHeader());


        }

    }

    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void getSchedulingDoctors(final IController controller, String ipsId,
                                            String serviceId) {

        // Loads the doctors of an IPS for one service: ipsId fills number and serviceId fills
        // service; reply under id 18.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: nothing is requested.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // Listener showing Cargando listas....
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Cargando listas...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Cargando listas...");
                }

                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Cargando listas...");
                        // Reply under id 18, separate from the general doctor list's 14.
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.GET_SCHEDULING_DOCTORS_ID);


                    } catch (org.json.JSONException ex) {

                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));

                    }
                }


                @Override
                public void onCancel() {
                }
            }, controller, "Cargando listas...");

            Resources res = ((Activity) controller).getResources();

            // Two values for the two ~~ of SCHEDULING_DOCTORS.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            Utils.setURLParamters(IUrlsConstants.SCHEDULING_DOCTORS,
                                    ipsId, serviceId),
                            res.getString(R.string.port_methods),
                            res.getString(R.string.dir_methods)),
                    "", Proxy.IProxyConstants.HTTP_METHOD_GET,
                    IConstants.AUTHORIZATION_KEY, ConnectionUtils.getAuthorizationHeader());


        }

    }

    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void getScheduling(final IController controller,
                                     FirstLevelAppointment firstLevelAppointment) {

        // Searches free scheduling from a FirstLevelAppointment and reports under id 19. Its IPS,
        // service, doctor and affiliate must all be set: each getter chain is followed while the
        // URL is built, and a null throws NullPointerException from this method before the Proxy
        // runs.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: the appointment's fields are not read.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // Listener showing Buscando agendamiento disponible... during the search.
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Buscando agendamiento disponible...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Buscando agendamiento disponible...");
                }

                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Buscando agendamiento disponible...");
                        // Reply under id 19.
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.GET_SCHEDULING_ID);


                    } catch (org.json.JSONException ex) {

                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));
                    }
                }


                @Override
                public void onCancel() {
                }
            }, controller, "Cargando listas...");

            Resources res = ((Activity) controller).getResources();

            // The service segment falls back to the service code when its id is null: a service
            // with id null and code 890 puts 890 after service/ in the path. The affiliate id
            // fills the last segment.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            Utils.setURLParamters(IUrlsConstants.GET_SCHEDULING,
                                    firstLevelAppointment.getIps().getIpsID(),
                                    firstLevelAppointment.getService().getId() != null
                                            ? firstLevelAppointment.getService().getId() :
                                            firstLevelAppointment.getService().getCode(),
                                    firstLevelAppointment.getDoctor().getId(), firstLevelAppointment.getAffliate().getAffiliareId()),
                            res.getString(R.string.port_methods),
                            res.getString(R.string.dir_methods)),
                    "", Proxy.IProxyConstants.HTTP_METHOD_GET,
                    IConstants.AUTHORIZATION_KEY, ConnectionUtils.getAuthorizationHeader());


        }

    }

    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void getDailyScheduling(final IController controller,
                                          FirstLevelAppointment firstLevelAppointment) {

        // Like getScheduling, but the last segment is the appointment's start date formatted by
        // SERVER_OUT_DATE_NO_HOUR_FORMATTER instead of the affiliate id; reply under id 20.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: the appointment is not read.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // Listener with the same subtitle as getScheduling.
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Buscando agendamiento disponible...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Buscando agendamiento disponible...");
                }

                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Buscando agendamiento disponible...");
                        // Reply under id 20, so day searches and full searches reach the
                        // controller separately.
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.GET_DAILY_SCHEDULING_ID);


                    } catch (org.json.JSONException ex) {

                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));
                    }
                }


                @Override
                public void onCancel() {
                }
            }, controller, "Cargando listas...");

            Resources res = ((Activity) controller).getResources();

            // getStartDate must be set, and the service again falls back from id to code when the
            // id is null; the formatter's pattern, held in Parser, decides the text of the date
            // segment.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            Utils.setURLParamters(
                                    IUrlsConstants.GET_DAILY_SCHEDULING,
                                    firstLevelAppointment.getIps().getIpsID(),
                                    firstLevelAppointment.getService().getId() != null
                                            ? firstLevelAppointment.getService().getId() :
                                            firstLevelAppointment.getService().getCode(),
                                    firstLevelAppointment.getDoctor().getId(),
                                    Parser.IParserConstants.SERVER_OUT_DATE_NO_HOUR_FORMATTER
                                            .format(firstLevelAppointment.getStartDate())
                            ),
                            res.getString(R.string.port_methods),
                            res.getString(R.string.dir_methods)),
                    "", Proxy.IProxyConstants.HTTP_METHOD_GET,
                    IConstants.AUTHORIZATION_KEY, ConnectionUtils.getAuthorizationHeader());


        }

    }

    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void postAssignFirstLevel(final IController controller,
                                            FirstLevelAppointment firstLevelAppointment)
            throws JSONException {

        // Assigns a first-level appointment. postAssignFirstLevelAffiliate builds its body with
        // parseAffFirstLevelAppointmentToJson and posts to AssignFirstLevelAffiliate, under id 29
        // instead of 21.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: the appointment is not converted and nothing is sent.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {

            // parseFirstLevelAppointmentToJson decides which appointment fields go into the
            // assignment body; the conversion runs before the Proxy exists.
            final JSONObject jsonBody = Parser
                    .parseFirstLevelAppointmentToJson(firstLevelAppointment);

            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress with the Asignando Cita... subtitle.
                    controller.updateProgress(progress, "Asignando Cita...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Asignando Cita...");
                }


                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Asignando Cita...");
                        // Reply under id 21, POST_ASSIGNMENT_FIRST_LEVEL.
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.POST_ASSIGNMENT_FIRST_LEVEL);


                    } catch (org.json.JSONException ex) {

                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));

                    }

                }

                @Override
                public void onCancel() {
                }
            }, controller, "Creando la Agenda...");

            Resources res = ((Activity) controller).getResources();

            // Body posted with the token to AssignFirstLevel.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            IUrlsConstants.POST_FIRST_LEVEL_ASSIGNMENT,
                            res.getString(R.string.port_methods),
                            res.getString(R.string.dir_methods)),
                    jsonBody.toString(), Proxy.IProxyConstants.HTTP_METHOD_POST,
                    IConstants.AUTHORIZATION_KEY, ConnectionUtils.getAuthorizationHeader());


        }

    }

    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void getFirstLevelAppointments(final IController controller,
                                                 Affiliate affiliate, IPS ips) {

        // Lists the first-level appointments assigned to an affiliate at an IPS and reports under
        // id 22. Both objects must be non-null, since their ids are read while the URL is built.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: neither object is read.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // Listener showing Buscando citas asignadas....
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Buscando citas asignadas...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Buscando citas asignadas...");
                }

                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Buscando citas asignadas...");
                        // Reply under id 22.
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.GET_ASSIGNMENT_FIRST_LEVEL);


                    } catch (org.json.JSONException ex) {

                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));
                    }
                }


                @Override
                public void onCancel() {
                }
            }, controller, "Cargando listas...");

            Resources res = ((Activity) controller).getResources();

            // getAffiliareId fills AffiliateId and getIpsID fills IpsId, in that order.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            Utils.setURLParamters(IUrlsConstants.GET_FIRST_LEVEL_ASSIGNMENT,
                                    affiliate.getAffiliareId(), ips.getIpsID()),
                            res.getString(R.string.port_methods),
                            res.getString(R.string.dir_methods)),
                    "", Proxy.IProxyConstants.HTTP_METHOD_GET,
                    IConstants.AUTHORIZATION_KEY, ConnectionUtils.getAuthorizationHeader());


        }

    }

    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void getAffiliateFirstLevelAppointments(final IController controller,
                                                 String affiliateId) {

        // Lists an affiliate's assigned first-level appointments with no IPS filter, taking the id
        // as a string; reply under id 27.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: nothing is requested.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // Listener with the same subtitle as the staff search of assigned appointments.
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Buscando citas asignadas...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Buscando citas asignadas...");
                }

                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Buscando citas asignadas...");
                        // Reply under id 27, kept apart from the IPS-filtered search's 22.
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.GET_AFF_ASSIGNMENT_FIRST_LEVEL);


                    } catch (org.json.JSONException ex) {

                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));
                    }
                }


                @Override
                public void onCancel() {
                }
            }, controller, "Cargando listas...");

            Resources res = ((Activity) controller).getResources();

            // affiliateId fills the single AffiliateId segment.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            Utils.setURLParamters(IUrlsConstants.GET_AFF_FIRST_LEVEL_ASSIGNMENT,
                                    affiliateId),
                            res.getString(R.string.port_methods),
                            res.getString(R.string.dir_methods)),
                    "", Proxy.IProxyConstants.HTTP_METHOD_GET,
                    IConstants.AUTHORIZATION_KEY, ConnectionUtils.getAuthorizationHeader());


        }

    }

    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void postCancelFirstLevelAppointment(final FirstLevelAppointment firstLevelAppointment,
                                                       final IController controller)
            throws JSONException {


        // Cancels a first-level appointment, taking the appointment first and the controller
        // second; the body comes from parseFirstLevelAppointmentToJsonByCancel and the reply
        // arrives under id 23.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: the appointment is not converted.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {

            // A parser JSONException escapes before the Proxy is built, so no progress is shown
            // for it.
            final JSONObject jsonBody = Parser
                    .parseFirstLevelAppointmentToJsonByCancel(firstLevelAppointment);
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {


                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress with the Cancelando cita... subtitle.
                    controller.updateProgress(progress, "Cancelando cita... ");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Cancelando cita... ");
                }


                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Cancelando cita... ");
                        // Reply under id 23; the affiliate's own cancel uses 30.
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.POST_CANCEL_FIRST_LEVEL_APPOINTMENT_ID);


                    } catch (org.json.JSONException ex) {


                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));
                    }


                }

                @Override
                public void onCancel() {
                }
            }, controller, "Cargando información... ");

            Resources res = ((Activity) controller).getResources();

            // Body posted with the token to CancelFirstLevel.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            IUrlsConstants.POST_CANCEL_FIRST_LEVEL,
                            res.getString(R.string.port_methods),
                            res.getString(R.string.dir_methods)),

                    jsonBody.toString(), Proxy.IProxyConstants.HTTP_METHOD_POST,
                    IConstants.AUTHORIZATION_KEY,
                    ConnectionUtils.getAuthorizationHeader());


        }

    }


    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void postAmbulatoryReports(Date sinceDate, Date toDate, int page,
                                             final IController controller)
            throws JSONException {


        // Posts the ambulatory dashboard query and reports under id 24. The date range and page
        // travel in a JSON body built by Parser rather than in path segments, unlike the report
        // requests further down.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: no body is built.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // The body builder receives both dates and the page; how dates are written in it is
            // decided in Parser.
            final JSONObject jsonBody = Parser
                    .buildJsonObjectFromAmbulatoriesReportsAtributes(sinceDate, toDate, page);
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {


                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress with the Consultando indicadores de gestión... subtitle,
                    // shared by every report request below.
                    controller.updateProgress(progress, "Consultando indicadores de gestión...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Consultando indicadores de gestión...");
                }


                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Consultando indicadores de gestión...");
                        // Reply under id 24.
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.SEARCH_AMBULATORY_REPORTS_ID);


                    } catch (org.json.JSONException ex) {


                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));
                    }


                }

                @Override
                public void onCancel() {
                }
            }, controller, "Consultando indicadores de gestión...");

            Resources res = ((Activity) controller).getResources();

            // Posted with the token to the Outpatient dashboard path, which takes no path values.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            IUrlsConstants.AMBULATORY_DASHBOARD,
                            res.getString(R.string.port_methods),
                            res.getString(R.string.dir_methods)),

                    jsonBody.toString(), Proxy.IProxyConstants.HTTP_METHOD_POST,
                    IConstants.AUTHORIZATION_KEY,
                    ConnectionUtils.getAuthorizationHeader());


        }

    }

    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void get48HoursReports(int page, final IController controller) throws JSONException {


        // Fetches one page of the attention-time report; the page is the only path value, and the
        // reply arrives under id 38.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: nothing is requested.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // Listener with the report subtitle.
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {


                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Consultando indicadores de gestión...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Consultando indicadores de gestión...");
                }


                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Consultando indicadores de gestión...");
                        // Reply under id 38, GET_48_HOURS_REPORTS.
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.GET_48_HOURS_REPORTS);


                    } catch (org.json.JSONException ex) {


                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));
                    }


                }

                @Override
                public void onCancel() {
                }
            }, controller, "Consultando indicadores de gestión...");

            Resources res = ((Activity) controller).getResources();

            // page 1 fills the Page segment, giving .../AttentionTime/Page/1.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            Utils.setURLParamters(IUrlsConstants.GET_48_HOURS_REPORTS,
                                    String.valueOf(page))
                            ,
                            res.getString(R.string.port_methods),
                            res.getString(R.string.dir_methods)),

                    "", Proxy.IProxyConstants.HTTP_METHOD_GET,
                    IConstants.AUTHORIZATION_KEY,
                    ConnectionUtils.getAuthorizationHeader());


        }

    }

    //***************REPORTES****************************

    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void getAmbulatoryDateAssignedReports(Date sinceDate, Date toDate,
                                                        int page, final IController controller) throws JSONException {


        // Fetches the ambulatory assigned-date report for a date range, with both dates formatted
        // by SERVER_OUT_DATE_NO_HOUR_FORMATTER before they enter the path; reply under id 34.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: the dates are not formatted and nothing is requested.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // Listener with the report subtitle.
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {


                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Consultando indicadores de gestión...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Consultando indicadores de gestión...");
                }


                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Consultando indicadores de gestión...");
                        // Reply under id 34.
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.GET_AMBULATORY_ASSIGNED_REPORTS);


                    } catch (org.json.JSONException ex) {


                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));
                    }


                }

                @Override
                public void onCancel() {
                }
            }, controller, "Consultando indicadores de gestión...");

            Resources res = ((Activity) controller).getResources();

            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            Utils.setURLParamters(Utils.setURLParamters(
                                    IUrlsConstants.GET_AMBULATORY_DATE_ASSINGNMENT_REPORTS,
                                    Parser.IParserConstants.SERVER_OUT_DATE_NO_HOUR_FORMATTER
                                            .format(sinceDate),
                                    Parser.IParserConstants.SERVER_OUT_DATE_NO_HOUR_FORMATTER
                                            .format(toDate), String.valueOf(page)),
                                    String.valueOf(page))
                            ,
                            res.getString(R.string.port_methods),
                            res.getString(R.string.dir_methods)),
                    "", Proxy.IProxyConstants.HTTP_METHOD_GET,
                    IConstants.AUTHORIZATION_KEY,
                    ConnectionUtils.getAuthorizationHeader());


        }

    }

    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void postFirstLevelReports(Date sinceDate, Date toDate, int service, int page,
                                             final IController controller)
            throws JSONException {


        // Posts the first-level dashboard query, with dates, service and page in a JSON body from
        // Parser, and reports under id 25.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: no body is built.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // The service int goes into the body together with the dates and page.
            final JSONObject jsonBody = Parser
                    .buildJsonObjectFromFirstLevelReportsAtributes(sinceDate, toDate, service, page);
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {


                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress with the report subtitle.
                    controller.updateProgress(progress, "Consultando indicadores de gestión...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Consultando indicadores de gestión...");
                }


                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Consultando indicadores de gestión...");
                        // Reply under id 25.
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.SEARCH_FIRST_LEVEL_REPORTS_ID);


                    } catch (org.json.JSONException ex) {


                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));
                    }


                }

                @Override
                public void onCancel() {
                }
            }, controller, "Consultando indicadores de gestión...");

            Resources res = ((Activity) controller).getResources();

            // Posted with the token to the FirstLevel dashboard path.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            IUrlsConstants.FIRST_LEVEL_DASHBOARD,
                            res.getString(R.string.port_methods),
                            res.getString(R.string.dir_methods)),

                    jsonBody.toString(), Proxy.IProxyConstants.HTTP_METHOD_POST,
                    IConstants.AUTHORIZATION_KEY,
                    ConnectionUtils.getAuthorizationHeader());


        }

    }

    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void getFirstLevelAssignedDatesReport(Date sinceDate, Date toDate,
                                                        int service, int page, final IController controller)
            throws JSONException {


        // Fetches the first-level assigned versus cancelled report and reports under id 35. The
        // order of the path differs from the signature: service comes third in the parameters but
        // first in the path, followed by the two dates and the page.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: nothing is requested.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // Listener with the report subtitle.
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {


                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Consultando indicadores de gestión...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Consultando indicadores de gestión...");
                }


                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Consultando indicadores de gestión...");
                        // Reply under id 35.
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.GET_FIRST_LEVEL_ASSIGNED_REPORTS);


                    } catch (org.json.JSONException ex) {


                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));
                    }


                }

                @Override
                public void onCancel() {
                }
            }, controller, "Consultando indicadores de gestión...");

            Resources res = ((Activity) controller).getResources();

            // With service 1 and page 1, the ServiceId and Page segments both hold 1, with the two
            // formatted dates between them.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            Utils.setURLParamters(
                                    IUrlsConstants.GET_FIRST_LEVEL_DATE_ASSINED_REPORT,
                                    String.valueOf(service),
                                    Parser.IParserConstants
                                            .SERVER_OUT_DATE_NO_HOUR_FORMATTER.format(sinceDate),
                                    Parser.IParserConstants
                                            .SERVER_OUT_DATE_NO_HOUR_FORMATTER.format(toDate),
                                    String.valueOf(page)
                            ),
                            res.getString(R.string.port_methods),
                            res.getString(R.string.dir_methods)),
                    "", Proxy.IProxyConstants.HTTP_METHOD_GET,
                    IConstants.AUTHORIZATION_KEY,
                    ConnectionUtils.getAuthorizationHeader());


        }

    }

    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void postAssignFirstLevelAffiliate(final IController controller,
                                                     FirstLevelAppointment firstLevelAppointment)
            throws JSONException {

        // Builds the body from the affiliate's header-first notifications list, and posts to a
        // different URL with a different response id, so the two assignments are told apart by id.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: the appointment is not converted.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {

            // A parser failure leaves this method as the JSONException its signature declares,
            // before any request.
            final JSONObject jsonBody = Parser
                    .parseAffFirstLevelAppointmentToJson(firstLevelAppointment);

            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress with the Asignando Cita... subtitle, the same as
                    // postAssignFirstLevel.
                    controller.updateProgress(progress, "Asignando Cita...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Asignando Cita...");
                }


                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Asignando Cita...");
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.POST_ASSIGNMENT_AFFILIATE);


                    } catch (org.json.JSONException ex) {

                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));

                    }

                }

                @Override
                public void onCancel() {
                }
            }, controller, "Creando la Agenda...");

            Resources res = ((Activity) controller).getResources();

            // Posted with the token to AssignFirstLevelAffiliate.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            IUrlsConstants.POST_AFFILIATE_ASSIGNMENT,
                            res.getString(R.string.port_methods),
                            res.getString(R.string.dir_methods)),
                    jsonBody.toString(), Proxy.IProxyConstants.HTTP_METHOD_POST,
                    IConstants.AUTHORIZATION_KEY, ConnectionUtils.getAuthorizationHeader());


        }

    }

    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void postCancelFirstLevelAffiliate(final FirstLevelAppointment firstLevelAppointment,
                                                     final IController controller)
            throws JSONException {


        // Cancels a first-level appointment through the affiliate path: the body comes from
        // parseFirstLevelAppointmentToJsonByAffiliateCancel, goes to CancelFirstLevelAffiliate,
        // and the reply arrives under id 30.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: the appointment is not converted.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {

            // Conversion runs before the Proxy, so a JSONException from it reaches the caller
            // directly.
            final JSONObject jsonBody = Parser
                    .parseFirstLevelAppointmentToJsonByAffiliateCancel(firstLevelAppointment);
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {


                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress with the Cancelando cita... subtitle.
                    controller.updateProgress(progress, "Cancelando cita... ");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Cancelando cita... ");
                }


                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Cancelando cita... ");
                        // Reply under id 30, distinct from the other first-level cancel's 23.
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.POST_CANCEL_AFFILIATE);


                    } catch (org.json.JSONException ex) {


                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));
                    }


                }

                @Override
                public void onCancel() {
                }
            }, controller, "Cargando información... ");

            Resources res = ((Activity) controller).getResources();

            // Posted with the token header.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            IUrlsConstants.POST_AFFILIATE_CANCEL,
                            res.getString(R.string.port_methods),
                            res.getString(R.string.dir_methods)),

                    jsonBody.toString(), Proxy.IProxyConstants.HTTP_METHOD_POST,
                    IConstants.AUTHORIZATION_KEY,
                    ConnectionUtils.getAuthorizationHeader());


        }

    }

    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void getFirstLevelCalendarScheduling(final IController controller,
                                                       FirstLevelAppointment firstLevelAppointment) {

        // Lists the days with a free agenda for a doctor at an IPS; doctor id then IPS id fill
        // DoctorId and IpsId, and the reply arrives under id 32.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: the appointment is not read.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // Listener showing Cargando agendas... while the days load.
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Cargando agendas...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Cargando agendas...");
                }

                @Override
                public void onFinish(String data) {

                    try {
                        // At completion the subtitle switches from Cargando agendas... to the text
                        // the scheduling searches use.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Buscando agendamiento disponible...");
                        // Reply under id 32.
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.GET_SEARCH_SCHEDULING_ID);


                    } catch (org.json.JSONException ex) {

                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));
                    }
                }

                @Override
                public void onCancel() {
                }
            }, controller, "Cargando listas...");

            Resources res = ((Activity) controller).getResources();

            // Both the doctor and the IPS must be set on the appointment, or a
            // NullPointerException escapes while the URL is built.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            Utils.setURLParamters(IUrlsConstants.GET_FIRST_LEVEL_CALENDAR,
                                    firstLevelAppointment.getDoctor().getId(),
                                    firstLevelAppointment.getIps().getIpsID()),
                            res.getString(R.string.port_methods),
                            res.getString(R.string.dir_methods)),
                    "", Proxy.IProxyConstants.HTTP_METHOD_GET,
                    IConstants.AUTHORIZATION_KEY, ConnectionUtils.getAuthorizationHeader());


        }

    }


    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void getFirstLevelDailyScheduling(final IController controller,
                                                    FirstLevelAppointment firstLevelAppointment) {

        // Lists the free slots of one day for a doctor at an IPS. The appointment's start date,
        // formatted by SERVER_OUT_DATE_NO_HOUR_FORMATTER, picks the day, and the reply arrives
        // under id 33.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: the appointment is not read.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // Listener showing Buscando agendamiento disponible....
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Buscando agendamiento disponible...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Buscando agendamiento disponible...");
                }

                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Buscando agendamiento disponible...");
                        // Reply under id 33.
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.GET_SEARCH_DAILY_SCHEDULING_ID);


                    } catch (org.json.JSONException ex) {

                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));
                    }
                }

                @Override
                public void onCancel() {
                }
            }, controller, "Cargando listas...");

            Resources res = ((Activity) controller).getResources();

            // Doctor id, IPS id and the formatted start date fill the three ~~ of
            // GET_FIRST_LEVEL_DAY in order.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            Utils.setURLParamters(
                                    IUrlsConstants.GET_FIRST_LEVEL_DAY,
                                    firstLevelAppointment.getDoctor().getId(),
                                    firstLevelAppointment.getIps().getIpsID(),
                                    Parser.IParserConstants.SERVER_OUT_DATE_NO_HOUR_FORMATTER
                                            .format(firstLevelAppointment.getStartDate())
                            ),
                            res.getString(R.string.port_methods),
                            res.getString(R.string.dir_methods)),
                    "", Proxy.IProxyConstants.HTTP_METHOD_GET,
                    IConstants.AUTHORIZATION_KEY, ConnectionUtils.getAuthorizationHeader());


        }

    }

    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void postSendNotificationsLevel(final IController controller,
                                                  FirstLevelAppointment firstLevelAppointment)
            throws JSONException {

        // Sends appointment notifications for an affiliate, with a body from
        // parseFirstLevelAppointmentToJsonByAffiliateNotifications posted to
        // NotificationAffiliate; the reply arrives under id 28.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: no body is built and nothing is sent.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {

            // A parser failure leaves as JSONException before any request.
            final JSONObject jsonBody = Parser
                    .parseFirstLevelAppointmentToJsonByAffiliateNotifications(firstLevelAppointment);

            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {

                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress with the Enviando notificaciones subtitle.
                    controller.updateProgress(progress, "Enviando notificaciones");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Enviando notificaciones");
                }


                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Enviando notificaciones");
                        // Reply under id 28.
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.POST_SEND_NOTIFICATIONS);


                    } catch (org.json.JSONException ex) {

                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));

                    }

                }

                @Override
                public void onCancel() {
                }
            }, controller, "Creando la Agenda...");

            Resources res = ((Activity) controller).getResources();

            // Posted with the token header.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            IUrlsConstants.POST_SEND_NOTIFICATIONS,
                            res.getString(R.string.port_methods),
                            res.getString(R.string.dir_methods)),
                    jsonBody.toString(), Proxy.IProxyConstants.HTTP_METHOD_POST,
                    IConstants.AUTHORIZATION_KEY, ConnectionUtils.getAuthorizationHeader());


        }

    }


    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void getTelemedicalPendingDatesReports(Date sinceDate, Date toDate,
                                                         int page, final IController controller) throws JSONException {


        // Fetches the pending telemedicine report for a date range and page, with both dates
        // formatted for the path; the reply arrives under id 36.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: nothing is requested.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // Listener with the report subtitle.
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {


                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Consultando indicadores de gestión...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Consultando indicadores de gestión...");
                }


                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Consultando indicadores de gestión...");
                        // Reply under id 36.
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.GET_TELEMEDICAL_PENDING_REPORTS);


                    } catch (org.json.JSONException ex) {


                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));
                    }


                }

                @Override
                public void onCancel() {
                }
            }, controller, "Consultando indicadores de gestión...");

            Resources res = ((Activity) controller).getResources();

            // Since date, to date and page fill StartDate, EndDate and Page in order.
            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            Utils.setURLParamters(
                                    IUrlsConstants.GET_TELEMEDICINE_PENDING_DATE_REPORTS,
                                    Parser.IParserConstants.SERVER_OUT_DATE_NO_HOUR_FORMATTER
                                            .format(sinceDate),
                                    Parser.IParserConstants.SERVER_OUT_DATE_NO_HOUR_FORMATTER
                                            .format(toDate), String.valueOf(page))
                            ,
                            res.getString(R.string.port_methods),
                            res.getString(R.string.dir_methods)),
                    "", Proxy.IProxyConstants.HTTP_METHOD_GET,
                    IConstants.AUTHORIZATION_KEY,
                    ConnectionUtils.getAuthorizationHeader());


        }

    }


    /**
     * Proxy estatico para solocitar datos al servidor.
     *
     * @param controller IController
     */
    public static void getTelemedicalAssignedDatesReports(Date sinceDate, Date toDate,
                                                          int page, final IController controller) throws JSONException {


        // Same shape as the pending telemedicine report, with the assigned-dates path and reply id
        // 37.
        if (!ConnectionUtils.hasInternetConnection((Context) controller)) {

            // Offline: nothing is requested.
            controller.exceptionManagment(new UnableConnectToServiceException(
                    IConstants.NOT_CONNECTION_MSG));

        } else {


            // Listener with the report subtitle.
            final Proxy proxy = new Proxy(new Proxy.AsyncTaskListener() {


                @Override
                public void onProgressUpdate(Integer progress) {
                    // Forwards progress unchanged.
                    controller.updateProgress(progress, "Consultando indicadores de gestión...");
                }

                @Override
                public void onInit() {
                    // Starts at 0.
                    controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_0, "Consultando indicadores de gestión...");
                }


                @Override
                public void onFinish(String data) {

                    try {
                        // Completes at 100.
                        controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_100, "Consultando indicadores de gestión...");
                        // Reply under id 37.
                        controller.setServiceResponse(data,
                                IConnectionManagerConstants.GET_TELEMEDICAL_ASSIGNED_REPORTS);


                    } catch (org.json.JSONException ex) {


                        // Fixed text for an unreadable reply.
                        controller.exceptionManagment(new UnableConnectToServiceException(
                                "Respuesta del servidor inesperada, no se puede continuar"));
                    }


                }

                @Override
                public void onCancel() {
                }
            }, controller, "Consultando indicadores de gestión...");

            Resources res = ((Activity) controller).getResources();

            proxy.execute(
                    ConnectionUtils.buildUrl(res.getString(R.string.server),
                            Utils.setURLParamters(
                                    IUrlsConstants.GET_TELEMEDICINE_ASSIGNED_DATE_REPORTS,
                                    Parser.IParserConstants.SERVER_OUT_DATE_NO_HOUR_FORMATTER
                                            .format(sinceDate),
                                    Parser.IParserConstants.SERVER_OUT_DATE_NO_HOUR_FORMATTER
                                            .format(toDate), String.valueOf(page))
                            ,
                            res.getString(R.string.port_methods),
                            res.getString(R.string.dir_methods)),
                    "", Proxy.IProxyConstants.HTTP_METHOD_GET,
                    IConstants.AUTHORIZATION_KEY,
                    ConnectionUtils.getAuthorizationHeader());


        }

    }

    /**
     * Códigos de respuesta de los servicios y mensajes de error.
     *
     *
     */
    public interface IConnectionManagerConstants {
        String BAD_REQ_CODE = "Código de servicio inesperado, no se puede continuar";
        /**
         * Same text the listeners write inline for a reply they cannot read.
         */
        String MALFORMED_IN_JSON = "Respuesta del servidor inesperada, no se puede continuar";
        String MALFORMED_OUT_JSON = "No se pudo enviar la solicitud, contacte al administrador";
        String SAME_DAY_ERROR = "sameDay";
        /**
         * Reply ids. Each request method passes one of these to setServiceResponse, and the
         * controller has only this number to know which request answered. Values run from 0 to 42
         * with no gaps and no repeats, so a new request needs a new number; GET_AFFILIATE_ID and
         * GET_DOCTORS_ID are each passed by two methods.
         */
        int GET_SYSDATE_ID = 0;
        /**
         * QUERY_FIRST_PAGE also holds 1, but it is a page number, not a reply id, so the equal
         * values carry no meaning.
         */
        int GET_HOLIDAYS_ID = 1;
        /**
         * The token reply; getUser's reply follows as 3.
         */
        int GET_AUTHORIZATION_ID = 2;
        int GET_USER_ID = 3;
        int GET_IPS_ID = 4;
        int GET_AFFILIATE_ID = 5;
        int GET_AMBULATORY_APPOINTMENT_ID = 6;
        int GET_INFO_AMBULATORY_APPOINTMENT_ID = 7;
        /**
         * Kept apart from 7 although both requests use the same URL; the number is the only
         * difference the controller sees.
         */
        int GET_CANCEL_INFO_AMBULATORY_APPOINTMENT_ID = 8;
        /**
         * Reply to the AssignDateAmbulatory post, despite INFO in the name.
         */
        int POST_INFO_AMBULATORY_APPOINTMENT_ID = 9;
        int GET_CANCEL_REASONS_APPOINTMENT_ID = 10;
        int POST_CANCEL_AMBULATORY_APPOINTMENT_ID = 11;
        int GET_DETAIL_AMBULATORY_APPOINTMENT_ID = 12;
        int GET_FIRS_LEVEL_IPS = 13;
        int GET_DOCTORS_ID = 14;
        /**
         * Reply to a POST despite the GET_ prefix.
         */
        int GET_CREATE_SCHEDULING_ID = 15;
        int GET_SCHEDULING_IPS_ID = 16;
        int GET_SCHEDULING_SERVICES_ID = 17;
        int GET_SCHEDULING_DOCTORS_ID = 18;
        int GET_SCHEDULING_ID = 19;
        int GET_DAILY_SCHEDULING_ID = 20;
        /**
         * Reply to postAssignFirstLevel; postAssignFirstLevelAffiliate uses 29.
         */
        int POST_ASSIGNMENT_FIRST_LEVEL = 21;
        int GET_ASSIGNMENT_FIRST_LEVEL = 22;
        /**
         * Reply to postCancelFirstLevelAppointment; postCancelFirstLevelAffiliate uses 30.
         */
        int POST_CANCEL_FIRST_LEVEL_APPOINTMENT_ID = 23;
        int SEARCH_AMBULATORY_REPORTS_ID = 24;
        int SEARCH_FIRST_LEVEL_REPORTS_ID = 25;
        int GET_AFF_FIRST_LEVEL_IPS = 26;
        int GET_AFF_ASSIGNMENT_FIRST_LEVEL = 27;
        int POST_SEND_NOTIFICATIONS = 28;
        int POST_ASSIGNMENT_AFFILIATE = 29;
        int POST_CANCEL_AFFILIATE = 30;
        int GET_DETAIL_FRIST_LEVEL_APPOINTMENT_ID = 31;
        int GET_SEARCH_SCHEDULING_ID = 32;
        int GET_SEARCH_DAILY_SCHEDULING_ID = 33;
        int GET_AMBULATORY_ASSIGNED_REPORTS = 34;
        int GET_FIRST_LEVEL_ASSIGNED_REPORTS = 35;
        int GET_TELEMEDICAL_PENDING_REPORTS = 36;
        int GET_TELEMEDICAL_ASSIGNED_REPORTS = 37;
        int GET_48_HOURS_REPORTS = 38;
        /**
         * Reply to the POST registration despite the GET_ prefix.
         */
        int GET_REGISTER_USER = 39;
        int GET_IDENTIFICATIONS_TYPE = 40;
        int POST_FORGOT_PASSWORD = 41;
        int POST_SEND_PASSWORD = 42;
        /**
         * Page number for a first query; the page parameters here are ints, so passing this gives
         * a path ending in 1.
         */
        int QUERY_FIRST_PAGE = 1;
        String MEDICAL_SERVICE_INDEX = "1";
        String ODONTOLGY_SERVICE_INDEX = "2";
        String BD_ERROR_NAME = "BD";
    }

    /**
     * Keys de respuesta del servidor.
     *
     */
    public interface IKeysConstants {
        /** Token autorizado */
        String ACCES_TOKEN = "access_token";
        /** Tipo de token */
        String TOKEN_TYPE = "token_type";
        /** Fecha expiración token */
        String EXPIRES = "expires_in";
        /** Usuario */
        String USER = "User";
        /** Usuario */
        String USER_NAME_BODY = "username";
        /** Usuario database */
        String USER_NAME = "Login";
        /** Contraseña del usuario */
        String USER_PASSWORD = "Password";
        /** Id usuario object */
        String ID = "$id";
        /** Usuario Id */
        String USER_ID = "UserId";
        /** Nombre */
        String NAME = "Name";
        /** Nombre comercial */
        String TRADENAME = "TradeName";
        /** Fecha actual */
        String SYSDATE = "System";
        /** Datos de usuario */
        String USER_DATA = "UserData";
        /** Código */
        String CODE = "Code";
        /** Número de identificación */
        String ID_NUMBER = "IdentificationNumber";
        /** Número de identificación */
        String IDENTIFICATION_NUMBER = "IdentificationNumber";
        /** Fecha */
        String DATE = "date";
        /** Error */
        String ERROR = "error";
        /** Ok */
        String OK = "Ok";
        /** Número de fila */
        String ROW_NUM = "rownum";

        /** Mensaje */
        String MESSAGE = "message";
        /** Cuerpo */
        String BODY = "Body";
        /** Consecutivo */
        String CONSECUTIVE = "Consecutive";
        /** IPS */
        String IPS = "IPS";
        /** Fecha cita */
        String MEETING_DATE = "FechaCita";
        /** Parámetros */
        String PARAMETERS = "Parameters";
        /** Página */
        String PAGE = "Page";
        /** Intervalo */
        String INTERVAL = "Interval";
        /** Fecha inicial */
        String START_DATE = "StartDate";
        /** Fecha final */
        String END_DATE = "EndDate";
        /************** Role **************/
        String ROLE = "Role";
        /** Rol id */
        String ROLE_ID = "RoleId";
        /**
         * Regiment
         **/
        String REGIME = "Regime";
        /**
         * Regiment
         **/
        String REGIMEN = "Regimen";
        /**
         * CELLPHONE
         **/
        String CELL_PHONE = "CellPhone";
        /**
         * IDENTIFICATION TYPE
         **/
        String IDENTIFICATION_TYPE_ID = "IdentificationTypeId";
        /** Rango **/
        String RANGE = "Range";
        /** Authorization **/
        String AUTHORIZATION_DATE = "AuthorizationDate";
        /************** Offices **************/
        String OFFICE = "Office";
        /** Departamento */
        String DEPARTMENT = "Department";
        /** Zonal */
        String ZONAL = "Zonal";
        /** Id zonal */
        String ZONAL_ID = "ZonalId";
        /** Ciudad */
        String CITY = "City";
        /** Sedes del usuario */
        String USER_OFFICES = "UserOffices";
        /************** Models **************/
        /** Modelo IPS */
        String IPS_BODY = "Ips";
        /** Doctor */
        String DOCTOR_BODY = "Doctor";
        /** Servicio */
        String SERVICE_BODY = "Service";
        /** Servicio */
        String SERVICE = "Servicio";
        /** E-mail */
        String EMAIL = "email";
        /**
         * EMAIL IPS
         **/
        String MAIL_IPS = "EmailIPS";
        /** E-mail IPS */
        String EMAIL_IPS = "EmailIps";
        /** Telefono */
        String PHONE = "phone";
        /** getPhone */
        String PHONE_BODY = "Phone";
        /** Detalle */
        String DESCRIPTION = "Description";
        /**
         * E-mail Afiliado
         **/
        String AFFILIATE_EMAIL = "AffiliateEmail";
        /** Telefono Afiliado **/
        String PHONE_AFFILIATE = "PhoneAffiliate";
        /** Nombre afiliado */
        String AFFILIATE_NAME = "AffiliateName";
        /** Obtener E-mail Afiliado **/
        String EMAIL_AFFILIATE = "EmailAffiliate";
        /** Afiliado ID; */
        String AFFILIATEID = "AffiliateId";
        /** Servicio ID; */
        String SERVICE_ID = "ServiceId";
        /** Afiliado email; */
        String EMAIL_AFF = "Email";
        /** Servicio nombre; */
        String SERVICE_NAME = "ServiceName";
        /** Código del servicio; */
        String SERVICE_CODE = "Code";
        /** Id del doctor; */
        String DOCTOR_ID = "DoctorId";
        /** Nombre del doctor; */
        String DOCTOR_NAME = "DoctorName";
        /** Afiliado */
        String AFFILIATE = "Affiliate";
        /** IPS ID */
        String IPS_ID = "IpsId";
        /** IPS NAME */
        String IPS_NAME = "IpsName";
        /** IPS ADDRESS */
        String IPS_ADDRESS = "IpsAddress";
        /** Id del doctor */
        String PROFESSIONAL_ID = "ProfessionalId";

        /************** Affiliates **************/
        String FATHERLASTNAME = "FatherLastName";
        /**
         * JSON key FirstName; org.json key lookups are case-sensitive, so the exact casing must
         * match the server's field.
         */
        String FIRSTNAME = "FirstName";
        /************** Ambulatory Appointment **************/
        /** Número de solicitud */
        String REQ_NUMBER = "Solicitud";
        /** Date from */
        String DATE_FROM = "DateFrom";
        /** Date to */
        String DATE_TO = "DateTo";
        /** Fechas */
        String DATES = "Dates";
        /** Asigned */
        String ASSIGNED = "Assigned";
        /** Menu */
        String MENU = "Menu";
        /** Menu Id */
        String MENU_ID = "MenuId";
        /** Menu name */
        String MENU_NAME = "NombrePadre";
        /** PERMISOS Menu  */
        String MENU_PERMISSIONS = "PermisosPadre";
        /** MenuIdHijo */
        String MENU_ID_CHILD = "MenuIdHijo";
        /** Permisos Menu  */
        String MENU_PERMISSIONS_CHILD = "PermisosHijo";
        /** Menu NombreHijo */
        String MENU_NAME_CHILD = "NombreHijo";
        /** Menu childs */
        String MENU_CHILDS = "Hijos";
        /** Registro de usuario */
        String REGISTER_USER = "RegisterUser";
        /************** Info Ambulatory Appointment **************/
        /** Date */
        String DATE_BODY = "Date";
        /** DATE_HOUR */
        String DATE_HOUR = "DateHour";
        /** Doctor */
        String DOCTOR = "Doctor";
        /** Address */
        String ADDRESS = "Address";
        /** State */
        String STATE = "State";
        /** Date */
        String ATTENTION_DATE = "AttentionDate";
        /** Id de la cita médica ambulatoria */
        String MEDICAL_DATE_ID = "MedicalDateId";
        /** IHolidays **/
        String HOLIDAYS = "Holidays";
        /** username **/
        String USERNAME_BODY = "UserName";

        /************** REPORTING DATES MODULE KEYS **************/

        /** Resultado de los reportes **/
        String REPORTS_KEY = "ResultDashboard";

        /** Cita y Cancelación de citas de primer nivel **/
        String FIRST_LEVEL_GRAPH = "InfoDashboardFirstLevel";
        /**
         * Begins in lower case, unlike its neighbours; because org.json lookups are
         * case-sensitive, it must match the server's field exactly.
         */
        String AMBULATORY_GRAPH = "infoDashboardOutpatientDTO";
        /**
         * Key SedeDe, grouped with the report keys.
         */
        String PARENT_ID = "SedeDe";
        /**
         * Same text as REPORTS_KEY, so any of the three names reads the same ResultDashboard
         * field.
         */
        String AMBULATORY_REPORT_GRAPH = "ResultDashboard";
        /**
         * Also ResultDashboard, matching REPORTS_KEY and AMBULATORY_REPORT_GRAPH.
         */
        String FIRST_LEVEL_REPORT_GRAPH = "ResultDashboard";
        /**
         * IPS prestadora
         **/
        String IPS_PROVIDER = "IPSPrestadora";
        /**
         * Fecha de preferencia del afiliado
         **/
        String PREFERENCE_DATE = "AffiliatePreferenceDate";
        /**
         * Notificado por mensaje al celular
         **/
        String IS_NOTIFIED_PHONE = "IsNotifiedByCellPhoneMessage";
        /**
         * Notificado por e-mail
         **/
        String IS_NOTIFIED_EMAIL = "IsNotifiedByEMail";
        /*Motivo de Cancelacion*/
        String REASON = "motivo";
        /*Documento*/
        String DOC = "doc";
        /*Observación*/
        String OBSERVATION = "obser";
        /**
         * Same text as the path label in GET_DATE_DETAIL.
         */
        String LOAD_MEDICAL_DATE_DETAIL_ID = "LoadMedicalDateDetailId";
        /**
         * Upper-case CUP, a different key from the CupCode label in
         * GET_DETAIL_AMBULATORY_APPOINTMENT.
         */
        String CUP = "CUP";
        /**
         * AffiliatePhone, a different key from PHONE_AFFILIATE's PhoneAffiliate despite the same
         * two words.
         */
        String AFFILIATE_PHONE = "AffiliatePhone";
        /**
         * CancelationReason, a different key from REASON's motivo.
         */
        String CANCELATION_REASON = "CancelationReason";
        /**
         * CancelationObservation, a different key from OBSERVATION's obser.
         */
        String CANCELATION_OBSERVATION = "CancelationObservation";

    }

    /**
     * Errores de respuesta del servidor.
     *
     */
    public interface IServiceErrorsConstants {
        /**
         * The OAuth 2.0 error code for a rejected grant such as bad credentials;
         * getAuthorization's own fallback reads only the message field, not this code.
         */
        String INVALID_GRANT = "invalid_grant";
    }

}
