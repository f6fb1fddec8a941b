package com.jalrolix.sale;

import com.jalrolix.RoleSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolix.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Visit group: today's route customer list with its name search, and the routed customers
 * of the staff, checked against the stand-in's seed (8 customers on route R-N01).
 */
@RunWith(RobolectricTestRunner.class)
public class VisitCustomersTest {

	@Test
	public void customerListSearchesByName() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		RoleSession.fixAt(app, 21.0390, 105.8521);
		assertEquals("Customer list view", RoleSession.text(app, "tvTitle"));
		app.run("text edCusName Cafe");
		app.run("click ll_search");
		app.run("wait 2000");
		ListView list = (ListView) AppLauncher.find(app.top(), "lstCustomerList");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("2", RoleSession.text(app, "tv_customer_not_sale"));
		assertEquals("KH103", ((TextView) AppLauncher.find(list.getAdapter().getView(0, null, list), "tvCustomerCode")).getText().toString());
		assertEquals("KH107", ((TextView) AppLauncher.find(list.getAdapter().getView(1, null, list), "tvCustomerCode")).getText().toString());
		// KH107 has not been visited today: it can be checked in
		assertEquals("Checkin", ((TextView) AppLauncher.find(list.getAdapter().getView(1, null, list), "visitCus")).getText().toString());
	}

	@Test
	public void routedCustomersListsTheStaffsRoute() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		RoleSession.menu(app, "Visit", "Customer routed view");
		assertEquals("Total: 8", RoleSession.text(app, "tvCustomerTotal"));
		ListView list = (ListView) AppLauncher.find(app.top(), "lvRoutedCustomer");
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("KH107 - Cafe Long Bien", RoleSession.text(app, "tvRoutedCustomer"));
	}

	@Test
	public void createCustomerMenuOpensTheListOfCreatedCustomers() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		RoleSession.menu(app, "Visit", "Create new customer");
		assertEquals("Create new customer", RoleSession.text(app, "tvTitle"));
		android.widget.Spinner state = (android.widget.Spinner) AppLauncher.find(app.top(), "spinnerState");
		assertEquals("All", state.getSelectedItem().toString());
	}

	/**
	 * A routed customer's screen, one section under the other: its information and extra
	 * attributes, this month's sales and last orders, the sales history by product, and its notes
	 * and problems (seed: KH102, order IN-31-0002, problem "Collect the signed contract."), and
	 * the average of its sales in the three months before this one.
	 */
	@Test
	public void routedCustomersInformationHistoryAndProblems() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
				com.jalrolix.common.database.DatabaseManager.getDatabasePath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
		java.util.Calendar month = java.util.Calendar.getInstance();
		for (int i = 1; i <= 3; i++) {
			month.add(java.util.Calendar.MONTH, -1);
			db.execSQL("INSERT INTO SALE_ORDER (SALE_ORDER_ID, CUSTOMER_ID, TYPE, ORDER_DATE, TOTAL) VALUES (?, 102, 1, ?, ?)",
					new Object[]{9000 + i, String.format(java.util.Locale.US, "%tY-%<tm-15 10:00:00", month), i == 3 ? 600000 : i * 100000});
		}
		db.close();
		RoleSession.menu(app, "Visit", "Customer routed view");
		ListView list = (ListView) AppLauncher.find(app.top(), "lvRoutedCustomer");
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		RoleSession.await(app, "tvCustomerCodeName");
		assertEquals("Customer info view", RoleSession.text(app, "tvTitle"));
		ListView info = (ListView) AppLauncher.find(app.current().getWindow().getDecorView(), "listFollowProblem");
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < info.getAdapter().getCount(); i++) shown.append(texts(info.getAdapter().getView(i, null, info))).append('\n');
		String all = shown.toString();
		assertTrue(all, all.contains("Customer: KH102 - Mini mart Hoa Binh|Address: 18 Hang Bac, Hoan Kiem, Ha Noi|Phone customer: 0911000102|Mini mart|"));
		assertTrue(all, all.contains("Shop area (m2): 60"));
		assertTrue(all, all.contains("List order|\n1|IN-31-0002|"));
		assertTrue(all, all.contains("|1,582,000|"));
		assertTrue(all, all.contains("1|BEV002 - Orange juice 330ml|0/0|3/0|"));
		assertTrue(all, all.contains("List note|\n1|Customer: KH102 - Mini mart Hoa Binh|Other|Collect the signed contract.|"));
		// 100,000, 200,000 and 600,000 in the three months before this one
		assertTrue(all, all.contains("\n300,000 VND|"));
	}

	/** The texts a row shows, joined by "|". */
	private static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}
}
