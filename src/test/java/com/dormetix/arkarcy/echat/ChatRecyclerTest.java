/*
 * Tests the room list, chatRecycler, through its RecyclerView and options menu, checking both the
 * rows shown and the database nodes each action writes. Each signIn acts as a separate device, so
 * two-member cases switch accounts in turn. Writes by an imagined other member are made directly
 * with setValue and then idle. row measures and lays out the list before reading a child, so row
 * views exist when a test looks at them.
 */
package com.dormetix.arkarcy.echat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class ChatRecyclerTest extends AppTestBase {

    /**
     * Lays the list out in a 1000 by 2000 box on every call; a position with no laid-out child
     * gives null.
     */
    static View row(Activity list, int position) {
        RecyclerView rows = list.findViewById(R.id.chatr_list);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        return rows.getChildAt(position);
    }

    static int rowCount(Activity list) {
        return ((RecyclerView) list.findViewById(R.id.chatr_list)).getAdapter().getItemCount();
    }

    /** The text of a share chooser's ACTION_SEND. */
    static String shared() {
        // Sharing goes through Intent.createChooser, so the started intent is the chooser and the
        // ACTION_SEND inside it sits in EXTRA_INTENT.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void listShowsRoomsNewestFirstAndMovesARoomWithANewMessageToTop() throws Exception {
        Activity list = signIn("ann@example.com");
        String older = createRoom(list, "Older");
        // The sleep gives the two rooms different millisecond times, which the expected order
        // depends on.
        Thread.sleep(5);
        createRoom(list, "Newer");
        assertEquals("Newer", text(row(list, 0), R.id.ctext));
        assertEquals("Older", text(row(list, 1), R.id.ctext));
        assertEquals(uid(), text(row(list, 1), R.id.utext));
        // messagetime is stored negated, so negating it back gives the milliseconds that the row's
        // hh:mm a label is formatted from.
        long time = -(Long) read("recdUSERS/" + uid() + "/" + older + "/messagetime");
        assertEquals(new SimpleDateFormat("hh:mm a").format(new Date(time)), text(row(list, 1), R.id.ctime));
        // An empty badge while this user is the last writer.
        assertEquals("", text(row(list, 1), R.id.unrtext));

        // A new message in Older moves it back above Newer, so the list follows changes live.
        InsideChatTest.send(InsideChatTest.open(older, "Older"), "hello");
        assertEquals("Older", text(row(list, 0), R.id.ctext));
    }

    @Test
    public void createWritesTheRoomAndListsIt() throws Exception {
        Activity list = signIn("ann@example.com");
        menu(list, R.id.addchat);
        String message = dialogMessage();
        String code = message.substring(message.length() - 5);
        // The whole message is fixed text followed by the code, which is what createRoom's
        // last-five-characters rule relies on.
        assertEquals("Share this code with your Friend : " + code, message);
        // Five characters, each from this set.
        assertTrue(code.matches("[0123456789ACEFGHJKLMNPQRUVWXYabcdefhijkprstuvwx]{5}"));
        dialog().findViewById(R.id.btnshare).performClick();
        assertTrue(shared().contains(code));
        type(dialog(), R.id.chatname, "Study");
        press(AlertDialog.BUTTON_POSITIVE);

        String me = uid();
        // One create writes all of these: unread "0" under sender/unread and recd with recd/user
        // as the creator, the row under recdUSERS/<uid>/<code>, sender/users, Chat Rooms and
        // newusers entries keyed <code>-<name>, the room under Chat Room, and ChatR/<code>/user1
        // for the creator.
        assertRead("0", "sender/unread/" + code + "/unread");
        assertRead("0", "recd/" + code + "/unread");
        assertRead(me, "recd/" + code + "/user");
        Map<?, ?> row = (Map<?, ?>) read("recdUSERS/" + me + "/" + code);
        assertEquals("Study", row.get("cname"));
        assertEquals(code, row.get("ccode"));
        // Negative, because every messagetime is stored negated.
        assertTrue((Long) row.get("messagetime") < 0);
        assertRead(me, "sender/users/" + code + "/user");
        assertRead(code + "-Study", "Chat Rooms/" + code + "-Study");
        assertRead(code, "Chat Room/" + code);
        assertRead(me, "ChatR/" + code + "/user1");
        assertRead(code, "newusers/" + me + "/chatRoom/" + code);
        assertRead(code + "-Study", "newusers/" + me + "/chatRooms/" + code + "-Study");
        assertEquals("Study", text(row(list, 0), R.id.ctext));
    }

    @Test
    public void joinMakesTheSecondAccountUser2AndListsTheRoom() throws Exception {
        String code = createRoom(signIn("ann@example.com"), "Ours");
        Activity list = signIn("bob@example.com");
        // Bob's list is empty until he joins.
        assertEquals(0, rowCount(list));
        join(list, code, "Mine");

        String bob = uid();
        assertRead(bob, "ChatR/" + code + "/user2");
        assertRead(code, "newusers/" + bob + "/chatRoom/" + code);
        assertRead(code + "-Mine", "newusers/" + bob + "/chatRooms/" + code + "-Mine");
        assertRead("Mine", "recdUSERS/" + bob + "/" + code + "/cname");
        assertEquals("Mine", text(row(list, 0), R.id.ctext));

        // later messages and renames stay
        FirebaseDatabase.getInstance().getReference().child("recdUSERS").child(bob).child(code).child("cname").setValue("Renamed");
        FirebaseDatabase.getInstance().getReference().child("Chat Room").child(code).push().setValue(new ChatMessage("hi", bob));
        idle();
        assertRead("Renamed", "recdUSERS/" + bob + "/" + code + "/cname");

        // a full room takes nobody else, while another room waits for its second member
        createRoom(signIn("carl@example.com"), "Other");
        // uid() is now Dave's, the current device, so the null read shows he got no row for the
        // full room.
        join(signIn("dave@example.com"), code, "Theirs");
        assertRead(bob, "ChatR/" + code + "/user2");
        assertNull(read("recdUSERS/" + uid() + "/" + code));
    }

    @Test
    public void openingARoomTheOtherWroteInMarksItRead() throws Exception {
        Activity list = signIn("ann@example.com");
        String code = createRoom(list, "Ours");
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        // Writes the state a send by the other member leaves: recd/user set to that member and
        // unread "1".
        root.child("Chat Room").child(code).push().setValue(new ChatMessage("hi", "bob"));
        root.child("recd").child(code).child("user").setValue("bob");
        root.child("recd").child(code).child("unread").setValue("1");
        idle();

        row(list, 0).performClick();
        idle();
        // The tap starts InsideChat with ref as the code and val as this member's own name for the
        // room.
        Intent room = nextStarted();
        assertEquals(InsideChat.class.getName(), room.getComponent().getClassName());
        assertEquals(code, room.getStringExtra("ref"));
        assertEquals("Ours", room.getStringExtra("val"));
        // Opening resets unread to "0", makes this user recd/user and sets the other's message to
        // read.
        assertRead("0", "recd/" + code + "/unread");
        assertRead(uid(), "recd/" + code + "/user");
        Map<?, ?> message = (Map<?, ?>) ((Map<?, ?>) read("Chat Room/" + code)).values().iterator().next();
        // Firebase returns whole numbers as Long, hence 1L.
        assertEquals(1L, message.get("messageRead"));

        // what Bob sends after Ann left the list stays unread
        root.child("Chat Room").child(code).push().setValue(new ChatMessage("again", "bob"));
        root.child("recd").child(code).child("user").setValue("bob");
        root.child("recd").child(code).child("unread").setValue("1");
        idle();
        // unread stays "1", so the room is marked read once at the tap and not on every later
        // change.
        assertRead("1", "recd/" + code + "/unread");
    }

    @Test
    public void shareAppSendsTheAppsText() throws Exception {
        menu(signIn("ann@example.com"), R.id.shareapp);
        assertTrue(shared().startsWith("Hey ! Let's Talk in E-Chat."));
    }

    @Test
    public void privacyOpensThePrivacyText() throws Exception {
        menu(signIn("ann@example.com"), R.id.mprivacy);
        Activity privacy = follow();
        // The content view's first child is the layout root, and that root's first child is the
        // text view.
        ViewGroup page = (ViewGroup) ((ViewGroup) privacy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(privacy.getString(R.string.privacy_text), ((TextView) page.getChildAt(0)).getText().toString());
    }

    @Test
    public void unreadCountShowsOnlyWhenTheOtherWroteLast() throws Exception {
        Activity list = signIn("ann@example.com");
        String code = createRoom(list, "Ours");
        // Ann is still recd/user here, so a count of 3 stays hidden.
        FirebaseDatabase.getInstance().getReference().child("recd").child(code).child("unread").setValue("3");
        idle();
        assertEquals("", text(row(list, 0), R.id.unrtext));
        // Once another user is the last writer, the badge shows the stored string as it is.
        FirebaseDatabase.getInstance().getReference().child("recd").child(code).child("user").setValue("bob");
        idle();
        assertEquals("3", text(row(list, 0), R.id.unrtext));

        // a row view that moves on to another room shows that room's count only
        Thread.sleep(5);
        createRoom(list, "Other");
        RecyclerView rows = list.findViewById(R.id.chatr_list);
        // A new holder is bound to Ours (position 1, older) and then to Other (position 0); a
        // later change to Ours's count must not reach it.
        RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, R.layout.chatrlayout);
        rows.getAdapter().bindViewHolder(holder, 1);
        idle();
        rows.getAdapter().bindViewHolder(holder, 0);
        idle();
        FirebaseDatabase.getInstance().getReference().child("recd").child(code).child("unread").setValue("4");
        idle();
        assertEquals("", text(holder.itemView, R.id.unrtext));
    }

    @Test
    public void olderRoomsShowTheDateInsteadOfTheTime() throws Exception {
        Activity list = signIn("ann@example.com");
        String code = createRoom(list, "Ours");
        // 24 hours back lands on the previous calendar day, which switches the label from hh:mm a
        // to dd/MM/yyyy.
        long yesterday = new Date().getTime() - 24 * 3600 * 1000;
        FirebaseDatabase.getInstance().getReference().child("recdUSERS").child(uid()).child(code).child("messagetime").setValue(-yesterday);
        idle();
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date(yesterday)), text(row(list, 0), R.id.ctime));
    }

    @Test
    public void emptyFieldsAreRefused() throws Exception {
        Activity list = signIn("ann@example.com");
        // An empty name is refused with a toast and nothing is written under ChatR.
        createRoom(list, "");
        assertEquals("Make sure You Entered the chat name.", ShadowToast.getTextOfLatestToast());
        assertNull(read("ChatR"));
        String code = createRoom(list, "Ours");
        join(list, "", "Mine");
        assertEquals("Make sure You Entered the chat code.", ShadowToast.getTextOfLatestToast());
        join(list, "AAAAA", "");
        assertEquals("Make sure You Entered the chat name.", ShadowToast.getTextOfLatestToast());
        // AAAAA is not a room here: the join writes nothing, and Ann's own room gets no user2.
        join(list, "AAAAA", "Mine");
        assertNull(read("ChatR/" + code + "/user2"));
        // A dot is one of the characters Firebase keys forbid, and the name becomes part of keys
        // such as <code>-<name>.
        createRoom(list, "My.room");
        assertEquals("Chat name can't have . # $ [ or ]", ShadowToast.getTextOfLatestToast());
        join(list, code, "My.room");
        assertEquals("Chat name can't have . # $ [ or ]", ShadowToast.getTextOfLatestToast());
        assertNull(read("ChatR/" + code + "/user2"));
        // A refused join writes nothing under the code it was given.
        assertNull(read("newusers/" + uid() + "/chatRoom/AAAAA"));
    }
}
