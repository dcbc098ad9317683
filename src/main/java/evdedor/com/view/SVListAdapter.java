package evdedor.com.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * List adapter that inflates one row layout per item and leaves the binding to onEntry.
 */
public abstract class SVListAdapter extends BaseAdapter {

    private Context context;
    private int layoutResId;
    private ArrayList<?> items;

    public SVListAdapter(Context context, int layoutResId, ArrayList<?> items) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.items = items;
    }

    /**
     * Fills row with the data of item.
     */
    public abstract void onEntry(Object item, View row);

    /**
     * Call notifyDataSetChanged afterwards to show the new items.
     */
    public void setItems(ArrayList<?> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Always inflates a fresh row and never reuses convertView, because onEntry may remove views
     * from the row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        onEntry(getItem(position), row);
        return row;
    }

}
