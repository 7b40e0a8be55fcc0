/*
 * Tests InsideChat, the room screen, against a local FcmServer that records every push request.
 * @Before points the app's FCM client at it through echat.fcm.url, and @After stops it. Most tests
 * build a two-member room with roomOfTwo and then switch accounts with signIn to act as either
 * member. Results are checked in the database nodes (Chat Room, recd, recdUSERS, Chat Rooms) and
 * in the message rows, where the other member's text is on one side and one's own on the other.
 */
package com.dormetix.arkarcy.echat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import fcm.FcmServer;

public class InsideChatTest extends AppTestBase {
    /**
     * A new server for each test; received holds the parsed JSON bodies and fills as requests
     * arrive, which is why notification polls.
     */
    private FcmServer fcm;

    @Before
    public void startFcm() throws Exception {
        fcm = new FcmServer();
        // Set before any activity starts; Common.getFCMClient reads the property on every call.
        System.setProperty("echat.fcm.url", fcm.url());
    }

    @After
    public void stopFcm() {
        fcm.stop();
    }

    static Activity open(String code, String name) throws Exception {
        // ref carries the room code, and val the member's own name for the room, which becomes the
        // title.
        return start(new Intent(RuntimeEnvironment.getApplication(), InsideChat.class).putExtra("ref", code).putExtra("val", name));
    }

    static void send(Activity room, String text) {
        ((EditText) room.findViewById(R.id.input)).setText(text);
        room.findViewById(R.id.fab).performClick();
        idle();
    }

    /** Ann creates a room that she calls Ours, Bob joins it as Mine; Bob's device is the current one. */
    static String roomOfTwo() throws Exception {
        // Bob signs in last, so the current device and uid() are his.
        String code = createRoom(signIn("ann@example.com"), "Ours");
        join(signIn("bob@example.com"), code, "Mine");
        return code;
    }

    static View message(Activity room, int position) {
        ListView list = room.findViewById(R.id.list_of_messages);
        // Builds the row straight from the adapter, so no layout pass is needed.
        return list.getAdapter().getView(position, null, list);
    }

    static int image(View message) {
        // Gives the resource id that the read mark was loaded from, e.g. R.drawable.deli or
        // R.drawable.read.
        return shadowOf(((ImageView) message.findViewById(R.id.imagedeli)).getDrawable()).getCreatedFromResId();
    }

    private JsonObject notification(int count) throws InterruptedException {
        // Waits up to 250 × 20 ms = 5 s for the count-th request, then asserts the exact count, so
        // an extra request fails too.
        for (int i = 0; i < 250 && fcm.received.size() < count; i++) {
            Thread.sleep(20);
        }
        assertEquals(count, fcm.received.size());
        // count is 1-based: notification(2) returns the second request.
        return fcm.received.get(count - 1);
    }

    @Test
    public void messagesShowMineRightAndTheOthersLeft() throws Exception {
        String code = roomOfTwo();
        send(open(code, "Mine"), "from bob");
        // On Ann's device, Bob's message is in the left text view and hers in the right.
        signIn("ann@example.com");
        Activity room = open(code, "Ours");
        assertEquals("Ours", ((AppCompatActivity) room).getSupportActionBar().getTitle());
        send(room, "from ann");

        View theirs = message(room, 0), mine = message(room, 1);
        ListView list = room.findViewById(R.id.list_of_messages);
        SimpleDateFormat time = new SimpleDateFormat("hh:mm a");
        assertEquals("from bob", text(theirs, R.id.message_text_layout));
        assertEquals(time.format(((ChatMessage) list.getItemAtPosition(0)).getMessageTime()), text(theirs, R.id.time));
        // Each row fills one side and leaves the other side's text empty.
        assertEquals("", text(theirs, R.id.message_text_layoutt));
        assertEquals("from ann", text(mine, R.id.message_text_layoutt));
        assertEquals(time.format(((ChatMessage) list.getItemAtPosition(1)).getMessageTime()), text(mine, R.id.timet));
        assertEquals("", text(mine, R.id.message_text_layout));
        // deli is the mark while messageRead is still 0.
        assertEquals(R.drawable.deli, image(mine));
    }

