package evdedor.com.controller.activities.transversals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import evdedor.com.R;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.model.connection.ConnectionManager;
import evdedor.com.model.data.Parser;
import evdedor.com.model.models.IPS;
import evdedor.com.view.SVDialog;
import evdedor.com.view.SVListAdapter;

/**
 * Shows the IPS list passed in the extras and loads more pages as the user scrolls. Tapping an
 * item returns it with RESULT_OK. An empty list shows a warning, and its positive button returns
 * RESULT_CANCELED.
 */
public class IPSResultQueryActivity extends StandarActivityController {

	//UI elements
	private ListView list;
	private TextView tvTitleQuery;
	private TextView tvHeader1;
	private TextView tvHeader2;
	private TextView tvHeader3;

	//List elements
	private SVListAdapter ipsAdapter;
	/**
	 * Index 0 holds the name header and index 1 the id-number header, and either may be null. The
	 * same values are sent as query arguments when later pages are requested.
	 */
	private ArrayList<String> ipsHeaders;

	//Control for scroll updating
	private int currentPage;
	/**
	 * Set once a page comes back empty. After that, scrolling no longer requests pages.
	 */
	private boolean hasAllResults;

	//Constants
	private interface IConstants{
		public static final String ACTIVITY_TITLE = "Consulta de IPS";
		public static final int NAME_HEADER_INDEX = 0;
		public static final int ID_NUM_HEADER_INDEX = 1;
	}

	public interface IIPSResultConstants{
		public static final String EXTRA_IPS_LIST = "ipsList";
		public static final String PROGRESS_SUBTITLE = "Cargando...";
	}

