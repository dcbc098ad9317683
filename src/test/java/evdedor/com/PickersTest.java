package evdedor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import evdedor.com.controller.StandarActivityController;
import evdedor.com.controller.activities.transversals.AffiliateQueryActivity;
import evdedor.com.controller.activities.transversals.AffiliateResultQueryActivity;
import evdedor.com.controller.activities.transversals.IPSQueryActivity;
import evdedor.com.controller.activities.transversals.IPSResultQueryActivity;
import evdedor.com.model.GlobalObjects;
import evdedor.com.model.models.Affiliate;
import evdedor.com.model.models.IPS;
import evdedor.com.model.models.Token;
import evdedor.com.view.SVAffiliateTextView;
import evdedor.com.view.SVIPSTextView;
import replacement.Data;

/**
 * J7-J11: the shared search and picker screens, opened the way the forms open them: the forms'
 * SV* fields and StandarActivityController's helpers run on a screen of the app's kind, and what
 * comes back is read as the forms' onActivityResult reads it.
 */
public class PickersTest extends AppTest {

	/** A bare screen of the app's kind to host the forms' fields (the forms come with later issues). */
	public static class Form extends StandarActivityController {
	}

	private Form form;

	@Before
	public void signedInForm() throws Exception {
		// The searches need a signed-in user's token; sign-in itself is another issue's job.
		GlobalObjects.setToken(new Token(Data.TOKEN_TYPE, server.data().issueToken(server.data().find("users", "Login", "operador1")), 3600));
		form = Robolectric.buildActivity(Form.class).setup().get();
	}

	@Test
	public void j7anIpsIsFoundPagedAndPickedIntoTheForm() {
		TextView id = new TextView(form), name = new TextView(form);
		Button search = new Button(form);
		SVIPSTextView field = new SVIPSTextView(form, 1, new TextView(form), id, name, search, null, null, null);
		search.performClick();
		Activity query = opened(form, 12);
		assertEquals(IPSQueryActivity.class, query.getClass());

		type(query, R.id.et_ips_name, "salud");
		click(query, "Buscar");
		Activity results = results(query, 12);
		assertEquals(IPSResultQueryActivity.class, results.getClass());
		assertEquals("salud", text(results, R.id.tv_header1));
		ListView list = results.findViewById(R.id.result_queries_list);
		assertEquals(20, list.getCount());
		assertEquals(22, scrollToTheEnd(list));
		assertEquals(22, distinct(list));

		pick(list, 21);
		handBack(query, results);
		field.setIps((IPS) handBack(form, query).getParcelableExtra("ipsList"));
		assertEquals("860102216", id.getText().toString());
		assertEquals("UNIDAD DE SALUD INFANTIL", name.getText().toString());
	}

	@Test
	public void j8anAffiliateIsFoundPagedAndPickedIntoTheForm() {
		TextView id = new TextView(form), name = new TextView(form);
		Button search = new Button(form);
		SVAffiliateTextView field = new SVAffiliateTextView(form, 1, new TextView(form), id, name, search, null, null, null, null);
		search.performClick();
		Activity query = opened(form, 13);
		assertEquals(AffiliateQueryActivity.class, query.getClass());

		type(query, R.id.et_last_name, "rodríguez");
		click(query, "Buscar");
		Activity results = results(query, 13);
		assertEquals(AffiliateResultQueryActivity.class, results.getClass());
		assertEquals("rodríguez", text(results, R.id.tv_header1));
		ListView list = results.findViewById(R.id.result_queries_list);
		assertEquals(20, list.getCount());
		assertEquals(23, scrollToTheEnd(list));
		assertEquals(23, distinct(list));

		pick(list, 22);
		handBack(query, results);
		field.setAffiliate((Affiliate) handBack(form, query).getParcelableExtra("affiliateList"));
		assertEquals("MS 5551234", id.getText().toString());
		assertEquals("RODRÍGUEZ SAMUEL", name.getText().toString());
	}

	@Test
	public void theDocumentAndTheMoreFiltersNarrowTheAffiliates() {
		form.onQueryAffiliateClick(null, 2);
		Activity query = opened(form, 13);
		Spinner types = query.findViewById(R.id.spn_identification);
		types.setSelection(1);
		type(query, R.id.et_id_num, "12345678");
		click(query, "Buscar");
		Activity results = results(query, 13);
		assertEquals("CC - 12345678", text(results, R.id.tv_header1));
		ListView list = results.findViewById(R.id.result_queries_list);
		assertEquals(1, list.getCount());
		assertEquals("AF001", ((Affiliate) list.getItemAtPosition(0)).getAffiliareId());

		// Back on the form, which clears itself, the names behind "more filters" narrow the surnames.
		handBack(query, results, Activity.RESULT_CANCELED, null);
		assertEquals("", text(query, R.id.et_id_num));
		assertEquals(View.GONE, query.findViewById(R.id.ll_filters).getVisibility());
		click(query, "Más filtros");
		assertEquals(View.VISIBLE, query.findViewById(R.id.ll_filters).getVisibility());
		assertEquals("Menos filtros", text(query, R.id.tv_more));
		type(query, R.id.et_last_name, "rodriguez");
		type(query, R.id.et_first_name, "juan");
		click(query, "Buscar");
		list = results(query, 13).findViewById(R.id.result_queries_list);
		assertEquals(1, list.getCount());
		assertEquals("AF003", ((Affiliate) list.getItemAtPosition(0)).getAffiliareId());
	}