    @Test
    public void sendPushesTheMessageAndUpdatesTheRoom() throws Exception {
        String code = roomOfTwo();
        String bob = uid(), ann = (String) read("ChatR/" + code + "/user1");
        Activity room = open(code, "Mine");
        send(room, "hello");
        // Taken after the send and negated like the stored times; compared within 5000 ms.
        long sent = -new Date().getTime();

        Map<?, ?> messages = (Map<?, ?>) read("Chat Room/" + code);
        Map<?, ?> message = (Map<?, ?>) messages.values().iterator().next();
        assertEquals("hello", message.get("messageText"));
        assertEquals(bob, message.get("messageUser"));
        assertEquals("", text(room, R.id.input));
        // A send sets unread to "1" and recd/user to the sender, the state that chatRecycler's
        // badge reads.
        assertRead("1", "recd/" + code + "/unread");
        assertRead(bob, "recd/" + code + "/user");
        for (String user : new String[]{ann, bob}) {
            assertEquals(sent, (Long) read("recdUSERS/" + user + "/" + code + "/messagetime"), 5000);
        }
        // After a send, Chat Rooms/<code>-<name> holds the time, where creation stored the
        // "<code>-<name>" string.
        assertEquals(sent, (Long) read("Chat Rooms/" + code + "-Mine"), 5000);
        assertRead(bob, "sender/users/" + code + "/user");

        // Empty text sends nothing: still one message, and unread unchanged.
        send(room, "");
        assertEquals(1, ((Map<?, ?>) read("Chat Room/" + code)).size());
        assertRead("1", "recd/" + code + "/unread");

        // a member who leaves later does not touch the time of what was sent
        Object time = read("recdUSERS/" + bob + "/" + code + "/messagetime");
        // The sleep means any rewrite would store a different millisecond and fail the compare.
        Thread.sleep(5);
        FirebaseDatabase.getInstance().getReference().child("ChatR").child(code).child("user1").removeValue();
        idle();
        assertRead(time, "recdUSERS/" + bob + "/" + code + "/messagetime");
    }

    @Test
    public void notificationGoesToTheOtherMemberWhicheverSends() throws Exception {
        String code = roomOfTwo();
        String ann = (String) read("ChatR/" + code + "/user1");
        send(open(code, "Mine"), "from bob");
        JsonObject toAnn = notification(1);
        // Every sign-in in this process stores the same instance token, so the current token
        // equals the one under Ann.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), toAnn.get("to").getAsString());
        assertEquals("from bob", toAnn.getAsJsonObject("notification").get("body").getAsString());
        // The title is the receiver's own name for the room: Ours for Ann, Mine for Bob.
        assertEquals("Ours", toAnn.getAsJsonObject("notification").get("title").getAsString());
        // a later new token or name sends nothing again
        FirebaseDatabase.getInstance().getReference().child("users").child(ann).child("device_token").setValue("new-token");
        FirebaseDatabase.getInstance().getReference().child("recdUSERS").child(ann).child(code).child("cname").setValue("Renamed");
        idle();
        // idle cannot wait for the server's thread, so a short sleep lets a stray request arrive
        // before the count check.
        Thread.sleep(300);
        assertEquals(1, fcm.received.size());

        signIn("ann@example.com");
        send(open(code, "Ours"), "from ann");
        JsonObject toBob = notification(2);
        assertEquals("from ann", toBob.getAsJsonObject("notification").get("body").getAsString());
        assertEquals("Mine", toBob.getAsJsonObject("notification").get("title").getAsString());
    }

