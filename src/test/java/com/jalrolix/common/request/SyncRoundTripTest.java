/*
 * Logs in as sale01, then posts SQL statements built by StaffCustomer to
 * queryController/executeSql through a BaseRequest subclass. It waits for each answer by polling a
 * shared field while idling the main looper. It then downloads staff 31's database snapshot and
 * queries it directly to check that the insert-then-update left one row with the updated values.
 * The login has to come before the posts, and every post must finish before the download.
 */
package com.jalrolix.common.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.jalrolix.AppLauncher;
import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.common.global.RequestContext;
import com.jalrolix.common.global.ServerConfig;
import com.jalrolix.common.util.SyncManager;
import com.jalrolix.core.net.event.NetworkEvent;
import com.jalrolix.core.net.event.RequestWrapper;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.data.json.core.JsonMap;
import com.jalrolix.function.dto.debit.StaffCustomer;
import com.jalrolix.utils.StringUtils;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A statement list made by the app's own builder (StaffCustomer) goes through BaseRequest and
 * ApiClient to the stand-in server's executeSql, and comes back in the staff's next snapshot.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncRoundTripTest {
	/**
	 * Written by the request callbacks and read by post; post sets it to null before each call so
	 * that a previous answer is not taken as the new one.
	 */
	private JsonMap reply;

	/**
	 * One request object is shared by all posts. A completed call stores the body, and a network
	 * event stores a synthetic result whose errorCode is the event type, so post always finds an
	 * errorCode.
	 */
	private final BaseRequest request = new BaseRequest() {
		@Override
		public void onRequestComplete(RequestWrapper response) {
			reply = new JsonMap(response.getBody());
		}

		@Override
		public void onEvent(NetworkEvent event) {
			reply = new JsonMap("{\"result\":{\"errorCode\":" + event.getType() + "}}");
		}
	};

	@Test
	public void statementsAreAppliedOnceAndComeBackInTheSnapshot() throws Exception {
		// Points the app's server settings at the server AppLauncher starts; it must run before
		// any login or post.
		ServerConfig.applyServer(AppLauncher.startServer());
		Vector<String> login = new Vector<String>();
		login.add("userName");
		login.add("sale01");
		login.add("password");
		// The password is sent encrypted with the user name as the second argument, in the form
		// the login endpoint is called with here.
		login.add(StringUtils.encrypt("sale01pass", "sale01"));
		// 200 means the login succeeded; the posts below depend on that session.
		assertEquals(200, SyncManager.login(login).getObject("result").getInt("errorCode"));

		StaffCustomer link = new StaffCustomer();
		link.staffId = 31;
		link.customerId = 990001;
		link.shopId = 1;
		link.routingId = 1;
		link.exceptionOrderDate = "2024-05-06 07:08:09";
		// The first post inserts the link with route 1 and an exception order date.
		assertEquals(200, post(body(link)));
		link.routingId = 2;
		link.exceptionOrderDate = null;
		// The update body is kept so that the exact same logId can be sent twice.
		Vector<Object> update = body(link);
		assertEquals(200, post(update));
		// the same log again is refused as already applied
		assertEquals(244, post(update));

		// Downloads staff 31's snapshot to the local database path, which is then opened
		// read-only.
		SyncManager.downloadDatabase("31");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseManager.getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT COUNT(*), MAX(ROUTING_ID), MAX(EXCEPTION_ORDER_DATE) FROM STAFF_CUSTOMER"
				+ " WHERE STAFF_ID = ? AND CUSTOMER_ID = ?", new String[] { "31", "990001" });
		assertTrue(c.moveToFirst());
		// One row means the second post updated the link instead of adding another; route 2 and a
		// null date are the second post's values.
		assertEquals(1, c.getInt(0));
		assertEquals(2, c.getInt(1));
		assertNull(c.getString(2));
		c.close();
		db.close();
	}

	/** The executeSql body the request handlers build: listSql, md5Data, logId, IMEI. */
	private static Vector<Object> body(StaffCustomer link) {
		JsonList listSql = new JsonList();
		listSql.add(link.buildInsertOrUpdate());
		Vector<Object> para = new Vector<Object>();
		para.add("listSql");
		para.add(listSql);
		para.add("md5Data");
		// md5Data is the MD5 of the JSON text of listSql, so it must be computed from the same
		// list that is sent.
		para.add(StringUtils.md5(listSql.toString()));
		para.add("logId");
		// nanoTime makes each built body's logId unique. That is why only re-sending the same
		// Vector repeats a log, which gives the 244 seen above.
		para.add("roundtrip-" + System.nanoTime());
		para.add("IMEI");
		para.add("deviceImei");
		return para;
	}

	/**
	 * Posts the body and blocks until a callback fills reply, then returns the result's errorCode.
	 */
	private int post(Vector<Object> body) throws InterruptedException {
		reply = null;
		request.postJson("queryController/executeSql", body, new RequestContext());
		// Polls up to 1500 times at 20 ms, about 30 seconds. Each round idles the main looper so
		// that callbacks posted to it can run.
		for (int i = 0; reply == null && i < 1500; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("no answer from the server", reply);
		return reply.getObject("result").getInt("errorCode");
	}
}
