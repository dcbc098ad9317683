/*
 * Runs appointment reminders. SetAlarm schedules a repeating broadcast to this same receiver, and
 * each broadcast holds a partial wake lock while onReceive reads the stored appointments from
 * DbManager. getInminentAppointment picks the first that starts in the coming window. That
 * appointment goes into a reminder shown by AlarmActivity and is then handed to
 * DbManager.deleteDate.
 */
package evdedor.com.controller.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import evdedor.com.model.Utils;
import evdedor.com.model.data.DbManager;
import evdedor.com.model.data.Parser;
import evdedor.com.model.models.FirstLevelAppointment;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {
	public void SetAlarm(Context context) {
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, AlarmManagerBroadcastReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);    	
		// Fires first at once and then every 5 seconds (5 * 1000 ms), waking the device each time.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 5 * 1000, pi);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The partial wake lock keeps the CPU running while the database is read and the dialog is
		// started.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
		wl.acquire();
		
		FirstLevelAppointment fLA = getInminentAppointment(DbManager.selectDates(context));
		
		if(null != fLA) {
			Intent dialogIntent = new Intent(context, AlarmActivity.class);
			// The template has five ~~ markers, and five values follow: the affiliate's name, the
			// start hour, the IPS name, the doctor's name and the service name.
			dialogIntent.putExtra
						(IAlarmsConstants.MESSAGE_TAG, Utils.setSentenceArguments
								("~~ recuerde su cita el d\u00eda de hoy a las ~~ en ~~, con el doctor ~~ - ~~",
										Utils.capitalizeString(fLA.getAffliate().getFirtsName()
												.concat(" ").concat(fLA.getAffliate().getFatherLastName())),
												Parser.IParserConstants.SHOW_ONLY_HOUR_FORMATTER
												.format(fLA.getStartDate()).toLowerCase(Locale.getDefault()),
												Utils.capitalizeString(fLA.getIps().getName()),
												Utils.capitalizeString(fLA.getDoctor().getName()),
												fLA.getService().getName()));
			// NEW_TASK is needed because the activity is started from a receiver context rather
			// than from an activity.
			dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(dialogIntent);
			DbManager.deleteDate(context, fLA);
		}
		wl.release();
	}

	/**
	 * Returns the first appointment in list order that starts strictly after Utils.getSysdate()
	 * and before the time from Utils.addHoursToSysdate(2), or null. Example: appointments at 9:50,
	 * 11:30 and 13:00, a current time of 10:00 and an upper bound of 12:00 give 11:30.
	 */
	private static FirstLevelAppointment getInminentAppointment(ArrayList<FirstLevelAppointment> dates) {
		Date evaluateDate = new Date(Utils.addHoursToSysdate(2));
		for(FirstLevelAppointment fLA : dates) {
			if(fLA.getStartDate().before(evaluateDate)
					&& fLA.getStartDate().after(Utils.getSysdate())) {
				return fLA;
			}
		}
		return null;
	}

	public interface IAlarmsConstants {
		public static final String MESSAGE_TAG = "message_tag";
	}
}
