package evdedor.com.view;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import evdedor.com.model.models.SVAutoCompleteItem;

/**
 * Auto-complete adapter of the items; ArrayAdapter's filter keeps those whose title (toString)
 * or one of its words starts with the typed text, ignoring case. Empty text keeps them all.
 */
public class SVAutoCompleteListAdapter extends ArrayAdapter<SVAutoCompleteItem> {

    public SVAutoCompleteListAdapter(Activity context, int textViewResourceId, ArrayList<SVAutoCompleteItem> items) {
        super(context, textViewResourceId, items);
    }

}
