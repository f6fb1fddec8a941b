/*
 * Searches sale01's photographed customers by name and by date, then opens one customer's albums,
 * an album's photo and the viewer's map button, and checks the date rules of the search. rows
 * reads each listImage row as "code count", the form every assertion compares, and day builds the
 * dd/MM/yyyy text the date fields take. Every action is followed by a wait so the screen settles
 * before it is read.
 */
package com.jalrolix.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.jalrolix.AppLauncher;
import com.jalrolix.RoleSession;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The image list's search, a customer's albums, an album's photos and the viewer with the map. */
@RunWith(RobolectricTestRunner.class)
public class ImageListTest {

	static List<String> rows(AppLauncher app) {
		ListView list = (ListView) AppLauncher.find(app.top(), "listImage");
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row reads as e.g. "KH101 2": the customer code, a space, then its photo count.
			out.add(((TextView) AppLauncher.find(row, "tvCustomerCode")).getText() + " "
					+ ((TextView) AppLauncher.find(row, "tvNumberPhoto")).getText());
		}
		return out;
	}

	/**
	 * Shifts today's date by offset days in the default time zone; Calendar rolls month and year
	 * as needed, so day(-1) is yesterday even on the first of a month.
	 */
	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
	}

	@Test
	public void searchAlbumsPhotosAndViewer() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		RoleSession.menu(app, "Visit", "View image list");
		app.run("wait 3000");
		// sale01's photographed customers with their photo counts (a photo another test uploaded may join them)
		assertTrue(rows(app).containsAll(Arrays.asList("KH103 1", "KH102 1", "KH101 2")));
		// by customer name
		app.run("text edCustomerName Minh");
		app.run("click mBtnTimKiem");
		app.run("wait 3000");
		assertEquals("[KH101 2]", rows(app).toString());
		// by date: today's photos only (KH102's was taken yesterday)
		app.run("text edCustomerName");
		app.run("text edTN " + day(0));
		app.run("click mBtnTimKiem");
		app.run("wait 3000");
		assertTrue(rows(app).containsAll(Arrays.asList("KH103 1", "KH101 2")));
		assertFalse(rows(app).contains("KH102 1"));

		// the customer's albums, then the shelf album's photo in the viewer
		ListView list = (ListView) AppLauncher.find(app.top(), "listImage");
		// The adapter position of KH101's row; if it were missing, indexOf gives -1 and getView
		// fails.
		int row = rows(app).indexOf("KH101 2");
		AppLauncher.find(list.getAdapter().getView(row, null, list), "ll_list_picture").performClick();
		app.run("wait 4000");
		app.run(RoleSession.FRAME);
		assertEquals("Photo customer name Tap hoa Minh Anh", RoleSession.text(app, "tvCustomerName"));
		GridView albums = (GridView) AppLauncher.find(app.top(), "gvImageUserAlbumView");
		// KH101 has four albums; position 1 below is the second one, holding the shelf photo.
		assertEquals(4, albums.getAdapter().getCount());
		albums.performItemClick(albums.getAdapter().getView(1, null, albums), 1, 0);
		app.run("wait 4000");
		app.run(RoleSession.FRAME);
		GridView photos = (GridView) AppLauncher.find(app.top(), "gvImageView");
		// The album holds one photo, at position 0, which opens in the viewer.
		assertEquals(1, photos.getAdapter().getCount());
		photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
		app.run("wait 4000");
		app.run(RoleSession.FRAME);
		assertEquals("Note: Beverage shelf", RoleSession.text(app, "tvPhotoNote"));
		// the map button shows where the photo was taken
		app.run("click ivIconMenu");
		app.run("wait 2000");
		assertTrue(RoleSession.shownText(app.top()).contains("Position in map"));
	}

	@Test
	public void dateSearchRules() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		RoleSession.menu(app, "Visit", "View image list");
		app.run("wait 3000");
		// the start after the end is refused
		app.run("text edTN " + day(0));
		// The start is today and the end yesterday, so the range is reversed.
		app.run("text edDN " + day(-1));
		app.run("click mBtnTimKiem");
		app.run("wait 1000");
		assertTrue(RoleSession.shownText(app.top()).contains("Date time invalid 2"));
		app.run("click Close");
		// no further back than two months
		app.run("text edTN " + day(-75));
		app.run("text edDN " + day(0));
		app.run("click mBtnTimKiem");
		app.run("wait 1000");
		assertTrue(RoleSession.shownText(app.top()).contains("two month"));
	}
}