	//List elements for items
	private ArrayList<IPS> ipsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_result_query_activity);
		activityTitle = IConstants.ACTIVITY_TITLE;
		
		initFields();

		ipsList = null;

		//Getting extras from calling intent
		Bundle extras = getIntent().getExtras();
		ipsHeaders = extras.getStringArrayList("ips_headers");
		ipsList = extras.getParcelableArrayList("ipsList");
		// With no results, initList and initHeaders are skipped, so there is no adapter or scroll
		// paging. The dialog's positive button cancels the activity.
		if(ipsList.isEmpty()){
			openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "No hay resultados para la consulta", "Aceptar", null, "warning", null);
		}
		else{
			initList();
	
			//This list will have in the first two positions the headers for the search
			//Idealy will have a length of two but there are situations where one of this
			//Is null, becuase of this I will handle the headers in other way
			initHeaders(ipsHeaders);
		}


	}

	/**
	 * Inits all form fields.
	 */
	private void initFields() {
		list = (ListView) findViewById(R.id.result_queries_list);
		tvTitleQuery = (TextView) findViewById(R.id.tv_title_query);
		tvHeader1 = (TextView) findViewById(R.id.tv_header1);
		tvHeader2 = (TextView) findViewById(R.id.tv_header2);
		tvHeader3 = (TextView) findViewById(R.id.tv_header3);
		
		currentPage = ConnectionManager.IConnectionManagerConstants.QUERY_FIRST_PAGE;
		hasAllResults = false;

		tvTitleQuery.setText(getResources().getString(R.string.ips_title));
		tvHeader1.setText(" ");
		tvHeader2.setText(" ");
		tvHeader3.setText(" ");

		// Posted so it runs after layout: getHeight is measured by then, and onCreate has already
		// set ipsHeaders. If ipsHeaders were read directly in initFields, it would still be null.
		list.post(new Runnable()
		{
		    @Override
		    public void run()
		    {
		    	int countHeadersNull = 0;
		    	for(String header: ipsHeaders){
		    		if(header == null)
		    			countHeadersNull++;
		    	}
		    	//Adapting the screen
		    	int move = countHeadersNull*tvHeader2.getHeight();
		    	RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams)list.getLayoutParams();
		    	listParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    	list.setTranslationY(-1*move);
		        list.setLayoutParams(listParams);
		    }
		});
	}


	@Override
	public void onPositiveButtonDialogClick(View view){
    	setResult(RESULT_CANCELED);
    	finish();
	}
	
	/**
	 * Inits the list.
	 */
	private void initList() {
		ipsAdapter = new SVListAdapter(IPSResultQueryActivity.this, R.layout.standar_cell_layout, ipsList) {
			@Override
			public void onEntry(Object entry, View convertView) {
				if(entry != null)
				{
					TextView title = (TextView) convertView.findViewById(R.id.cell_title);
					title.setText(((IPS)entry).getName());

					TextView subTitle = (TextView) convertView.findViewById(R.id.cell_subtitle);
					subTitle.setText(String.valueOf(((IPS) entry).getId()));
					
					TextView detail = (TextView) convertView.findViewById(R.id.cell_detail);
					detail.setText(((IPS) entry).getDepartment().concat("-").concat(((IPS) entry).getCity()));

					TextView subDetail = (TextView) convertView.findViewById(R.id.cell_subdetail);
					subDetail.setText(((IPS) entry).getAddress());

					formatCellTextViews(title, subTitle, detail, subDetail);
				}
			}
		};
		list.setAdapter(ipsAdapter);

		//Set the event listener for items click in the list
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The key is named "ipsList", but it carries the single selected IPS.
				data.putExtra(IIPSResultConstants.EXTRA_IPS_LIST, (IPS) parent.getItemAtPosition(position));
				setResult(RESULT_OK,data);
				finish();
			}
		});

		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				//Updating the list
				if(!hasAllResults && (firstVisibleItem+visibleItemCount) == (currentPage*IActivitiesConstants.MAX_ROWS_PER_PAGE)){//When the user reach the last element of the list
					if(getIntent().getIntExtra(IActivitiesConstants.CONTEXT_GROUP_CODE_TAG, 0) == 2)
						ConnectionManager.getFirstLevelIPS(IPSResultQueryActivity.this, ipsHeaders.get(IConstants.NAME_HEADER_INDEX),
								ipsHeaders.get(IConstants.ID_NUM_HEADER_INDEX), ++currentPage);
					else
						ConnectionManager.getIps(IPSResultQueryActivity.this, ipsHeaders.get(IConstants.NAME_HEADER_INDEX),
								ipsHeaders.get(IConstants.ID_NUM_HEADER_INDEX), ++currentPage);
				}
			}
		});

	}

	/**
	 * Inits the headers of the list with the proper format.
	 *
	 * @param headers the headers
	 */
	private void initHeaders(ArrayList<String> headers) {
		//This list will have in the first two positions the headers for the search
		//Idealy will have a length of two but there are situations where one of this
		//Is null, becuase of this I will handle the headers in other way

		
		if(headers.get(IConstants.NAME_HEADER_INDEX) != null){
			tvHeader1.setText(headers.get(IConstants.NAME_HEADER_INDEX));
			// The id header appears in the second slot only when a name header exists. Otherwise
			// it moves into the first slot.
			if(headers.get(IConstants.ID_NUM_HEADER_INDEX) != null)
				tvHeader2.setText(headers.get(IConstants.ID_NUM_HEADER_INDEX));
		}
		else{
			if(headers.get(IConstants.ID_NUM_HEADER_INDEX) != null){
				tvHeader1.setText(headers.get(IConstants.ID_NUM_HEADER_INDEX));
			}
			else{
				// Both headers null means there is nothing to show, so the empty-results warning
				// opens.
				openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "No hay resultados para la consulta", "Aceptar", null, "warning", null);
			}
		}
	}


	/**
	 * Puts into the list the obtained ips from the server byt the updating
	 */
	@Override
	public void setServiceResponse(String response, int constantResponse) throws JSONException {
		super.setServiceResponse(response, constantResponse);
		// Responses that arrive while the main dialog is showing are dropped without being added
		// to the list.
		if(mainSVDialog== null || !mainSVDialog.isShowing()){
			JSONArray jsonIPSs = new JSONArray(response);
			if(jsonIPSs == null || jsonIPSs.length() == 0){//If there is no more elements
				hasAllResults = true;
				return;
			}
			else{

				//Calling the parser and putting the new elements in the list
				ArrayList<IPS> auxiliarIPS = Parser.parseIPSsFromJson(jsonIPSs);
				for(IPS ips: auxiliarIPS){
					ipsList.add(ips);
				}
				// Pages are appended in arrival order, and the adapter is refreshed with the whole
				// list.
				ipsAdapter.setItems(ipsList);
				ipsAdapter.notifyDataSetChanged();
			}
		}
	}

}
