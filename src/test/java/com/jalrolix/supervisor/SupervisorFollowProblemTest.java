package com.jalrolix.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import com.jalrolix.AppLauncher;
import com.jalrolix.RoleSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 11: the problems the supervisor follows for its salesmen, a problem's detail and a reply. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SupervisorFollowProblemTest {
    @Test
    public void followProblemsOfTheSalesmen() throws Exception {
        AppLauncher app = RoleSession.signIn("sup01", "sup01pass");
        RoleSession.menu(app, "Notify problem", "Follow problem");
        RoleSession.await(app, "tvKH");
        // the seed's five problems of SALE01 and SALE02, newest first
        assertEquals(5, ((ListView) AppLauncher.find(app.top(), "listFollowProblem")).getAdapter().getCount());
        assertTrue(RoleSession.texts(app.top(), "tvKH").get(0).endsWith("KH110 - Mini mart Lieu Giai"));

        // a problem's detail: the row opens it with its replies
        RoleSession.tap(app, "btnChiTiet", "");
        RoleSession.await(app, "tvProblemContent");
        assertTrue(RoleSession.text(app, "tvProblemContent").contains("Owner says the competitor is 5% cheaper"));
        ListView replies = (ListView) AppLauncher.find(app.top(), "lvEvaluation");
        assertEquals(2, replies.getAdapter().getCount()); // the header and the one reply in the seed
        app.run("text edContent Checked, price matched");
        app.run("click btSendFollowProblemDetail");
        app.run("wait 5000");
        // the reply is saved and the detail reloads with it
        replies = (ListView) AppLauncher.find(app.top(), "lvEvaluation");
        assertEquals(3, replies.getAdapter().getCount());
        assertTrue(RoleSession.shownText(app.top()).contains("Checked, price matched"));
    }
}
