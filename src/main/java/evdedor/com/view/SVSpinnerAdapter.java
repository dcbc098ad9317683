/*
 * Array adapter that draws each row from a layout with bold text and, where asked, a left icon,
 * and treats position 0 as a header. With more than one image, drop-down rows reuse the main
 * layout and each row gets its own icon. With one image, drop-down rows use the cell layout
 * without an icon, and the closed view always shows image[0].
 */
package evdedor.com.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import evdedor.com.R;
import evdedor.com.controller.activities.transversals.SVAddressPickerActivity;

public class SVSpinnerAdapter extends ArrayAdapter<String>
{
	private Activity context;	
	private String[] items;
	private int layout;
	private int cellLayout;
	private int[] image;
	private int selectedPosition;
	
	public SVSpinnerAdapter(Activity ctx, int txtViewResourceId, int cellViewResourceId, String[] objects, int[] images)
	{
		super(ctx, txtViewResourceId, objects);
		layout=txtViewResourceId;
		cellLayout=cellViewResourceId;
		if(images.length>1)
			cellLayout=txtViewResourceId; 
		context=ctx;
		items = objects;
		image = images;
		selectedPosition = 0;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) 
	{
		
		// Position 0 returns an empty view, which hides the header from the drop-down list.
		return position==0?new View(context):getCustomView(position, cellLayout, parent,image.length>1);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		return getCustomView(position, layout, parent,true);
	}
	
	public View getCustomView(int position, int layoutSelected, ViewGroup parent, boolean paint)
	{
		View mySpinner;
		
		// Rows are inflated fresh on each call, and convertView is not reused. An unpainted
		// drop-down row at selectedPosition, other than 0, comes back as an empty view.
		if(position==0||position!=selectedPosition||paint)
		{
			LayoutInflater inflater = context.getLayoutInflater();
			mySpinner = inflater.inflate(layoutSelected, parent, false);
			TextView main_text = (TextView) mySpinner.findViewById(R.id.text_main_seen);
			// In the address picker the header text is drawn gray; every other row keeps the
			// layout's color.
			if(context.getClass().equals(SVAddressPickerActivity.class) && position==0)
				main_text.setTextColor(mySpinner.getResources().getColor(R.color.bg_gray));
			
			main_text.setText(items!=null&&items.length>0?items[position]:"");
	        main_text.setTextAppearance(context, android.R.style.TextAppearance_Small);
	        main_text.setTypeface(null, Typeface.BOLD);
	        
	        if(paint)
	        {
	        	ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.left_pic);
		        left_icon.setImageResource(image.length>1?image[position]:image[0]);
	        }	
		}
		else
		{
			mySpinner = new View(context);
		}
		return mySpinner;
	}
	
	public void setImageAtIndex(int index, int value)
	{
		// Writes into the array the constructor received, which is not copied, so call
		// notifyDataSetChanged to redraw.
		image[index] = value;
	}
	
	public void setSelectedItemPosition(int selectedItemPosition)
	{
		selectedPosition = selectedItemPosition;
	}
	
	
}
