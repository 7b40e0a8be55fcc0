/*
 * Gives the Robolectric tests helpers that act as both Android and the user. Every test starts
 * from an emptied database and a signed-out account. Activities go through their real lifecycle,
 * and sign-in passes through the launcher, MainActivity and a chooser result made by the test. The
 * menu, dialog and database helpers drain the main looper after each action, so listeners have
 * fired before a test asserts. Tests seed data with setValue on the same FirebaseDatabase the app
 * uses and check it with read or assertRead.
 */
package com.dormetix.arkarcy.echat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app as Android and a user would: activities, real menus and dialogs, stubs/ behind them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Resetting first cuts off activities left from the previous test before the data is wiped.
     */
    @Before
    public void emptyDatabase() {
        FirebaseDatabase.reset();
        FirebaseDatabase.getInstance().getReference().removeValue();
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Runs every task queued on the main looper, where the app's callbacks run; most helpers end
     * with it so their effects are visible at once.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts an activity as Android does: one that finishes in onCreate goes no further. */
    static Activity start(Intent intent) throws Exception {
        // The intent must name an Activity subclass; otherwise asSubclass throws
        // ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        // An activity that calls finish in onCreate, as chat does when signed out, stays only
        // created, as it would on Android.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        // Drains callbacks posted during creation, such as first database reads, before the test
        // looks at the screen.
        idle();
        return controller.get();
    }

    static Activity start(Class<? extends Activity> type) throws Exception {
        return start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * Starts the activity the manifest marks as launcher, so tests enter the app the way a user
     * does.
     */
    static Activity launchApp() throws Exception {
        return start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /**
     * Takes one intent from the application's record of started activities, or null once none are
     * left; each call removes the intent it returns.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Follows the app to the activity it started last (the first one taken), and forgets the rest. */
    static Activity follow() throws Exception {
        Intent last = nextStarted();
        // Empties the record, so a later nextStarted in the test sees only starts that happen
        // after this.
        while (nextStarted() != null) {
            // earlier ones are behind it
        }
        // With nothing started, last is null and start throws, so follow needs at least one
        // pending start.
        return start(last);
    }

    /**
     * Signs in on a device of its own, through the launcher and MainActivity, the test playing
     * Google's account chooser; the devices before it hear no more.
     */
    static Activity signIn(String email) throws Exception {
        idle();
        // Same steps as emptyDatabase without removeValue, so data written by earlier devices
        // stays for this one.
        FirebaseDatabase.reset();
        FirebaseAuth.getInstance().signOut();
        launchApp();
        Activity main = follow();
        // The click calls startActivityForResult; getNextStartedActivityForResult below fetches
        // that request, so the result carries its request code.
        main.findViewById(R.id.sign_in_button).performClick();
        // The email is used as the display name too.
        Intent account = new Intent().putExtra(GoogleSignInAccount.EXTRA_EMAIL, email).putExtra(GoogleSignInAccount.EXTRA_NAME, email);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, account);
        idle();
        // After Firebase sign-in, MainActivity starts the room list, and follow returns that
        // activity for the test to drive.
        return follow();
    }

    static String uid() {
        // Throws NullPointerException when no one is signed in, so call it after signIn.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** A menu item through the real menu, so that its android:onClick calls onGroupItemClick. */
    static void menu(Activity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    static AlertDialog dialog() {
        // The cast fails unless the latest dialog is an AppCompat AlertDialog; the helpers below
        // take it to be the dialog the last menu action opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Clicks a button of the latest dialog, e.g. BUTTON_POSITIVE, then idles so the writes it
     * triggers have landed.
     */
    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static String text(Object viewParent, int id) {
        // Searches either an activity or a view such as a list row; anything else fails the cast.
        return ((TextView) (viewParent instanceof Activity ? ((Activity) viewParent).findViewById(id) : ((android.view.View) viewParent).findViewById(id))).getText().toString();
    }

    static String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Creates a room from a room list's menu and returns its code. */
    static String createRoom(Activity list, String name) {
        menu(list, R.id.addchat);
        String message = dialogMessage();
        type(dialog(), R.id.chatname, name);
        press(AlertDialog.BUTTON_POSITIVE);
        // The code is the message's last five characters: "Share this code with your Friend :
        // Ab3x9" gives "Ab3x9".
        return message.substring(message.length() - 5);
    }

    static void join(Activity list, String code, String name) {
        menu(list, R.id.joinchat);
        type(dialog(), R.id.joincodet, code);
        type(dialog(), R.id.cname, name);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    static Object read(String path) {
        // A one-slot array lets the anonymous listener hand back the value; it stays null if the
        // path holds nothing or the read is cancelled.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The single-value read answers on the main looper, so idle must run before value[0] is
        // taken.
        idle();
        return value[0];
    }

    static void assertRead(Object expected, String path) {
        // The path is passed as the message, so a failure names the node that differed.
        assertEquals(path, expected, read(path));
    }
}
