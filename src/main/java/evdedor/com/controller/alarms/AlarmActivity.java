/*
 * Shows a dialog layout whose text is the MESSAGE_TAG extra; the OK button closes it. The message
 * is set in onCreate after initFields has wired the button.
 */
package evdedor.com.controller.alarms;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import evdedor.com.R;

public class AlarmActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.external_dialog);
		Bundle b = getIntent().getExtras();
		initFields();
		// getExtras is used without a null check, so the starting intent must carry extras.
		setMessage(b.getString(AlarmManagerBroadcastReceiver.IAlarmsConstants.MESSAGE_TAG));
	}
	
	public void initFields() {
		Button okButton = (Button)findViewById(R.id.bt_dialog_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setMessage(String message) {
		((TextView)findViewById(R.id.tv_message_dialog)).setText(message);
	}
}
