/*
 * Shows one page of a dashboard report as a chart in a WebView. onCreate reads the date range,
 * report group, service and title from the launching intent, then refreshReport asks
 * ConnectionManager for the current page of the report chosen by the group. setServiceResponse
 * handles the reply: it stores the page count, rejects an empty result and hands the JSON array to
 * initGraph. initGraph loads the HTML asset for the group and, once that page finishes, passes the
 * escaped data in through a javascript: URL. The arrow handlers move currentPage between 1 and
 * maxPage, fetch that page again and swap the arrow drawables.
 */
package evdedor.com.controller.activities.reports;

import android.annotation.SuppressLint;
import android.net.ParseException;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import evdedor.com.R;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.model.Utils;
import evdedor.com.model.connection.ConnectionManager;
import evdedor.com.view.SVDialog;

public class ReportsActivity  extends StandarActivityController{

	//ATRIBUTOS Y CONSTANTES

	private interface IConstants {

		//CONSTANTES
		int FIRST_PAGE_INDEX = 1;

		//ATRIBUTOS
		String TAG_JSON_PAGE = "Page";

	} 
	public interface IReportsConstants {

		//ATRIBUTOS
		String SINCE_DATE_TAG = "sinceDate";
		String TO_DATE_TAG = "toDate";
		String SERVICE_TAG = "serviceDate";
		String SERVICE_NAME_TAG = "serviceName";
		String REPORT_DATA = "reportData";
		/**
		 * The "~~" placeholder is replaced in initGraph by the escaped report JSON, so the data
		 * sits inside a single-quoted JavaScript string.
		 */
		String JAVASCRIPT_LOAD_URL = "javascript:disableSection('~~');";

		//CONSTANTES
		int AMBULATORY_TAG = 0; 
		int FIRST_LEVEL_TAG = 1;

		String REPORTS_48_HOURS_TITLE = "Citas Pendientes";
		String AMBULATORY_ASSIGNED_TITLE = "Citas Asignadas Vs Tiempos de Atención";
		String FIRST_LEVEL_ASSIGNED_TITLE = "Citas Asignadas Vs Canceladas en ~~";
		String TELEMEDICINE_ASSIGNED_TITLE = "Citas Asignadas Vs Tiempos de Atención";
		String TELEMEDICINE_PENDING_TITLE = "Citas Pendientes Vs Tiempos de Asignación";

		//RUTAS DE LOS REPORTES
		String HTML_TELEMEDICINE_REPORT_FILE = "file:///android_asset/report/telemedicinePendingReport.html";		
		String HTML_TELEMEDICINE_ASSIGN_REPORT_FILE = "file:///android_asset/report/telemedicineAssignReport.html";	
		String HTML_REPORTP_FILE = "file:///android_asset/report/ambulatoryReport.html";		
		String HTML_REPOR_ASSIGNED_FILE = "file:///android_asset/report/ambulatoryAssignedReport.html";
		String HTML_FLA_CANCELED_REPORT_FILE = "file:///android_asset/report/firstLevelCanceledReport.html";
		String HTML_FLA_REPORT_FILE = "file:///android_asset/report/firstLevelAssignedReport.html";
		String HTML_AMBULATORY48_REPORT_FILE = "file:///android_asset/report/pending48Report.html";		
		String SENDING_SUBTITLE = "Consultando indicadores de gestión...";

	} 

