/*
 * Callback contract through which service work reports progress, hands back a raw response tagged
 * with its request id, and passes exceptions to the screen that started it.
 */
package evdedor.com.controller;

import org.json.JSONException;

public interface IController {
	void updateProgress(int progress, String taskTitleMessage);

	void setServiceResponse(String response, int responseCode) throws JSONException;

	void exceptionManagment(Exception exception);

	public interface IControllerConstants {
		/**
		 * These indexes follow the left, top, right, bottom order of a TextView's compound
		 * drawables.
		 */
		int DRAWABLE_LEFT = 0;
		int DRAWABLE_TOP = 1;
		int DRAWABLE_RIGHT = 2;
		int DRAWABLE_BOTTOM = 3;
		int PROGRESS_PERCENT_0 = 0;
		int PROGRESS_PERCENT_10 = 10;
		int PROGRESS_PERCENT_20 = 20;
		int PROGRESS_PERCENT_30 = 30;
		int PROGRESS_PERCENT_40 = 40;
		int PROGRESS_PERCENT_50 = 50;
		int PROGRESS_PERCENT_60 = 60;
		int PROGRESS_PERCENT_80 = 80;
		int PROGRESS_PERCENT_100 = 100;
		String PROGRESS_TITLE = "Espere...";
	}
}