    @Test
    public void renameChangesTheNameEverywhere() throws Exception {
        String code = createRoom(signIn("ann@example.com"), "Ours");
        Activity room = open(code, "Ours");
        menu(room, R.id.rename);
        type(dialog(), R.id.chatname, "");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Make sure You Entered the chat name.", ShadowToast.getTextOfLatestToast());
        assertRead("Ours", "recdUSERS/" + uid() + "/" + code + "/cname");

        menu(room, R.id.rename);
        type(dialog(), R.id.chatname, "Renamed");
        press(AlertDialog.BUTTON_POSITIVE);
        assertRead("Renamed", "recdUSERS/" + uid() + "/" + code + "/cname");
        // Rename rewrites the values but keeps the old keys ending in -Ours.
        assertRead(code + "-Renamed", "Chat Rooms/" + code + "-Ours");
        assertRead(code + "-Renamed", "newusers/" + uid() + "/chatRooms/" + code + "-Ours");
        assertEquals("Renamed", ((AppCompatActivity) room).getSupportActionBar().getTitle());
    }

    @Test
    public void deleteRemovesTheRoomForMeOnly() throws Exception {
        String code = roomOfTwo();
        String bob = uid();
        signIn("ann@example.com");
        Activity room = open(code, "Ours");
        menu(room, R.id.deletechatroom);
        // The negative button cancels, and the row stays.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertNotNull(read("recdUSERS/" + uid() + "/" + code));

        menu(room, R.id.deletechatroom);
        // The positive button removes only Ann's side (her row, ChatR user1 and her newusers
        // entries); Bob keeps user2 and his row, and the screen finishes into chatRecycler.
        press(AlertDialog.BUTTON_POSITIVE);
        assertNull(read("recdUSERS/" + uid() + "/" + code));
        assertNull(read("ChatR/" + code + "/user1"));
        assertNull(read("newusers/" + uid() + "/chatRoom/" + code));
        assertNull(read("newusers/" + uid() + "/chatRooms/" + code + "-Ours"));
        assertRead(bob, "ChatR/" + code + "/user2");
        assertRead("Mine", "recdUSERS/" + bob + "/" + code + "/cname");
        assertTrue(room.isFinishing());
        assertEquals(chatRecycler.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void shareCodeSendsTheCode() throws Exception {
        Activity room = open(createRoom(signIn("ann@example.com"), "Ours"), "Ours");
        menu(room, R.id.sharecode);
        String code = room.getIntent().getStringExtra("ref");
        assertTrue(ChatRecyclerTest.shared().contains("Join me using code : " + code));
    }

    @Test
    public void backAndUpReturnToTheRoomList() throws Exception {
        String code = createRoom(signIn("ann@example.com"), "Ours");
        Activity room = open(code, "Ours");
        // A full down and up pair is what triggers Back handling.
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(room.isFinishing());
        assertEquals(chatRecycler.class.getName(), nextStarted().getComponent().getClassName());

        room = open(code, "Ours");
        ActionBar bar = ((AppCompatActivity) room).getSupportActionBar();
        // The Up arrow must be shown; pressing home then acts like Back.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(room).clickMenuItem(android.R.id.home);
        assertTrue(room.isFinishing());
        assertEquals(chatRecycler.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void unreadRisesByOnePerMessage() throws Exception {
        String code = createRoom(signIn("ann@example.com"), "Ours");
        Activity room = open(code, "Ours");
        // Each send by the same member adds one, giving "1", "2", "3", stored as strings.
        for (int i = 1; i <= 3; i++) {
            send(room, "message " + i);
            assertRead(String.valueOf(i), "recd/" + code + "/unread");
        }
    }

    @Test
    public void ownMessageShowsReadOnceTheOtherOpenedTheRoom() throws Exception {
        String code = createRoom(signIn("ann@example.com"), "Ours");
        Activity room = open(code, "Ours");
        send(room, "hello");
        assertEquals(R.drawable.deli, image(message(room, 0)));
        // Only one message exists, so the first key is its push key.
        String key = ((Map<?, ?>) read("Chat Room/" + code)).keySet().iterator().next().toString();
        // Writes what an opening by the other member sets; the mark must follow the live change.
        FirebaseDatabase.getInstance().getReference().child("Chat Room").child(code).child(key).child("messageRead").setValue(1);
        idle();
        assertEquals(R.drawable.read, image(message(room, 0)));
    }
}
