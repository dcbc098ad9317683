/*
 * Backs an ExpandableListView with a list of Menu groups, where each group's children are that
 * Menu's getSubMenus list. Counts and lookups read the shared groups list on every call, so
 * changes to it appear at the next redraw. Positions double as ids, and each row is inflated anew
 * and passed to the subclass's onEntry for binding.
 */
package evdedor.com.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

import evdedor.com.model.models.Menu;

/**
 * Two-level list of menus and their sub-menus, in list order. Group and child rows use the same
 * layout and are both bound by onEntry.
 */
public abstract class SVExpandibleListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private int layoutResId;
    /**
     * Kept by reference and not copied, so a caller's later edits to this list reach the adapter
     * at its next redraw.
     */
    private ArrayList<Menu> groups;

    public SVExpandibleListAdapter(Context context, int layoutResId, ArrayList<Menu> groups) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.groups = groups;
    }

    /**
     * Fills row with the data of item, a Menu for a group and a SubMenu for a child.
     */
    public abstract void onEntry(Object item, View row);

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getSubMenus().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getSubMenus().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * The ids are plain positions, so an id moves to another item when the list changes; false
     * tells the list view not to rely on ids across changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a fresh row instead of recycling one, and
        // onEntry always receives a blank layout.
        View row = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        onEntry(getGroup(groupPosition), row);
        return row;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        onEntry(getChild(groupPosition, childPosition), row);
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
