/*
 * An AutoCompleteTextView that treats any text length, empty included, as enough to filter. It
 * keeps the list of items it was given so typed text can be checked against their titles. Enabling
 * or disabling it swaps the border on its RelativeLayout parent, and disabling also clears its
 * text. A separate view named tvExist is shown or hidden on request, and is always hidden when the
 * enabled state changes.
 */
package evdedor.com.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import evdedor.com.R;
import evdedor.com.model.models.SVAutoCompleteItem;

public class SVInstantAutoCompleteTextView extends AutoCompleteTextView {

    private SVAutoCompleteListAdapter autoCompleteAdapter;
    private TextView tvExist;
    /**
     * The same list given to the adapter, kept so existAsItem can search it.
     */
    private ArrayList<SVAutoCompleteItem> items;
    public SVInstantAutoCompleteTextView(Context context) {
        super(context);
    }

    public SVInstantAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SVInstantAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setArrayAdapter(Activity context, int textViewResourceId, ArrayList<SVAutoCompleteItem> items) {
        autoCompleteAdapter = new SVAutoCompleteListAdapter(context, textViewResourceId,items);
        super.setAdapter(autoCompleteAdapter);

        this.items = items;
    }

    public SVAutoCompleteListAdapter getArrayAdapater(){
        return autoCompleteAdapter;
    }

    /**
     * setTvExist must have run first, since tvExist is used here without a check.
     */
    public void showTvExist(boolean show){
        tvExist.setVisibility(show?View.VISIBLE:View.INVISIBLE);
    }

    public void setTvExist(TextView tvExist) {
        this.tvExist = tvExist;
        showTvExist(false);
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    /**
     * The parent must be a RelativeLayout and tvExist must already be set.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (enabled){
            ((RelativeLayout)getParent()).setBackgroundDrawable(getResources().getDrawable(R.drawable.fields_border));
        }else{
            setText("");
            ((RelativeLayout)getParent()).setBackgroundDrawable(getResources().getDrawable(R.drawable.fields_border_disable));
        }
        showTvExist(false);
        super.setEnabled(enabled);
    }

    public void setFiltering(){
        // Exposes the protected performFiltering, using the full current text as the filter input.
        performFiltering(getText(), getText().length());
    }

    /**
     * setArrayAdapter must have run first. The check is a case-insensitive substring test in the
     * default locale: for example, "card" matches a title "Cardiology". An empty string matches
     * any item, and with no items the result is false.
     */
    public boolean existAsItem(String newString){
        for(SVAutoCompleteItem item : items){
            if(item.getTitle().toLowerCase(Locale.getDefault()).contains(newString.toLowerCase(Locale.getDefault()))){
                return true;
            }
        }
        return false;

    }
}
