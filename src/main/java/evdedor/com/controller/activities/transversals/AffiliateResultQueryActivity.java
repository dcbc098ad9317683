/*
 * Shows the affiliates found by a search, one row per affiliate, under up to three header lines
 * rebuilt from the filters, and loads further pages as the user scrolls. onCreate parses the JSON
 * reply from the extras, then initList and initHeaders fill the screen. Each later page arrives in
 * setServiceResponse and is appended to affiliateList, the list the adapter displays. Tapping a
 * row returns that Affiliate with RESULT_OK and closes the screen. An empty first reply, a reply
 * that is not a JSON array, or headers with no filters open a dialog whose positive button returns
 * RESULT_CANCELED instead.
 */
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
import evdedor.com.model.models.Affiliate;
import evdedor.com.view.SVDialog;
import evdedor.com.view.SVListAdapter;

public class AffiliateResultQueryActivity extends StandarActivityController {

    /**
     * Holds every affiliate loaded so far. setServiceResponse appends each new page to it before
     * handing it to the adapter.
     */
    private ArrayList<Affiliate> affiliateList;

    private ListView list;
    private SVListAdapter affiliateAdapter;
    private TextView tvTitleQuery;
    private TextView tvHeader1;
    private TextView tvHeader2;
    private TextView tvHeader3;
    /**
     * Six filter values in the order set by the index constants in IConstants, with null for each
     * blank filter. They are reused as the query arguments for every further page.
     */
    private ArrayList<String> affiliateHeaders;

