package com.jalrolix.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import com.jalrolix.AppLauncher;
import com.jalrolix.RoleSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The image list by staff. */
@RunWith(RobolectricTestRunner.class)
public class SupervisorImageListTest {
    @Test
    public void imagesByStaff() throws Exception {
        AppLauncher app = RoleSession.signIn("sup01", "sup01pass");
        RoleSession.menu(app, "Customer", "View image list");
        app.run("wait 3000");
        Spinner staff = (Spinner) AppLauncher.find(app.top(), "spStaff");
        ListView list = (ListView) AppLauncher.find(app.top(), "lvCustomer");
        // the supervisor's two salesmen, and the customers photographed by either
        assertEquals(2, staff.getCount());
        // (a photo another test of the run uploaded to the shared stand-in may join them)
        assertTrue(list.getAdapter().getCount() >= 5);
        // SALE02 photographed two customers
        staff.setSelection(1);
        app.run("click btSearch");
        app.run("wait 4000");
        list = (ListView) AppLauncher.find(app.top(), "lvCustomer");
        assertEquals(2, list.getAdapter().getCount());
    }

    /** A customer's albums, an album's photos, the viewer, and a photo the supervisor takes there. */
    @Test
    public void albumsPhotosViewerAndTakingAPhoto() throws Exception {
        AppLauncher app = RoleSession.signIn("sup01", "sup01pass");
        RoleSession.fixAt(app, 21.0342, 105.8531);
        RoleSession.menu(app, "Customer", "View image list");
        app.run("wait 3000");
        GridView albums = openAlbums(app, "KH101");
        assertEquals("Photo customer name Tap hoa Minh Anh", RoleSession.text(app, "tvHoTenKH"));
        assertEquals(4, albums.getAdapter().getCount());
        // the shelf album's photo, then the viewer
        albums.performItemClick(albums.getAdapter().getView(1, null, albums), 1, 0);
        app.run("wait 4000");
        app.run(RoleSession.FRAME);
        GridView photos = (GridView) AppLauncher.find(app.top(), "gvImageView");
        assertEquals(1, photos.getAdapter().getCount());
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        app.run("wait 4000");
        app.run(RoleSession.FRAME);
        assertEquals("Note: Beverage shelf", RoleSession.text(app, "tvPhotoNote"));
        // one header, whose title the photo's own title replaced
        assertFalse(RoleSession.texts(app.top(), "tvTitle").contains("View image full"));
        // back to the albums: at the customer's door the supervisor takes a store-front photo
        app.run("back");
        app.run("wait 1000");
        app.run("back");
        app.run("wait 2000");
        takeStoreFrontPhoto(app);
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                com.jalrolix.common.database.DatabaseManager.getDatabasePath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
        android.database.Cursor c = db.rawQuery("SELECT COUNT(*) FROM MEDIA_ITEM WHERE OBJECT_ID = 101 AND MEDIA_ALBUM_ID = 1 AND CREATE_USER = 'sup01'", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
        db.close();
    }

    /** The album searched by date (type 4, "Shop closed") opens its photos too. */
    @Test
    public void dateSearchedAlbumOpensItsPhotos() throws Exception {
        AppLauncher app = RoleSession.signIn("sup01", "sup01pass");
        RoleSession.menu(app, "Customer", "View image list");
        app.run("wait 3000");
        GridView albums = openAlbums(app, "KH103");
        albums.performItemClick(albums.getAdapter().getView(3, null, albums), 3, 0);
        app.run("wait 4000");
        app.run(RoleSession.FRAME);
        // KH103's one photo of that album in the seed
        GridView photos = (GridView) AppLauncher.find(app.top(), "gvImageView");
        assertEquals(1, photos.getAdapter().getCount());
    }

    /** Albums remade from their saved state (the screen turns) still open the photos of the row's salesman only. */
    @Test
    public void recreatedAlbumsKeepTheRowsStaff() throws Exception {
        AppLauncher app = RoleSession.signIn("sup01", "sup01pass");
        RoleSession.fixAt(app, 21.0312, 105.8254);
        RoleSession.menu(app, "Customer", "View image list");
        app.run("wait 3000");
        openAlbums(app, "KH109");
        // at SALE02's customer KH109 the supervisor adds his own store-front photo, and the device syncs it
        takeStoreFrontPhoto(app);
        // the screen turns: the activity and its albums are made anew from their saved state
        app.run("recreate");
        app.run("wait 4000");
        app.run(RoleSession.FRAME);
        GridView albums = (GridView) AppLauncher.find(app.top(), "gvImageUserAlbumView");
        assertEquals("2", RoleSession.text(app, "tvNumImage").trim());
        albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
        app.run("wait 4000");
        app.run(RoleSession.FRAME);
        // SALE02's row shows SALE02's store-front photo, not the supervisor's as well
        GridView photos = (GridView) AppLauncher.find(app.top(), "gvImageView");
        assertEquals(1, photos.getAdapter().getCount());
    }

    /** Takes a store-front photo from the customer's albums, sends it from its review, and syncs the device. */
    private static void takeStoreFrontPhoto(AppLauncher app) throws Exception {
        app.run("click llTakePhoto");
        app.run("wait 2000");
        app.run("click Store front");
        app.run("wait 2000");
        app.run("click btnSave");
        app.run("wait 5000");
        com.jalrolix.common.util.SyncManager.downloadDatabase("20");
    }

    /** Opens the albums of the image list's customer with this code, from its row's picture button. */
    private static GridView openAlbums(AppLauncher app, String code) throws Exception {
        ListView list = (ListView) AppLauncher.find(app.top(), "lvCustomer");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (((android.widget.TextView) AppLauncher.find(row, "tvCustomerCodevsName")).getText().toString().contains(code)) {
                AppLauncher.find(row, "ll_list_picture").performClick();
                break;
            }
        }
        app.run("wait 4000");
        app.run(RoleSession.FRAME);
        return (GridView) AppLauncher.find(app.top(), "gvImageUserAlbumView");
    }
}
