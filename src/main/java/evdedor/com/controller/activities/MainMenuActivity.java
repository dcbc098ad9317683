/*
 * MainMenuActivity shows a header with the session user's affiliate name and regime, then an
 * expandable menu built from a JSON array passed in the launching intent's extras. The JSON is
 * parsed into Menu groups that feed a SVExpandibleListAdapter, whose row callback picks an icon by
 * comparing the item id with fixed id strings. Group and child click listeners compare the clicked
 * menu's id with the same strings and start the matching activity. Report screens also receive an
 * int report context and the submenu name as extras.
 */
package evdedor.com.controller.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import evdedor.com.R;
import evdedor.com.controller.StandarActivityController;
import evdedor.com.controller.activities.affilate.AffiliateAppointmentsQueryActivity;
import evdedor.com.controller.activities.affilate.AffiliateAssignmentActivity;
import evdedor.com.controller.activities.ambulatory.AmbulatoryQueryActivity;
import evdedor.com.controller.activities.first_level.FirstLevelCreateSchedulingActivity;
import evdedor.com.controller.activities.first_level.FirstLevelFilterAssignmentActivity;
import evdedor.com.controller.activities.first_level.FirstLevelFilterSchedulingAcitivity;
import evdedor.com.controller.activities.first_level.FirstLevelSearchSchedulingActivity;
import evdedor.com.controller.activities.reports.ReportsActivity;
import evdedor.com.controller.activities.reports.SearchAmbulatoryReportsActivity;
import evdedor.com.controller.activities.reports.SearchFirstLevelReportsActivity;
import evdedor.com.model.GlobalObjects;
import evdedor.com.model.data.Parser;
import evdedor.com.model.models.Menu;
import evdedor.com.model.models.SubMenu;
import evdedor.com.model.models.User;
import evdedor.com.view.SVExpandibleListAdapter;

/**
 * Class that control the menu list, and the welcome option and navigation.
 */
@SuppressLint("NewApi")
@SuppressWarnings("unused")
public class MainMenuActivity extends StandarActivityController {

	/**
	 * Interface that contains the main menu constants names.
	 */
	public interface IMainMenuConstants {

		String PROGRESS_SUBTITLE = "Cargando...";

		/**
		 * The menu list extra key.
		 */
		String EXTRA_MENU_LIST = "menuList";

		/**
		 * Key under which the report navigation methods put the int report context taken from
		 * IActivitiesConstants.
		 */
		String EXTRA_REPORTS = "reports";

		/**
		 * Key under which the report navigation methods put the clicked submenu's name, so the
		 * target screen can show it as its title.
		 */
		String EXTRA_DASHBOARD_TITLE = "dashboard_title";
	}

    /**
     * USER and REGIME build the header subtitle; the remaining strings are menu ids compared with
     * the getId values of parsed menus, and each child id extends its group's id with one more
     * dotted segment.
     */
    private interface IConstants {

        String USER = "Usuario";

        String REGIME = "R\u00e9gimen";

		/**
		 * Matched in two places: the row callback gives it the ambulatory icon, and the group
		 * click handler opens AmbulatoryQueryActivity.
		 */
		String APPOINMENTS_AMBULATORY = "Mobile.Module.Views.AmbulatoryManagement";

		String MANAGE_FL = "Mobile.Module.Views.MedicalDates";

		/**
		 * MANAGE_AGENDS, MANAGE_CAPITA and QUERY_CAPITA are matched only in the child click
		 * handler.
		 */
		String MANAGE_AGENDS = "Mobile.Module.Views.MedicalDates.LoadAgendaDate";

		String MANAGE_CAPITA = "Mobile.Module.Views.MedicalDates.AssignmentMD";

		String QUERY_CAPITA = "Mobile.Module.Views.MedicalDates.QueryMedicalDate";

		/**
		 * DASHBOARD_APPO, DASHBOARD_FL and DASHBOARD_TM only choose the dashboard icon; the group
		 * click handler has no branch for them, so clicking one just expands or collapses its
		 * reports.
		 */
		String DASHBOARD_APPO = "Mobile.Module.Views.DashboardAppo";

		String DASHBOARD_AMBULATORY = "Mobile.Module.Views.DashboardAppo.AppointmentsAmbulatory";

		String DASHBOARD_AMBULATORY_ASSIGNED_DATES = "Mobile.Module.Views.DashboardAppo.AppoAssignedvsTime";

		String DASHBOARD_48_HOURS_REPORST= "Mobile.Module.Views.DashboardAppo.AppoAverange48Hours";

		String DASHBOARD_FL = "Mobile.Module.Views.DashboardFL";

		String DASHBOARD_FIRST_LEVEL = "Mobile.Module.Views.DashboardFL.MedicalDates";