	//ATRIBUTOS PRIVADOS
	private Button prevButton;
	private Button nextButton;
	private WebView webView;
	/**
	 * Epoch milliseconds taken from the intent; each request wraps them in new Date objects.
	 */
	private long sinceDate;
	private long toDate;
	/**
	 * Chooses both the request sent in refreshReport and the HTML asset loaded in initGraph; the
	 * two if-chains must stay in step.
	 */
	private int groupContextMenu;
	/**
	 * Only the first-level requests send this; when the extra is absent, Bundle.getInt yields 0.
	 */
	private int service;
	private TextView tvTittle;
	/**
	 * Page count from the "Page" field of the latest response; onNextClick uses it as the upper
	 * bound.
	 */
	private int maxPage;
	private int currentPage;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.standar_report);

		activityTitle = "Dashboard";
		// Both start at 1, so onNextClick does nothing until a response raises maxPage.
		currentPage = IConstants.FIRST_PAGE_INDEX;
		maxPage = IConstants.FIRST_PAGE_INDEX;

		//SE INICIALIZAN LOS CAMPOS VISUALES
		Bundle extras = getIntent().getExtras();
		sinceDate  = extras.getLong(IReportsConstants.SINCE_DATE_TAG);
		toDate = extras.getLong(IReportsConstants.TO_DATE_TAG);
		// These literal keys must match the ones the search activities put in the intent.
		groupContextMenu = extras.getInt("reports");
		service = extras.getInt(IReportsConstants.SERVICE_TAG);
		String title = extras.getString("dashboard_title");
		initfields(title);
		
		//SE HACE LA LLAMADA AL SERVICIO
		refreshReport();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initfields(String title) {

		prevButton = (Button) findViewById(R.id.bt_prev);
		nextButton = (Button) findViewById(R.id.bt_next);
		webView = (WebView) findViewById(R.id.webView);
		tvTittle = (TextView) findViewById(R.id.tv_report_title);
		// Needed for the javascript: URL in initGraph to run.
		webView.getSettings().setJavaScriptEnabled(true);
		tvTittle.setText(title);

	}
	private void initGraph(final String reportData) {

		// A new client is set for every response, and the asset is reloaded each time. Waiting for
		// onPageFinished means the page's script is loaded before disableSection is called.
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				view.loadUrl(IReportsConstants.JAVASCRIPT_LOAD_URL.replace("~~", escapeJavaScriptString(reportData)));
			}
		});

		// A group matching no branch loads no page, so no data is ever injected.
		if (groupContextMenu == IReportsConstants.AMBULATORY_TAG){ 
			webView.loadUrl(IReportsConstants.HTML_REPORTP_FILE);
		} else if (groupContextMenu == IReportsConstants.FIRST_LEVEL_TAG){ 
			webView.loadUrl(IReportsConstants.HTML_FLA_REPORT_FILE);
		}else if (groupContextMenu == IActivitiesConstants.AMBULATORY_ASSIGNED_DATE_CONTEXT){ //assign ambulatory reports
			webView.loadUrl(IReportsConstants.HTML_REPOR_ASSIGNED_FILE);
		}
		else if (groupContextMenu == IActivitiesConstants.TELEMEDICAL_ASSIGNED_DATE_REPORT_CONTEXT){ //assign telemedicine reports
			webView.loadUrl(IReportsConstants.HTML_TELEMEDICINE_ASSIGN_REPORT_FILE);
		}else if (groupContextMenu == IActivitiesConstants.TELEMEDICAL_PENDING_DATE_REPORT_CONTEXT){ //pending telemedicine reports
			webView.loadUrl(IReportsConstants.HTML_TELEMEDICINE_REPORT_FILE);
		} else if (groupContextMenu == IActivitiesConstants.REPORTS_48_HOURS_CONTEX){ //AMBULATORY 48 HOURS REPORT
			webView.loadUrl(IReportsConstants.HTML_AMBULATORY48_REPORT_FILE);
		}
		else if (groupContextMenu == IActivitiesConstants.FIRST_LEVEL_ASSIGNED_DATE_CONTEXT){ //FIRST LEVEL CANCELED REPORT
			webView.loadUrl(IReportsConstants.HTML_FLA_CANCELED_REPORT_FILE);
		}


	}


	private static String escapeJavaScriptString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			if (ch == '\'' || ch == '"' || ch == '\\' || ch == '%' || ch == '<' || ch == '>'
					|| ch < 0x20 || ch == 0x2028 || ch == 0x2029) {
				sb.append(String.format(Locale.US, "\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Each branch requests the current page for the chosen group. A JSONException opens an error
	 * dialog tagged "error", and dismissing it finishes the activity.
	 */
	private void refreshReport() {
		// Indicadores	
		try {
			//ambulatory dates
			if (groupContextMenu == IReportsConstants.AMBULATORY_TAG)
				ConnectionManager.postAmbulatoryReports(new Date(sinceDate), new Date(toDate),currentPage, ReportsActivity.this);
			else if (groupContextMenu == IReportsConstants.FIRST_LEVEL_TAG)
				ConnectionManager.postFirstLevelReports(new Date(sinceDate), new Date(toDate), service,currentPage, ReportsActivity.this);
			else if (groupContextMenu == IActivitiesConstants.AMBULATORY_ASSIGNED_DATE_CONTEXT){ //assigment dates to ambulatory reports
				ConnectionManager.getAmbulatoryDateAssignedReports(new Date(sinceDate), new Date(toDate),currentPage, ReportsActivity.this);
			} else if (groupContextMenu == IActivitiesConstants.FIRST_LEVEL_ASSIGNED_DATE_CONTEXT){ //assigment dates to first level reports
				ConnectionManager.getFirstLevelAssignedDatesReport(new Date(sinceDate), new Date(toDate), service, currentPage, ReportsActivity.this);
			}else if (groupContextMenu == IActivitiesConstants.TELEMEDICAL_PENDING_DATE_REPORT_CONTEXT){ //pending telemedicine reports
				ConnectionManager.getTelemedicalPendingDatesReports(new Date(sinceDate), new Date(toDate), currentPage, ReportsActivity.this);
			}else if (groupContextMenu == IActivitiesConstants.TELEMEDICAL_ASSIGNED_DATE_REPORT_CONTEXT){ //assigned telemedicine reports
				ConnectionManager.getTelemedicalAssignedDatesReports(new Date(sinceDate), new Date(toDate), currentPage, ReportsActivity.this);
			}
			else if (groupContextMenu == IActivitiesConstants.REPORTS_48_HOURS_CONTEX){ //ambulatory 48 hours reports
				// This report sends only the page, not the date range.
				ConnectionManager.get48HoursReports(currentPage,ReportsActivity.this);
			}
		} catch (JSONException e) {
			openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Respuesta del servidor inesperada, no se puede continuar", "Aceptar", null, "error",null); 
		}
	}

	/**
	 * Al hacer click en la flecha
	 * retrocede una página del reporte
	 * @param v
	 */
	public void onPrevClick(View v) {
		// The guard keeps currentPage at 1 or more.
		if(currentPage !=IConstants.FIRST_PAGE_INDEX){
			currentPage--;
			refreshReport();
			if(currentPage == IConstants.FIRST_PAGE_INDEX){
				// v is the prev button itself; it is shown greyed at the first page.
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_back_disable));
			}
			// Leaving the last page re-enables next. For example, with maxPage 3, going from page
			// 3 to page 2 matches maxPage - 1.
			if(currentPage == (maxPage -1))
			{
				nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_next));
			}
		}
	}

	/**
	 * Al hacer click en la flecha
	 * avanza una página del reporte
	 * @param v
	 */
	public void onNextClick(View v) {
		// The guard keeps currentPage at or below the page count from the latest response.
		if(currentPage != maxPage){
			currentPage++;
			refreshReport();
			if(currentPage == maxPage){
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_next_disable));	
			}if(currentPage == 2) {
				prevButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_back));
			}

		}
	}

	private boolean validateResponse(JSONObject jsonDashboard) throws JSONException {

		// A page count of 0 means the query found nothing. getInt throws JSONException if "Page"
		// is missing.
		if(jsonDashboard.getInt(IConstants.TAG_JSON_PAGE) == 0){
			return false;
		}		
		return true;
	}

	@Override
	public void setServiceResponse(String response, int idMethod) throws JSONException, ParseException{
		JSONObject jsonResponse = new JSONObject(response);
		// Stored before the base handling and the empty check, so it is updated even when the
		// response is later rejected.
		maxPage = jsonResponse.getInt(IConstants.TAG_JSON_PAGE);
		
		// With a single page there is nowhere to go, so the next arrow is shown disabled.
		if(maxPage ==1)
			nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_next_disable));

		// If the base handling leaves a dialog showing, the check below stops here without
		// drawing.
		super.setServiceResponse(response, idMethod);

		//SI HAY UN DIALOGO ABIERTO, NO SE CONTINUA EL PROCESAMIENTO
		if (mainSVDialog != null && mainSVDialog.isShowing())
			return;

		//SE PROCESA LA RESPUESTA		
		//UNA VEZ PROCESADA LA RESPUESTA, SE OBTIENE EL ARREGLO QUE CONTIENE LOS DASHBOARD'S
		if (!validateResponse(jsonResponse)) {
			// The "info" tag makes onPositiveButtonDialogClick finish the activity when this
			// dialog is accepted.
			openDialog(SVDialog.IDialogConstants.INFO_TYPE, "No hay resultados para la consulta", "Aceptar", null, "info",null);
			return;
		}


		// idMethod picks the array key: the ambulatory and first-level searches have their own
		// keys, and every other case uses "ResultDashboard". An unknown id draws nothing.
		switch (idMethod) {

		case ConnectionManager.IConnectionManagerConstants.SEARCH_AMBULATORY_REPORTS_ID:
			initGraph(jsonResponse.getJSONArray("infoDashboardOutpatientDTO").toString());		
			break;	
		case ConnectionManager.IConnectionManagerConstants.SEARCH_FIRST_LEVEL_REPORTS_ID:
			initGraph(jsonResponse.getJSONArray("InfoDashboardFirstLevel").toString());		
			break;
		case ConnectionManager.IConnectionManagerConstants.GET_AMBULATORY_ASSIGNED_REPORTS:
			initGraph(jsonResponse.getJSONArray("ResultDashboard").toString());		
			break;
		case ConnectionManager.IConnectionManagerConstants.GET_FIRST_LEVEL_ASSIGNED_REPORTS:
			initGraph(jsonResponse.getJSONArray("ResultDashboard").toString());		
			break;
		case ConnectionManager.IConnectionManagerConstants.GET_TELEMEDICAL_PENDING_REPORTS:
			initGraph(jsonResponse.getJSONArray("ResultDashboard").toString());		
			break;
		case ConnectionManager.IConnectionManagerConstants.GET_TELEMEDICAL_ASSIGNED_REPORTS:
			initGraph(jsonResponse.getJSONArray("ResultDashboard").toString());		
			break;
		case ConnectionManager.IConnectionManagerConstants.GET_48_HOURS_REPORTS:
			initGraph(jsonResponse.getJSONArray("ResultDashboard").toString());		
			break;
		default:
			break;

		}
	}

	@Override
	public void onPositiveButtonDialogClick(View buttonView) {
		// Accepting an "info" or "error" dialog ends the report with RESULT_CANCELED. The search
		// screens rebuild their form whenever request 0 returns.
		if (buttonView.getTag() != null && (buttonView.getTag().equals("info") || buttonView.getTag().equals("error"))) {
			setResult(RESULT_CANCELED);
			finish();
		}		
		super.onPositiveButtonDialogClick(buttonView);
	}
}
