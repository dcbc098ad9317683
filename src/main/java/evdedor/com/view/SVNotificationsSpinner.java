/*
 * Drives a spinner used as a menu of contact channels: a header row at position 0, then phone,
 * mail and, in the first-level context only, an IPS mail row. Picking a channel stores its
 * position and opens a dialog through the controller to enter or show that channel's value, and
 * the spinner then returns to the header. The Notification list and the adapter's icon array share
 * positions, so setting data on a position both stores it in the list and swaps that row's icon
 * for its confirmed version. The constructor builds the adapter, and every other method that
 * touches icons relies on it.
 */
package evdedor.com.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.ArrayList;

import evdedor.com.R;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.model.Utils;
import evdedor.com.model.models.Notification;

public class SVNotificationsSpinner
{
	/**
	 * Order here must match the index constants: 0 header, 1 phone, 2 mail, 3 IPS mail.
	 */
	private ArrayList<Notification> notifications = new ArrayList<Notification>();
	private Spinner spNotifications;
	/**
	 * Last picked non-header position; it stays 0, the header, until a channel is picked, so
	 * setDataInSelectedNotification before any pick writes to the header entry.
	 */
	private int selectedNotification;
	private SVSpinnerAdapter spNotificationsAdapter;
	
	public SVNotificationsSpinner( StandarActivityController context, Spinner spNotifications, boolean editable, int superContext)
	{
		notifications.add(new Notification( INotificationsConstants.NOTIFICATIONS_HEADER, "", false, R.drawable.ic_notifications));
		notifications.add(new Notification( INotificationsConstants.NOTIFICATION_PHONE, "", false, R.drawable.ic_phone));
		notifications.add(new Notification( INotificationsConstants.NOTIFICATION_MAIL,  "", false, R.drawable.ic_mail));
		// Only the first-level context gets the fourth row, so the list and the icon array hold 3
		// or 4 entries.
		if(superContext==StandarActivityController.IActivitiesConstants.FIRST_LEVEL_CONTEXT){notifications.add(new Notification( INotificationsConstants.NOTIFICATION_IPS_MAIL,  "", false, R.drawable.ic_mail));}
		
		this.spNotifications = spNotifications;
		
			
		int icArray[] = new int[notifications.size()];
		 
		icArray[INotificationsConstants.NOTIFICATIONS_INDEX] = notifications.get(INotificationsConstants.NOTIFICATIONS_INDEX).getImage();
		icArray[INotificationsConstants.PHONE_INDEX] = notifications.get(INotificationsConstants.PHONE_INDEX).getImage();
		icArray[INotificationsConstants.MAIL_INDEX] = notifications.get(INotificationsConstants.MAIL_INDEX).getImage();
		// The IPS row takes the mail row's image, which is ic_mail as set above.
		if(superContext==StandarActivityController.IActivitiesConstants.FIRST_LEVEL_CONTEXT){icArray[INotificationsConstants.IPS_MAIL_INDEX] = notifications.get(INotificationsConstants.MAIL_INDEX).getImage();}
		String notificationsNames[]= new String[notifications.size()];
		
		for (int notificationsIterator = 0; notificationsIterator < notifications.size(); notificationsIterator++) 
		{
			notificationsNames[notificationsIterator] = notifications.get(notificationsIterator).getName();
		}
		// With more than one icon the adapter also uses notifications_spinner for the drop-down
		// rows, so each row shows its own icon.
		spNotificationsAdapter = new SVSpinnerAdapter( context, R.layout.notifications_spinner, R.layout.white_spinner, notificationsNames, icArray);
		this.spNotifications.setAdapter(spNotificationsAdapter);
		spNotifications.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Position 0 is skipped, which also absorbs any selection event the reset below
				// can fire, so the header never opens a dialog.
				if(position!=INotificationsConstants.NOTIFICATIONS_INDEX)
				{
					selectedNotification = position;
					showNotificationData( context, position, editable);
				}
				
				// the spinner always shows the header again after a pick
				SVNotificationsSpinner.this.spNotifications.setSelection(INotificationsConstants.NOTIFICATIONS_INDEX);
			}
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});		
	}
	
	/**
	 * When editable, this opens an input dialog with SET_DATA_TYPE and the stored value. Otherwise
	 * it shows the value with INFO_TYPE, but only when the value is non-blank and not the
	 * text "null". A position outside 1 to 3 gives a null label.
	 */
	public void showNotificationData( StandarActivityController context, int position, boolean editable)
	{
		if(editable)
		{
			// The channel label fills the SET_NOTIFICATION_DATA template, and the stored value and
			// the position are also passed to the dialog.
			context.openDialog( SVDialog.IDialogConstants.SET_DATA_TYPE,
								Utils.setSentenceArguments( INotificationsConstants.SET_NOTIFICATION_DATA,
										                    new String[]{position== INotificationsConstants.PHONE_INDEX?INotificationsConstants.NOTIFICATION_PHONE:(position== INotificationsConstants.MAIL_INDEX?INotificationsConstants.NOTIFICATION_MAIL:(position== INotificationsConstants.IPS_MAIL_INDEX?INotificationsConstants.NOTIFICATION_IPS_MAIL:null))}),
			                    "Aceptar", "Cancelar", notifications.get(position).getData(), position);
		}
		else
		{
			// The value is trimmed before the "null" test here, so " null " also counts as empty.
			if(notifications.get(position).getData()!=null&&!notifications.get(position).getData().trim().isEmpty()&&!notifications.get(position).getData().trim().equals("null"))
			{
				context.openDialog( SVDialog.IDialogConstants.INFO_TYPE, position== INotificationsConstants.PHONE_INDEX?INotificationsConstants.NOTIFICATION_PHONE:(position== INotificationsConstants.MAIL_INDEX?INotificationsConstants.NOTIFICATION_MAIL:(position== INotificationsConstants.IPS_MAIL_INDEX?INotificationsConstants.NOTIFICATION_IPS_MAIL:null))
									, "Aceptar", null, notifications.get(position).getData(), position);
			}
		}
	}
	
	public ArrayList<Notification> getNotifications() {
		return notifications;
	}

	public void setNotifications(ArrayList<Notification> clientServices) 
	{
		// The list is rebuilt rather than cleared, so a list returned earlier by getNotifications
		// keeps its old entries.
		this.notifications = new ArrayList<Notification>();
		
		this.notifications.add(new Notification( INotificationsConstants.NOTIFICATIONS_HEADER, "", false, R.drawable.ic_notifications));
		
		// Entries go after the header in the given order, so clientServices must list phone, mail,
		// then IPS mail for the index checks below to pick the right icons.
		for(Notification notification: clientServices)
		{
			this.notifications.add(notification);
		}
		// Starts at the header, which matches no icon index and is left alone. Unlike
		// showNotificationData, the "null" test here uses the untrimmed value. Only icons change
		// here; the row names stay those built in the constructor.
		for (int notificationsIterator = INotificationsConstants.NOTIFICATIONS_INDEX; notificationsIterator < notifications.size(); notificationsIterator++)
		{
			Notification notification = notifications.get(notificationsIterator);
			if(notification.getData()!=null&&!notification.getData().trim().isEmpty()&&!notification.getData().equals("null"))
			{
				if(notificationsIterator== INotificationsConstants.PHONE_INDEX){spNotificationsAdapter.setImageAtIndex(notificationsIterator,R.drawable.ic_phone_ok);}
				if(notificationsIterator== INotificationsConstants.MAIL_INDEX){spNotificationsAdapter.setImageAtIndex(notificationsIterator,R.drawable.ic_mail_ok);}
				if(notificationsIterator== INotificationsConstants.IPS_MAIL_INDEX){spNotificationsAdapter.setImageAtIndex(notificationsIterator,R.drawable.ic_mail_ok);}
			}
			else
			{
				if(notificationsIterator== INotificationsConstants.PHONE_INDEX){spNotificationsAdapter.setImageAtIndex(notificationsIterator,R.drawable.ic_phone);}
				if(notificationsIterator== INotificationsConstants.MAIL_INDEX){spNotificationsAdapter.setImageAtIndex(notificationsIterator,R.drawable.ic_mail);}
				if(notificationsIterator== INotificationsConstants.IPS_MAIL_INDEX){spNotificationsAdapter.setImageAtIndex(notificationsIterator,R.drawable.ic_mail);}
			}
		}
		// The icons were written straight into the adapter's array, so the spinner redraws them
		// only after this notify.
		spNotificationsAdapter.notifyDataSetChanged();
	}
	
	public void setDataInNotificationIndex(int notificationIndex, String setData)
	{
		// Example: index 1 with "3001234567" gets ic_phone_ok, while index 1 with "  " or "null"
		// goes back to ic_phone. Index 0 changes no icon but still stores the value.
		if(setData!=null&&!setData.trim().isEmpty()&&!setData.equals("null"))
		{
			if(notificationIndex== INotificationsConstants.PHONE_INDEX){spNotificationsAdapter.setImageAtIndex(notificationIndex,R.drawable.ic_phone_ok);}
			if(notificationIndex== INotificationsConstants.MAIL_INDEX){spNotificationsAdapter.setImageAtIndex(notificationIndex,R.drawable.ic_mail_ok);}
			if(notificationIndex== INotificationsConstants.IPS_MAIL_INDEX){spNotificationsAdapter.setImageAtIndex(notificationIndex,R.drawable.ic_mail_ok);}
		}
		else
		{
			if(notificationIndex== INotificationsConstants.PHONE_INDEX){spNotificationsAdapter.setImageAtIndex(notificationIndex,R.drawable.ic_phone);}
			if(notificationIndex== INotificationsConstants.MAIL_INDEX){spNotificationsAdapter.setImageAtIndex(notificationIndex,R.drawable.ic_mail);}
			if(notificationIndex== INotificationsConstants.IPS_MAIL_INDEX){spNotificationsAdapter.setImageAtIndex(notificationIndex,R.drawable.ic_mail);}
		}
		spNotificationsAdapter.notifyDataSetChanged();
		// The value is stored as given, untrimmed, after the icon update.
		notifications.get(notificationIndex).setData(setData);
	}

	public void setVisibility(int visibility) 
	{
		spNotifications.setVisibility(visibility); 
	}

	public void setDataInSelectedNotification( String setData) 
	{
		setDataInNotificationIndex(selectedNotification, setData);	
	}

	/**
	 * Returns the spinner position of the last pick, not an identifier taken from the
	 * Notification.
	 */
	public int getSelectedNotificationId() 
	{
		return selectedNotification;
	}
	
	
	
	/**
	 * Index constants are list positions. Response codes are distinct values.
	 */
	public interface INotificationsConstants 
	{
		final static String NOTIFICATIONS_HEADER = "Notificaciones";
		final static String NOTIFICATION_PHONE = "celular";
		final static String NOTIFICATION_MAIL = "correo electrónico";
		final static String NOTIFICATION_IPS_MAIL = "correo electrónico IPS";
		final static String MAIL_NAME = "Email";
		final static String PHONE_NAME = "SMS";
		final static String IPS_MAIL_NAME = "EmailIps";
		
		final static int NOTIFICATIONS_INDEX = 0;
		final static int MAIL_INDEX = 2;
		final static int IPS_MAIL_INDEX = 3;
		final static int PHONE_INDEX = 1;
		
		/**
		 * These codes don't follow list positions: phone is 1 in the list but SMS is 0 here.
		 */
		final static int SMS_INDEX_RESPONSE = 0;
		final static int MAIL_INDEX_RESPONSE = 1;
		final static int IPS_MAIL_INDEX_RESPONSE = 3;
		final static int BD_INDEX_RESPONSE = 2;
		final static int CODE_RESPONSE = 4;
		
		/**
		 * Template passed to Utils.setSentenceArguments with the channel label as its only
		 * argument.
		 */
		final static String SET_NOTIFICATION_DATA = "Ingrese ~~";
	}
}
