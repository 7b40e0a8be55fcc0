/*
 * Checks sign-in and sign-out under Robolectric. It drives the activities through helpers
 * inherited from AppTestBase, then judges the result by the FirebaseAuth user, the next started
 * activity, whether an activity is finishing, and the toasts shown. The stub Google and Firebase
 * classes let an email alone pick the account. Both sign-out tests end in assertSignedOut.
 */
package com.dormetix.arkarcy.echat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestBase {

    @Test
    public void signInOpensRoomListWithTheAccountsOwnUid() throws Exception {
        Activity list = signIn("ann@example.com");
        // Kept so the later sign-ins can show that another email gets another uid and the same
        // email gets the same uid back.
        String ann = uid();
        assertTrue(list instanceof chatRecycler);
        assertFalse(list.isFinishing());
        // Sign-in is expected to store this device's instance token at users/<uid>/device_token
        // for the account just signed in.
        assertRead(FirebaseInstanceId.getInstance().getToken(), "users/" + ann + "/device_token");

        signIn("bob@example.com");
        assertNotEquals(ann, uid());
        signIn("ann@example.com");
        assertEquals(ann, uid());
    }

    @Test
    public void cancelledSignInStaysSignedOutWithToast() throws Exception {
        launchApp();
        Activity main = follow();
        main.findViewById(R.id.sign_in_button).performClick();
        // Answering the sign-in Intent with RESULT_CANCELED and no data makes the stub
        // GoogleSignIn return a failed Task. That is the path that must show the toast and leave
        // no user.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("Sign in failed.", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(main.isFinishing());
    }

    @Test
    public void signOutFromRoomList() throws Exception {
        Activity list = signIn("ann@example.com");
        menu(list, R.id.signout);
        assertSignedOut(list);
    }

    @Test
    public void signOutFromOlderRoomList() throws Exception {
        signIn("ann@example.com");
        ActivityController<chat> older = Robolectric.buildActivity(chat.class).setup();
        Activity chat = older.get();
        ((Toolbar) chat.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.signout, 0);
        // the screen closes before Google answers
        older.pause().stop();
        idle();
        assertSignedOut(chat);
        assertTrue(ShadowToast.showedToast("Sign out Successfully!"));
    }

    /**
     * Also relaunches the app: a second redirect to MainActivity shows that the signed-out state
     * outlives the activity that signed out.
     */
    private static void assertSignedOut(Activity list) throws Exception {
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(list.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(launchApp().isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