    /**
     * The last page requested, starting at QUERY_FIRST_PAGE. onScroll raises it at the moment it
     * asks for the next page, before that page arrives.
     */
    private int currentPage;
    /**
     * Set once a page comes back empty, which stops onScroll from asking for more.
     */
    private boolean hasAllResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_result_query_activity);
        activityTitle = IConstants.ACTIVITY_TITLE;
        initFields();
        affiliateList = null;

        Bundle bundle = getIntent().getExtras();
        affiliateHeaders = bundle.getStringArrayList(AffiliateQueryActivity.IAffiliateQueryConstants.HEADERS_TAG);

        try {
            affiliateList = Parser.parseAffiliatesFromJson(new JSONArray(bundle.getString(IAfiliateResultConstants.EXTRA_AFFILIATE_LIST)));
            // On an empty or unparsable reply, onCreate returns before initList and initHeaders
            // run. The list then gets no adapter and the headers stay blank, and the dialog's
            // positive button cancels back to the query screen.
            if(affiliateList.isEmpty()){
                openDialog(SVDialog.IDialogConstants.INFO_TYPE, "No hay resultados para la consulta",
                        "Aceptar", null, "info",
                        null);
                return;
            }
        } catch (JSONException e) {
            openDialog(SVDialog.IDialogConstants.ERROR_TYPE, "Respuesta del servidor inesperada, no se puede continuar",
                    "Aceptar", null, "error",
                    null);
            return;
        }
        initList(affiliateList);
        initHeaders(affiliateHeaders);

    }

    private void initFields(){
        list = (ListView) findViewById(R.id.result_queries_list);
        tvTitleQuery = (TextView) findViewById(R.id.tv_title_query);
        tvHeader1 = (TextView) findViewById(R.id.tv_header1);
        tvHeader2 = (TextView) findViewById(R.id.tv_header2);
        tvHeader3 = (TextView) findViewById(R.id.tv_header3);
        currentPage = ConnectionManager.IConnectionManagerConstants.QUERY_FIRST_PAGE;
        hasAllResults = false;

        tvTitleQuery.setText(getResources().getString(R.string.afiliates_title));
        // Any header line that initHeaders does not write keeps this single space.
        tvHeader1.setText(" ");
        tvHeader2.setText(" ");
        tvHeader3.setText(" ");


        // Deferred with post because onCreate assigns affiliateHeaders only after initFields
        // returns. Posting also means the header height is read when the runnable runs rather than
        // during onCreate.
        list.post(new Runnable() {
            public void run() {

                int countHeadersNull = 0;
                // Walks the three pairs (type, number), (first last name, second last name) and
                // (first name, second name), counting the pairs where both values are null. For
                // example, with only a first last name given, pairs one and three are empty. The
                // list is then moved up by two header heights, over the two header lines left
                // blank.
                for(int i = 0; i < affiliateHeaders.size(); i+=2){
                    if(affiliateHeaders.get(i)==null && affiliateHeaders.get(i+1)==null)
                        countHeadersNull++;
                }
                int move = tvHeader2.getHeight()*countHeadersNull;
                RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) list.getLayoutParams();
                // This anchors the list to the bottom of the parent.
                listParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                list.setTranslationY(move*-1);
                list.setLayoutParams(listParams);
       }
        });

    }

    /**
     * Fills the header lines from the top with the present filter groups, in index order. A type
     * is shown with its number as "type - number", and paired names are joined with a space. For
     * example, type "CC", number "123" and last name "X" give "CC - 123" on tvHeader1 and "X" on
     * tvHeader2.
     */
    private void initHeaders(ArrayList<String> headers){

        if(headers.get(IConstants.TD_HEADER_INDEX)!=null){
            if(headers.get(IConstants.ID_NUM_HEADER_INDEX)!=null){
                tvHeader1.setText(headers.get(IConstants.TD_HEADER_INDEX).concat(" ").concat("-").concat(" ").concat(headers.get(IConstants.ID_NUM_HEADER_INDEX)));
            }else{
                tvHeader1.setText(headers.get(IConstants.TD_HEADER_INDEX));
            }

            if(headers.get(IConstants.FIRST_LAST_NAME_HEADER_INDEX)!=null){
                if(headers.get(IConstants.SECOND_LAST_NAME_HEADER_INDEX)!=null){
                    tvHeader2.setText(headers.get(IConstants.FIRST_LAST_NAME_HEADER_INDEX).concat(" ").concat(headers.get(IConstants.SECOND_LAST_NAME_HEADER_INDEX)));
                }else{
                    tvHeader2.setText(headers.get(IConstants.FIRST_LAST_NAME_HEADER_INDEX));
                }

                if(headers.get(IConstants.FIRST_NAME_HEADER_INDEX)!=null){
                    if(headers.get(IConstants.SECOND_NAME_HEADER_INDEX)!=null){
                        tvHeader3.setText(headers.get(IConstants.FIRST_NAME_HEADER_INDEX).concat(" ").concat(headers.get(IConstants.SECOND_NAME_HEADER_INDEX)));
                    }else{
                        tvHeader3.setText(headers.get(IConstants.FIRST_NAME_HEADER_INDEX));
                    }
                }
            }

        }else if(headers.get(IConstants.FIRST_LAST_NAME_HEADER_INDEX)!=null){

            if(headers.get(IConstants.SECOND_LAST_NAME_HEADER_INDEX)!=null){
                tvHeader1.setText(headers.get(IConstants.FIRST_LAST_NAME_HEADER_INDEX).concat(" ").concat(headers.get(IConstants.SECOND_LAST_NAME_HEADER_INDEX)));
            }else{
                tvHeader1.setText(headers.get(IConstants.FIRST_LAST_NAME_HEADER_INDEX));
            }

            if(headers.get(IConstants.FIRST_NAME_HEADER_INDEX)!=null){
                if(headers.get(IConstants.SECOND_NAME_HEADER_INDEX)!=null){
                    tvHeader2.setText(headers.get(IConstants.FIRST_NAME_HEADER_INDEX).concat(" ").concat(headers.get(IConstants.SECOND_NAME_HEADER_INDEX)));
                }else{
                    tvHeader2.setText(headers.get(IConstants.FIRST_NAME_HEADER_INDEX));
                }
            }


        }else if(headers.get(IConstants.SECOND_LAST_NAME_HEADER_INDEX)!=null){

            tvHeader1.setText(headers.get(IConstants.SECOND_LAST_NAME_HEADER_INDEX));

            if(headers.get(IConstants.FIRST_NAME_HEADER_INDEX)!=null){
                if(headers.get(IConstants.SECOND_NAME_HEADER_INDEX)!=null){
                    tvHeader2.setText(headers.get(IConstants.FIRST_NAME_HEADER_INDEX).concat(" ").concat(headers.get(IConstants.SECOND_NAME_HEADER_INDEX)));
                }else{
                    tvHeader2.setText(headers.get(IConstants.FIRST_NAME_HEADER_INDEX));
                }
            }
        }else if(headers.get(IConstants.FIRST_NAME_HEADER_INDEX)!=null){
            if(headers.get(IConstants.SECOND_NAME_HEADER_INDEX)!=null){
                tvHeader1.setText(headers.get(IConstants.FIRST_NAME_HEADER_INDEX).concat(" ").concat(headers.get(IConstants.SECOND_NAME_HEADER_INDEX)));
            }else{
                tvHeader1.setText(headers.get(IConstants.FIRST_NAME_HEADER_INDEX));
            }

        }else if(headers.get(IConstants.SECOND_NAME_HEADER_INDEX)!=null){
            tvHeader1.setText(headers.get(IConstants.SECOND_NAME_HEADER_INDEX));
        }else{
            openDialog(SVDialog.IDialogConstants.WARNING_TYPE, "No hay resultados para la consulta",
                    "Aceptar", null, "warning",
                    null);
        }


    }

    @Override
    public void onPositiveButtonDialogClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void initList(ArrayList<Affiliate> affiliateList){

        affiliateAdapter = new SVListAdapter(this, R.layout.standar_cell_layout, affiliateList) {

            @Override
            public void onEntry(Object affi, View convertView) {
                if(affi != null){
                    TextView title = ((TextView)convertView.findViewById(R.id.cell_title));
                    TextView subTitle = ((TextView)convertView.findViewById(R.id.cell_subtitle));
                    TextView detail = ((TextView)convertView.findViewById(R.id.cell_detail));
                    TextView subDetail = ((TextView)convertView.findViewById(R.id.cell_subdetail));
                    // Each row shows the first name and father's last name, then the code and
                    // identification number, then city-department.
                    title.setText(((Affiliate) affi).getFirtsName().concat(" ").concat(((Affiliate) affi).getFatherLastName()));
                    subTitle.setText(((Affiliate) affi).getCode().concat(" ").concat(((Affiliate) affi).getIdentiificationNumber()));
                    detail.setText(((Affiliate) affi).getCity().concat("-").concat(((Affiliate) affi).getDeparment()));
                    // The cell layout starts with four children. The unused subdetail view is
                    // removed the first time a view is bound, and a view bound again, now holding
                    // three children, is left alone.
                    if(((RelativeLayout) convertView).getChildCount()==4)
                        ((RelativeLayout) convertView).removeView(subDetail);
                    AffiliateResultQueryActivity.this.formatCellTextViews(title, subTitle, detail, subDetail);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.WRAP_CONTENT,
                            AbsListView.LayoutParams.WRAP_CONTENT));                }
            }

        };
        list.setAdapter(affiliateAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The chosen Affiliate is returned under the same key that brought the JSON reply
                // in. AffiliateQueryActivity passes this Intent on to its own caller.
                Intent data = new Intent();

                data.putExtra(IAfiliateResultConstants.EXTRA_AFFILIATE_LIST, (Affiliate)parent.getItemAtPosition(position));

                setResult(RESULT_OK, data);

                finish();
            }
        });

        list.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

                // Load the next page when the end of the current page becomes visible
                if(!hasAllResults && (firstVisibleItem+visibleItemCount)==currentPage*IActivitiesConstants.MAX_ROWS_PER_PAGE){
                    // Arguments follow getAffiliate's order: last name, number, type, second last
                    // name, first name, second name. Blank filters arrive as null here, not as the
                    // "null" string. Example: at 20 visible rows it sends 2, and the next load
                    // starts at 40.
                    ConnectionManager.getAffiliate(AffiliateResultQueryActivity.this, affiliateHeaders.get(IConstants.FIRST_LAST_NAME_HEADER_INDEX),
                            affiliateHeaders.get(IConstants.ID_NUM_HEADER_INDEX), affiliateHeaders.get(IConstants.TD_HEADER_INDEX),
                            affiliateHeaders.get(IConstants.SECOND_LAST_NAME_HEADER_INDEX), affiliateHeaders.get(IConstants.FIRST_NAME_HEADER_INDEX), affiliateHeaders.get(IConstants.SECOND_NAME_HEADER_INDEX), ++currentPage);
                }

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

        });

    }

    /**
     * Handles each further page. An empty array marks the end of the results; otherwise the parsed
     * affiliates are appended and the adapter is told to redraw. Nothing is added while
     * mainSVDialog is showing, and a reply that is not a JSON array throws JSONException to the
     * caller.
     */
    @Override
    public void setServiceResponse(String servResp, int servId) throws JSONException {
        super.setServiceResponse(servResp, servId);
        if(mainSVDialog==null || !mainSVDialog.isShowing()){

            JSONArray jsonAffiliates = new JSONArray(servResp);
            if(jsonAffiliates == null || jsonAffiliates.length()==0){
                hasAllResults = true;
            }else{

                affiliateList.addAll(Parser.parseAffiliatesFromJson(jsonAffiliates));
                affiliateAdapter.setItems(affiliateList);
                affiliateAdapter.notifyDataSetChanged();

            }
        }

    }

    private interface IConstants{

        final String ACTIVITY_TITLE = "Consulta de afiliado";

        /**
         * Positions in the headers list, matching the order in which
         * AffiliateQueryActivity.getAffiliateHeaders adds its values.
         */
        final int TD_HEADER_INDEX = 0;
        final int ID_NUM_HEADER_INDEX = 1;
        final int FIRST_LAST_NAME_HEADER_INDEX = 2;
        final int SECOND_LAST_NAME_HEADER_INDEX = 3;
        final int FIRST_NAME_HEADER_INDEX = 4;
        final int SECOND_NAME_HEADER_INDEX = 5;
    }

    public interface IAfiliateResultConstants{

        /**
         * The same key is used for the JSON reply passed in and for the single Affiliate passed
         * back in the result.
         */
        final String EXTRA_AFFILIATE_LIST = "affiliateList";
        final String PROGRESS_SUBTITLE = "Cargando...";

    }

}
