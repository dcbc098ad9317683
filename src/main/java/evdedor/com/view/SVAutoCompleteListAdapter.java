package evdedor.com.view;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import evdedor.com.model.models.SVAutoCompleteItem;

/**
 * Auto-complete adapter whose filter keeps the items whose title contains the typed text,
 * ignoring case, as SVInstantAutoCompleteTextView.existAsItem does. Empty text keeps them all.
 */
public class SVAutoCompleteListAdapter extends ArrayAdapter<SVAutoCompleteItem> {

    private ArrayList<SVAutoCompleteItem> items;

    /**
     * The adapter shows a copy of items, so filtering never changes the caller's list.
     */
    public SVAutoCompleteListAdapter(Activity context, int textViewResourceId, ArrayList<SVAutoCompleteItem> items) {
        super(context, textViewResourceId, new ArrayList<SVAutoCompleteItem>(items));
        this.items = items;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
                ArrayList<SVAutoCompleteItem> found = new ArrayList<SVAutoCompleteItem>();
                for (SVAutoCompleteItem item : items) {
                    if (item.getTitle().toLowerCase(Locale.getDefault()).contains(text)) {
                        found.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                clear();
                addAll((List<SVAutoCompleteItem>) results.values);
            }
        };
    }

}
