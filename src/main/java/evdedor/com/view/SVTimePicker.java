/*
 * Builds a new TimePicker with the context, id and layout params of an existing one, plus an
 * isMinDay flag that starts true.
 */
package evdedor.com.view;

import android.widget.TimePicker;

public class SVTimePicker extends TimePicker
{
	private boolean isMinDay;
	
	public SVTimePicker( TimePicker timePicker) {
		super(timePicker.getContext());
		this.setId(timePicker.getId());
		this.setLayoutParams(timePicker.getLayoutParams());
		isMinDay = true;
	}
	
	public boolean isMinDay()
	{
		return isMinDay;
	}
	
	public void setIsMinDay(boolean isMinDay)
	{
		this.isMinDay = isMinDay;
	}

}