		String DASHBOARD_FIRST_LEVEL_ASSIGNED_DATES = "Mobile.Module.Views.DashboardFL.FLAssignedvsCanceled";

		String DASHBOARD_TM = "Mobile.Module.Views.DashboardTM";

		String DASHBOARD_TELEMEDICAL_ASSIGNED_DATES = "Mobile.Module.Views.DashboardTM.TMAssignedvsCanceled";

		String DASHBOARD_TELEMEDICAS_PENDING_DATES = "Mobile.Module.Views.DashboardTM.TMPendingvsCanceled";

		String AFFILIATE_MEDICAL_DATES = "Mobile.Module.Views.MedicalDatesAffiliate";

		String AFFILIATE_ASSIGNMENT_DATES = "Mobile.Module.Views.AssignmentMDAffiliate";

		/**
		 * Group id used both for the scheduling management icon and for opening
		 * FirstLevelSearchSchedulingActivity on group click.
		 */
		String SEARCH_SCHEDULING_ACTIVITY = "Mobile.Module.Views.SearchAgendas";
    }

    /**
     * The menu list.
     */
    private ExpandableListView list;

    /**
     * Header views, either filled with the affiliate's data or hidden together with their layout
     * in onCreate.
     */
    private TextView userTitle, userSubTitle;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu_activity);
        // Views are bound right after setContentView because initList and the header code below
        // use them.
        list = (ExpandableListView) findViewById(R.id.menu_list);
        userTitle = (TextView) findViewById(R.id.user_title);
        userSubTitle = (TextView) findViewById(R.id.user_subtitle);
        // Gets the extras.
        Bundle extras = this.getIntent().getExtras();
        // The session user is dereferenced with no null check, so a session must already be stored
        // in GlobalObjects before this activity starts.
        User user = GlobalObjects.getUserSession();
        //Sets the main cell.
        if (user.getAffiliate() != null &&
                user.getAffiliate().getFatherLastName() != null &&
                !user.getAffiliate().getFatherLastName().equals("null")) {
            // The guard also rejects the literal text "null" as a last name. When it passes, the
            // title is the first name, a space and the father last name, and the subtitle reads
            // "Usuario - Régimen " followed by the regime.
            userTitle.setText(user.getAffiliate().getFirtsName().concat(" ").concat(user.getAffiliate().getFatherLastName()));
            userSubTitle.setText(IConstants.USER.concat(" ").concat("-").concat(" ")
                    .concat(IConstants.REGIME).concat(" ").concat(user.getAffiliate().getRegime()));
        } else {
            // Without a usable affiliate name, the whole header cell is removed from the layout
            // rather than shown empty.
            RelativeLayout userTitleLayout = (RelativeLayout) findViewById(R.id.main_cell);
            userTitleLayout.setVisibility(View.GONE);
        }
        // Gets the menu list json and parses it to an ArrayList.
        try {
            // If the extra is not valid JSON, the JSONException is caught with no action and
            // initList never runs, so the list has no adapter and shows no entries.
            ArrayList<Menu> menuList = Parser.parseListMenuFromJson(new JSONArray(extras.getString(IMainMenuConstants.EXTRA_MENU_LIST)));
            initList(menuList);
        } catch (JSONException e) {
            // Do nothing.
        }
    }

	/**
	 * Method that initialize the menu list.
	 * @param menuList menu list.
	 */
	private void initList(final ArrayList<Menu> menuList) {
		// Initiate the list adapter.
		list.setAdapter(new SVExpandibleListAdapter(this, R.layout.main_cell, menuList) {
			// Fills one row view: the title comes from the item's name, and the icon is chosen by
			// matching the item id against the group ids.
			@Override
            public void onEntry(Object item, View view) {
				// Initiate the UI.
				TextView title = (TextView) view.findViewById(R.id.cell_title);
				ImageView itemIcon = (ImageView) view.findViewById(R.id.group_indicator);
                String idMenu = ((SubMenu) item).getId();
                // Sets the item data.
				title.setText(((SubMenu)item).getName());
				// The icon is made visible before the checks, so only the final unmatched branch
				// hides it.
				itemIcon.setVisibility(View.VISIBLE);
				// Check the item content to sets its image.
				if(IConstants.APPOINMENTS_AMBULATORY.equals(idMenu)) {
					itemIcon.setImageDrawable(getResources().getDrawable(R.drawable.citas_ambulatorias));
				} else if (IConstants.AFFILIATE_ASSIGNMENT_DATES.equals(idMenu)) {
                    itemIcon.setImageDrawable(getResources().getDrawable(R.drawable.solicitar_citas));
                } else if (IConstants.MANAGE_FL.equals(idMenu)) {
					itemIcon.setImageDrawable(getResources().getDrawable(R.drawable.citas_medicas));
                } else if (IConstants.AFFILIATE_MEDICAL_DATES.equals(idMenu)){
                    itemIcon.setImageDrawable(getResources().getDrawable(R.drawable.citas_medicas));
				} else if(IConstants.SEARCH_SCHEDULING_ACTIVITY.equals(idMenu)) {
					itemIcon.setImageDrawable(getResources().getDrawable(R.drawable.gestion_citas_medicas));
				} else if(IConstants.DASHBOARD_APPO.equals(idMenu)) {
					itemIcon.setImageDrawable(getResources().getDrawable(R.drawable.dashboard));
				} else if(IConstants.DASHBOARD_FL.equals(idMenu)) {
					itemIcon.setImageDrawable(getResources().getDrawable(R.drawable.dashboard));
				} else if(IConstants.DASHBOARD_TM.equals(idMenu)) {
					itemIcon.setImageDrawable(getResources().getDrawable(R.drawable.dashboard));
				} else {
					// INVISIBLE keeps the icon's space, so unmatched titles stay aligned with the
					// others; those rows also get a 14sp title.
					itemIcon.setVisibility(View.INVISIBLE);
					title.setTextSize(14);
				}
			}
		});
		// Removes the default group indicator once the list is laid out.
		list.post(new Runnable() {

			@Override
            public void run() {
				// This posted task runs after initList has returned, so it replaces the
				// standar_selector indicator set at the end of initList; moving that call after
				// this post would leave the selector in place.
				list.setGroupIndicator(null);
			}
		});

		// Initiate the OnGroupClickListener.
		list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				String idSelectedMenu;
				// groupPosition indexes menuList directly, so this lookup depends on the adapter's
				// groups being in the same order as menuList.
				idSelectedMenu =  menuList.get(groupPosition).getId();
				if(IConstants.APPOINMENTS_AMBULATORY.equals(idSelectedMenu)) {
					navigateToAmbulatoryQueryActivity();
                } else if(IConstants.AFFILIATE_MEDICAL_DATES.equals(idSelectedMenu)) {
                    navigateToAffiliateAppointmentsQueryActivity();
                } else if (IConstants.AFFILIATE_ASSIGNMENT_DATES.equals(idSelectedMenu)) {
                    navigateToAffiliateAppointmentsRequestActivity();
                } else if (IConstants.SEARCH_SCHEDULING_ACTIVITY.equals(idSelectedMenu)) {
                    navigateToSearchSchedulingActivity();
                }
				// Returning false lets the list still expand or collapse the group after any
				// navigation above.
				return false;
			}
		});

		// Initiate the OnChildListener.
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				String idSelectedSubMenu;
				String nameSelectedSubMenu;
				// The child's id and name are read from the submenus of the clicked group; the
				// name is passed on as the report title.
				idSelectedSubMenu = menuList.get(groupPosition).getSubMenus().get(childPosition).getId();
				nameSelectedSubMenu = menuList.get(groupPosition).getSubMenus().get(childPosition).getName();
				// Compare the selected item content with each item id.
				if(IConstants.MANAGE_AGENDS.equals(idSelectedSubMenu)) {
					navigateToFirstLevelCreateSchedulingActivity();
				} else if (IConstants.MANAGE_CAPITA.equals(idSelectedSubMenu)) {
					navigateToFirstLevelFilterSchedulingActivity();
				} else if (IConstants.QUERY_CAPITA.equals(idSelectedSubMenu)) {
					navigateToFirstLevelFilterAssignmentActivity();
                } else if (IConstants.DASHBOARD_AMBULATORY.equals(idSelectedSubMenu)) {
                    // Both ambulatory and telemedicine report ids open the ambulatory filter
                    // screen, and only the context constant tells that screen which report to
                    // show.
                    navigateToAmbulatoryReportFiltersActivity(IActivitiesConstants.AMBULATORY_CONTEXT,nameSelectedSubMenu);
                } else if (IConstants.DASHBOARD_AMBULATORY_ASSIGNED_DATES.equals(idSelectedSubMenu)) {
                    navigateToAmbulatoryReportFiltersActivity(IActivitiesConstants.AMBULATORY_ASSIGNED_DATE_CONTEXT,nameSelectedSubMenu);
                } else if (IConstants.DASHBOARD_FIRST_LEVEL.equals(idSelectedSubMenu)) {
                    navigateToFirstLevelReportFiltersActivity(IActivitiesConstants.FIRST_LEVEL_CONTEXT,nameSelectedSubMenu);
                } else if (IConstants.DASHBOARD_FIRST_LEVEL_ASSIGNED_DATES.equals(idSelectedSubMenu)) {
                    navigateToFirstLevelReportFiltersActivity(IActivitiesConstants.FIRST_LEVEL_ASSIGNED_DATE_CONTEXT,nameSelectedSubMenu);
                } else if (IConstants.DASHBOARD_TELEMEDICAL_ASSIGNED_DATES.equals(idSelectedSubMenu)) {
                    navigateToAmbulatoryReportFiltersActivity(IActivitiesConstants.TELEMEDICAL_ASSIGNED_DATE_REPORT_CONTEXT,nameSelectedSubMenu);
                } else if (IConstants.DASHBOARD_TELEMEDICAS_PENDING_DATES.equals(idSelectedSubMenu)) {
                    navigateToAmbulatoryReportFiltersActivity(IActivitiesConstants.TELEMEDICAL_PENDING_DATE_REPORT_CONTEXT,nameSelectedSubMenu);
                } else if(IConstants.DASHBOARD_48_HOURS_REPORST.equals(idSelectedSubMenu)) {
                    // The 48-hour report skips the filter screens and opens ReportsActivity
                    // directly, using the same two extras.
                    navigateTo48HoursReports(IActivitiesConstants.REPORTS_48_HOURS_CONTEX, nameSelectedSubMenu);
                }
				// Returning false leaves the click unconsumed, as in the group handler.
				return false;
			}
		});

		// Set synchronously, then overridden later by the posted task above.
		list.setGroupIndicator(getResources().getDrawable(R.drawable.standar_selector));
	}

	/**
	 * Navigation method.
	 */
	private void navigateToAmbulatoryQueryActivity() {
		Intent ambulatoryQueryActivity = new Intent(this, AmbulatoryQueryActivity.class);
		startActivity(ambulatoryQueryActivity);
	}


	/**
	 * Navigation to first level create scheduling modules.
	 */
	private void navigateToFirstLevelCreateSchedulingActivity(){
		Intent intent = new Intent(this, FirstLevelCreateSchedulingActivity.class);
		startActivity(intent);
	}

	/**
	 * Navigation to first level filter scheduling activity.
	 */
	private void navigateToFirstLevelFilterSchedulingActivity(){
		Intent intent = new Intent(this,FirstLevelFilterSchedulingAcitivity.class);
		startActivity(intent);
	}

	/**
	 * Navigation to first level filter assignment activity.
	 */
	private void navigateToFirstLevelFilterAssignmentActivity(){
		Intent intent = new Intent(this,FirstLevelFilterAssignmentActivity.class);
		startActivity(intent);
	}

    /**
     * Navigation to reports ambulatory.
     */
    private void navigateToAmbulatoryReportFiltersActivity(int contex, String title){
        Intent intent = new Intent(this, SearchAmbulatoryReportsActivity.class);
        // The same two keys are used by the first-level and 48-hour methods, so every report
        // target reads the same extras.
        intent.putExtra(IMainMenuConstants.EXTRA_REPORTS, contex);
        intent.putExtra(IMainMenuConstants.EXTRA_DASHBOARD_TITLE,title);
        startActivity(intent);
    }

    /**
     * Navigation to reports first level.
     */
    private void navigateToFirstLevelReportFiltersActivity(int contex, String title){
        Intent intent = new Intent(this, SearchFirstLevelReportsActivity.class);
        intent.putExtra(IMainMenuConstants.EXTRA_REPORTS, contex);
        intent.putExtra(IMainMenuConstants.EXTRA_DASHBOARD_TITLE, title);
        startActivity(intent);
    }

    /**
     * Navigation to reports ambulatory - 48 Hours
     */
    private void navigateTo48HoursReports(int context, String title) {
        Intent intent = new Intent(this, ReportsActivity.class);
        intent.putExtra(IMainMenuConstants.EXTRA_REPORTS, context);
        intent.putExtra(IMainMenuConstants.EXTRA_DASHBOARD_TITLE, title);
        startActivity(intent);
    }

    /**
     * Opened by a group click on AFFILIATE_MEDICAL_DATES; no extras are passed.
     */
    private void navigateToAffiliateAppointmentsQueryActivity() {
        Intent intent = new Intent(this, AffiliateAppointmentsQueryActivity.class);
        startActivity(intent);
    }

    /**
     * Opened by a group click on AFFILIATE_ASSIGNMENT_DATES; no extras are passed.
     */
    private void navigateToAffiliateAppointmentsRequestActivity() {
        Intent intent = new Intent(this, AffiliateAssignmentActivity.class);
        startActivity(intent);
    }

    /**
     * Opened by a group click on SEARCH_SCHEDULING_ACTIVITY; no extras are passed.
     */
    private void navigateToSearchSchedulingActivity() {
        Intent intent = new Intent(this, FirstLevelSearchSchedulingActivity.class);
        startActivity(intent);
    }
}