	@Test
	public void aSearchWithoutFiltersIsRefused() {
		form.onQueryIPSClick(null, 1);
		Activity ips = opened(form, 12);
		click(ips, "Buscar");
		assertTrue(screenText(dialog().getWindow().getDecorView()).contains("Debe ingresar al menos un filtro de búsqueda"));
		assertNull(shadowOf(ips).getNextStartedActivityForResult());

		form.onQueryAffiliateClick(null, 1);
		Activity affiliates = opened(form, 13);
		((Spinner) affiliates.findViewById(R.id.spn_identification)).setSelection(1);
		click(affiliates, "Buscar");
		assertTrue(screenText(dialog().getWindow().getDecorView()).contains("Debe ingresar al menos un filtro de búsqueda"));
		assertNull(shadowOf(affiliates).getNextStartedActivityForResult());
	}

	@Test
	public void anEmptyResultSaysSoAndGoesBackToTheClearedForm() {
		form.onQueryIPSClick(null, 1);
		Activity ips = opened(form, 12);
		type(ips, R.id.et_ips_name, "ninguna");
		click(ips, "Buscar");
		emptyResultGoesBack(ips, 12);
		assertEquals("", text(ips, R.id.et_ips_name));

		form.onQueryAffiliateClick(null, 1);
		Activity affiliates = opened(form, 13);
		type(affiliates, R.id.et_last_name, "ninguno");
		click(affiliates, "Buscar");
		emptyResultGoesBack(affiliates, 13);
		assertEquals("", text(affiliates, R.id.et_last_name));
	}

	@Test
	public void firstLevelIpsPageThroughTheFirstLevelSearch() throws Exception {
		// More than a page of first-level IPS: every one but IPS007 becomes "Capita" for this test.
		ArrayList<Boolean> capita = new ArrayList<Boolean>();
		for (org.json.JSONObject ips : server.data().rows("ips")) {
			capita.add(ips.getBoolean("Capita"));
			ips.put("Capita", !ips.getString("IpsId").equals("IPS007"));
		}
		try {
			form.onQueryIPSClick(null, 2);
			Activity query = opened(form, 12);
			type(query, R.id.et_ips_name, "salud");
			click(query, "Buscar");
			ListView list = results(query, 12).findViewById(R.id.result_queries_list);
			assertEquals(21, scrollToTheEnd(list));
			assertEquals(21, distinct(list));
			for (int i = 0; i < list.getCount(); i++)
				assertFalse("IPS007".equals(((IPS) list.getItemAtPosition(i)).getIpsID()));
		} finally {
			for (int i = 0; i < capita.size(); i++)
				server.data().rows("ips").get(i).put("Capita", capita.get(i));
		}
	}

	// ---- helpers

	/** Starts the activity that the screen started for a result last, checking the request code. */
	private static Activity opened(Activity from, int requestCode) {
		IntentForResult sent = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull(from.getClass().getSimpleName() + " opened nothing", sent);
		assertEquals(requestCode, sent.requestCode);
		return start(sent.intent);
	}

	/** Waits for the query screen's answer and starts the result screen it opens. */
	private static Activity results(Activity query, int requestCode) {
		waitUntil("the results", () -> shadowOf(query).peekNextStartedActivityForResult() != null);
		return opened(query, requestCode);
	}

	/** Hands a finished screen's result back to the screen that opened it, as Android does; returns the result. */
	private static Intent handBack(Activity opener, Activity finished) {
		assertTrue(finished.getClass().getSimpleName() + " is still open", finished.isFinishing());
		return handBack(opener, finished, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	private static Intent handBack(Activity opener, Activity finished, int resultCode, Intent result) {
		shadowOf(opener).receiveResult(finished.getIntent(), resultCode, result);
		return result;
	}

	private static void emptyResultGoesBack(Activity query, int requestCode) {
		Activity results = results(query, requestCode);
		waitUntil("the warning", () -> dialog() != null);
		assertTrue(screenText(dialog().getWindow().getDecorView()).contains("No hay resultados para la consulta"));
		dialog().findViewById(R.id.bt_dialog_ok).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(results).getResultCode());
		handBack(query, results);
		assertFalse(query.isFinishing());
	}

	/** Scrolls to the last row until no more pages come; returns the rows then shown. */
	private static int scrollToTheEnd(ListView list) {
		while (true) {
			int count = list.getCount();
			list.setSelection(count - 1);
			long end = System.currentTimeMillis() + 2000;
			waitUntil("the list", () -> list.getCount() > count || System.currentTimeMillis() > end);
			if (list.getCount() == count) return count;
		}
	}

	/** The number of different records in the list. */
	private static int distinct(ListView list) {
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			ids.add(row instanceof IPS ? ((IPS) row).getIpsID() : ((Affiliate) row).getAffiliareId());
		}
		return ids.size();
	}

	private static void pick(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Clicks the view of the screen that shows the text. */
	private static void click(Activity screen, String text) {
		ArrayList<View> found = new ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertFalse("no " + text + " on " + screen.getClass().getSimpleName(), found.isEmpty());
		found.get(0).performClick();
	}
}
