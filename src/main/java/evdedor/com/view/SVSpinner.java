/*
 * Wraps a Spinner and a list of SpnModel items, showing a header at position 0 and each item's
 * name after it, so spinner position is list index plus one. Only setEnabled and setAdapterLayout
 * rebuild the adapter from the current data. setData alone changes lookups but not the rows shown.
 * The selection is read back either by name match or by position.
 */
package evdedor.com.view;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.ArrayList;

import evdedor.com.R;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.model.models.SpnModel;

public class SVSpinner
{

	private Spinner spinner;
	private ArrayList<? extends SpnModel> data;
	private Activity context;
	private String header;
	
	
	public SVSpinner(Activity contextElement, ArrayList<? extends SpnModel> spinnerData, Spinner spinnerView, String spinnerHeader)
	{
		data = spinnerData;
		spinner = spinnerView;
		header = spinnerHeader;
		context = contextElement;
	}
	
	public void setEnabled(boolean flag)
	{
		if(flag)
		{
			// Enabled and disabled differ only in the row layout and in which icon array is
			// passed.
			spinner.setAdapter(new SVSpinnerAdapter(context, R.layout.standar_spinner, R.layout.white_spinner, getItemsNames(), StandarActivityController.IActivitiesConstants.ICONS_ARRAY_ON));
		}
		else
		{
			spinner.setAdapter(new SVSpinnerAdapter(context, R.layout.standar_spinner_disable, R.layout.white_spinner, getItemsNames(), StandarActivityController.IActivitiesConstants.ICONS_ARRAY));
		}
		spinner.setEnabled(flag);
	}
	
	public void setAdapterLayout(int adapterLayout)
	{
			spinner.setAdapter(new SVSpinnerAdapter(context, adapterLayout, R.layout.white_spinner, getItemsNames(), StandarActivityController.IActivitiesConstants.ICONS_ARRAY_ON));
	}
		
	private String[] getItemsNames() 
	{
		String [] itemNames;
		
		// Example: data [A, B] gives {header, A, B}; null or empty data gives {header} alone.
		if (data==null || data.size() == 0) 
		{
			itemNames = new String [1];
			itemNames[0]= header;
		}
		else
		{	
			itemNames = new String [data.size()+1];
			itemNames[0] = header;
			for (int itemIndex = 0; itemIndex < data.size(); itemIndex++) 
			{
				itemNames[ itemIndex + 1] = data.get(itemIndex).getName();
			}
		}
		return itemNames;
	}
	
	/**
	 * Matches by displayed name, so the first item with that name wins. Returns null for the
	 * header, for null data or when nothing matches.
	 */
	public String getSelectedItemId()
    {
        if (data == null)
        {
            return null;
        }
        for(SpnModel model: data)
        {
            if (spinner.getSelectedItem().toString().equals(model.getName()))
            {
                return model.getId();
            }
        }
        return null;
    }
	
	public ArrayList<? extends SpnModel> getData()
	{
		return data;
	}
	
	/**
	 * Call setEnabled or setAdapterLayout afterwards for the new names to appear.
	 */
	public void setData( ArrayList<? extends SpnModel> setData)  
	{
		data = setData;
	}

	/**
	 * Subtracts one for the header, so position 0 asks for index -1 and throws; callers must check
	 * that the position is above 0.
	 */
	public SpnModel getSelectedItem() {
		
		return data.get(getSelectedItemPosition()-1);
	}

	public int getSelectedItemPosition() {

		return spinner.getSelectedItemPosition();
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		spinner.setOnItemSelectedListener(listener);
		
	}

	public void setVisibility(int visibility) {
		spinner.setVisibility(visibility);

	}

	public void setSelection(int position)
	{
		spinner.setSelection(position);
		
	}
}
