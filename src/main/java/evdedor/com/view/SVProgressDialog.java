/*
 * Progress dialog that returns false from onTouchEvent while showing and uses the default touch
 * handling otherwise.
 */
package evdedor.com.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.MotionEvent;

public class SVProgressDialog extends ProgressDialog 
{

	public SVProgressDialog(Context context) 
	{
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if (isShowing()) 
		{
			return false;
		} 
		else 
		{
			return super.onTouchEvent(event);
		}
	}
}
