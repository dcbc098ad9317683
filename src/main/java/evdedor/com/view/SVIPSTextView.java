/*
 * Ties an IPS selection to a title, an id view, a name view, an icon and optional search and clear
 * buttons, and holds the selected IPS object. The search button hands the click and the caller's
 * contextCode to the controller. The clear button empties both views, drops the stored IPS and
 * notifies the controller. The clear button is visible only while the id view has text.
 * setEnableState changes the title colour, the icon and the visibility of the search button, and
 * isValidField needs both the id and the name filled.
 */
package evdedor.com.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import evdedor.com.R;
import evdedor.com.controller.ControllerUtils;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.model.models.IPS;

public class SVIPSTextView{
    private TextView tvTitleIPS;
    private TextView tvIPSId;
    private TextView tvIPSName;
    private ImageView icIPS;
    private Button btnSearchIps;
    private Button btnCleanIPS;
    private IPS ips;
    private StandarActivityController context;

    /**
     * The given ips is only stored; its id and name are not written into the views, which is what
     * setIps does.
     */
    public SVIPSTextView(final StandarActivityController context, final int contextCode, TextView tvTitleIPS, TextView tvIPSId, TextView tvIPSName, Button btnSearchIps, Button btnCleanIPS, ImageView icIPS, IPS ips ) {
        this.context = context;
        this.tvTitleIPS = tvTitleIPS;
        this.tvIPSId = tvIPSId;
        this.tvIPSName = tvIPSName;
        this.icIPS = icIPS;
        this.btnSearchIps = btnSearchIps;
        this.btnCleanIPS = btnCleanIPS;

        if(btnSearchIps !=null){
            this.btnSearchIps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.onQueryIPSClick(v,contextCode);
                }
            });
        }

        // The id watcher is attached only when a clear button exists, since its only job is to
        // show or hide that button.
        if(this.btnCleanIPS !=null){
            this.btnCleanIPS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCleanIPSClick(v);
                }
            });

            this.tvIPSId.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(s.toString().isEmpty()){
                        SVIPSTextView.this.btnCleanIPS.setVisibility(View.INVISIBLE);
                    }else{
                        SVIPSTextView.this.btnCleanIPS.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Starts hidden even if the id view already holds text; the next id change corrects
            // this.
            this.btnCleanIPS.setVisibility(View.INVISIBLE);
        }
        this.ips = ips;

    }
    /**
     * Clears the views before dropping the IPS and calling the controller, so the controller sees
     * the empty state.
     */
    public void onCleanIPSClick(View view) {
        tvIPSId.setText("");
        tvIPSName.setText("");
        ips = null;
        context.onCleanIPSClick(view);
    }


    public IPS getIps() {
        return ips;
    }

    /**
     * ips must not be null. Writing the id text fires the watcher, which shows the clear button.
     */
    public void setIps(IPS ips) {
        tvIPSId.setText(String.valueOf(ips.getId()));
        tvIPSName.setText(ips.getName());

        this.ips = ips;
    }

    public void setEnableState(boolean state){
        if(state){
            if(btnSearchIps!=null){
                btnSearchIps.setVisibility(View.VISIBLE);
            }
            // The colour comes from the controller's resources and the icon from the view's
            // resources.
            tvTitleIPS.setTextColor(context.getResources().getColor(R.color.dark_gray));
            icIPS.setImageDrawable(tvTitleIPS.getResources().getDrawable(R.drawable.ic_ips_on));
        }else{
            if(btnSearchIps!=null){
                btnSearchIps.setVisibility(View.INVISIBLE);
            }
            tvTitleIPS.setTextColor(context.getResources().getColor(R.color.bg_gray));
            icIPS.setImageDrawable(tvTitleIPS.getResources().getDrawable(R.drawable.ic_ips));
        }
    }
    public boolean isValidField() {
        return ControllerUtils.isMandatoriesTextViewsValids(tvIPSId, tvIPSName);
    }
}
