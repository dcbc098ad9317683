/*
 * Checks the main menu for a staff sign-in and for an affiliate sign-in. For staff it checks the
 * group labels and icons, then follows each entry in the STAFF table, checking the intent's target
 * class, its report extras and that the target activity really starts. For the affiliate it opens
 * both modules. The last part of each test checks the action bar: the menu button leads back to a
 * rebuilt menu, and the exit button leads to the login screen with CLEAR_TOP.
 */
package evdedor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import org.junit.Test;

import evdedor.com.controller.activities.LoginActivity;
import evdedor.com.controller.activities.MainMenuActivity;
import evdedor.com.controller.activities.affilate.AffiliateAppointmentsQueryActivity;
import evdedor.com.controller.activities.affilate.AffiliateAssignmentActivity;
import evdedor.com.controller.activities.ambulatory.AmbulatoryQueryActivity;
import evdedor.com.model.GlobalObjects;

/**
 * J6: the main menu of the profile opens every module; the action bar goes back to the menu or out
 * to the login screen.
 */
public class MainMenuTest extends AppTest {

	/**
	 * Menu ids are this prefix plus a table entry, e.g. "MedicalDates.LoadAgendaDate".
	 */
	private static final String M = "Mobile.Module.Views.";
	/**
	 * Screen class names are this package plus the table's subpackage and class.
	 */
	private static final String A = "evdedor.com.controller.activities.";

	/** Each staff menu id, the screen it opens and the report kind it sends (none for "-"). */
	private static final String[][] STAFF = {
		{"MedicalDates.LoadAgendaDate", "first_level.FirstLevelCreateSchedulingActivity", "-"},
		{"MedicalDates.AssignmentMD", "first_level.FirstLevelFilterSchedulingAcitivity", "-"},
		{"MedicalDates.QueryMedicalDate", "first_level.FirstLevelFilterAssignmentActivity", "-"},
		{"SearchAgendas", "first_level.FirstLevelSearchSchedulingActivity", "-"},
		{"DashboardAppo.AppointmentsAmbulatory", "reports.SearchAmbulatoryReportsActivity", "0"},
		{"DashboardAppo.AppoAssignedvsTime", "reports.SearchAmbulatoryReportsActivity", "3"},
		{"DashboardAppo.AppoAverange48Hours", "reports.ReportsActivity", "8"},
		{"DashboardFL.MedicalDates", "reports.SearchFirstLevelReportsActivity", "1"},
		{"DashboardFL.FLAssignedvsCanceled", "reports.SearchFirstLevelReportsActivity", "4"},
		{"DashboardTM.TMAssignedvsCanceled", "reports.SearchAmbulatoryReportsActivity", "6"},
		{"DashboardTM.TMPendingvsCanceled", "reports.SearchAmbulatoryReportsActivity", "5"}};

	@Test
	public void theStaffMenuShowsTheModulesWithIconsAndOpensEach() {
		Activity menu = signIn("operador1", "Clave2025", false);
		ExpandableListView list = menu.findViewById(R.id.menu_list);
		assertEquals("Citas Ambulatorias\nCitas Médicas\nConsultar Agendamiento\nIndicadores Ambulatorios\nIndicadores Primer Nivel\n"
				+ "Indicadores Telemedicina\n", screenText(list));
		// Groups 1 and 5 are the second and sixth rows shown; each icon is checked by the resource
		// it was created from.
		assertEquals(R.drawable.citas_medicas, shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.group_indicator)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.dashboard, shadowOf(((ImageView) list.getChildAt(5).findViewById(R.id.group_indicator)).getDrawable()).getCreatedFromResId());
		// Every screen opens for real, from the intent sent.
		assertEquals(AmbulatoryQueryActivity.class, openMenu(menu, M + "AmbulatoryManagement").getClass());
		for (String[] entry : STAFF) {
			// Checking both the intent's component and the class that start() builds catches a
			// menu that names one screen but opens another.
			Intent sent = clickMenu(menu, M + entry[0]);
			assertEquals(entry[0], A + entry[1], sent.getComponent().getClassName());
			assertEquals(entry[0], A + entry[1], start(sent).getClass().getName());
			if (entry[2].equals("-")) {
				// Entries with no report kind send no extras at all.
				assertNull(entry[0], sent.getExtras());
			} else {
				assertEquals(entry[0], Integer.parseInt(entry[2]), sent.getIntExtra("reports", -1));
				// A report entry's title extra must be one of the menu's own labels.
				assertTrue(entry[0], screenText(list).contains(sent.getStringExtra("dashboard_title") + "\n"));
			}
		}
		// The last group has no child indicator, so its icon view is hidden.
		View child = list.getChildAt(list.getChildCount() - 1);
		assertEquals(View.INVISIBLE, child.findViewById(R.id.group_indicator).getVisibility());

		// on the menu its own button does nothing; exit goes back to the login screen
		View bar = menu.getActionBar().getCustomView();
		bar.findViewById(R.id.btn_menu).performClick();
		// The menu's own button starts nothing.
		assertNull(shadowOf(menu).getNextStartedActivity());
		bar.findViewById(R.id.btn_exit).performClick();
		Intent exit = shadowOf(menu).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), exit.getComponent().getClassName());
		// The flag is masked so that other flags on the intent do not affect the check.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Test
	public void theAffiliateMenuOpensItsTwoModulesAndTheirBarLeadsBackOrOut() {
		// The last argument marks an affiliate sign-in, whose menu has only two entries.
		Activity menu = signIn("CE456789", "Afiliado123", true);
		assertEquals(AffiliateAppointmentsQueryActivity.class, openMenu(menu, M + "MedicalDatesAffiliate").getClass());
		Activity request = openMenu(menu, M + "AssignmentMDAffiliate");
		assertEquals(AffiliateAssignmentActivity.class, request.getClass());

		View bar = request.getActionBar().getCustomView();
		bar.findViewById(R.id.btn_menu).performClick();
		Intent back = shadowOf(request).getNextStartedActivity();
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The menu button passes the current menu list as text, so the menu can be rebuilt without
		// signing in again.
		assertEquals(GlobalObjects.getMenuList().toString(), back.getStringExtra("menuList"));
		Activity again = start(back);
		assertEquals(MainMenuActivity.class, again.getClass());
		// The rebuilt menu shows the affiliate's name, profile and both entries.
		assertEquals("GABRIELA RODRÍGUEZ\nUsuario - Régimen Contributivo\nSolicitar Cita\nMis Citas\n",
				screenText(again.findViewById(android.R.id.content)));
		bar.findViewById(R.id.btn_exit).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(request).getNextStartedActivity().getComponent().getClassName());
	}
}
