/*
 * Tests the chat activity, a room list that feeds a ListView from newusers/<uid>/chatRooms, whose
 * entries are "<code>-<name>" strings. The tests expect a tap to split such an entry into the
 * code, passed as ref, and the name, shown in the list and passed as val. Signed out, chat
 * finishes in onCreate and starts MainActivity. Create and join go through the same menu and
 * dialog helpers as chatRecycler, and the asserts show where chat writes differ.
 */
package com.dormetix.arkarcy.echat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppTestBase {

    static ListView rooms(Activity chat) {
        return chat.findViewById(R.id.list_of_Rooms);
    }

    @Test
    public void signedOutOpensSignIn() throws Exception {
        // start leaves a finishing activity only created, so nothing more runs for a signed-out
        // user.
        Activity chat = start(chat.class);
        assertTrue(chat.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void listShowsTheRoomNamesInOrderAndNewOnes() throws Exception {
        signIn("ann@example.com");
        // Seeded out of order; the list must still show First (AAAAA) before Second (BBBBB).
        newRoom(uid(), "BBBBB", "Second");
        newRoom(uid(), "AAAAA", "First");
        Activity chat = start(chat.class);
        assertEquals(2, rooms(chat).getCount());
        assertEquals("First", rooms(chat).getItemAtPosition(0));
        assertEquals("Second", rooms(chat).getItemAtPosition(1));
        // Added after the activity started, so the list must keep listening.
        newRoom(uid(), "CCCCC", "Third");
        idle();
        assertEquals("Third", rooms(chat).getItemAtPosition(2));
    }

    /**
     * Key and value are both "<code>-<name>", the form the list splits.
     */
    private static void newRoom(String uid, String code, String name) {
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference()
                .child("newusers/" + uid + "/chatRooms/" + code + "-" + name).setValue(code + "-" + name);
    }

    @Test
    public void tapOpensTheRoom() throws Exception {
        signIn("ann@example.com");
        newRoom(uid(), "AAAAA", "First");
        Activity chat = start(chat.class);
        // Fires the list's item click listener for row 0.
        shadowOf(rooms(chat)).performItemClick(0);
        Intent room = nextStarted();
        assertEquals(InsideChat.class.getName(), room.getComponent().getClassName());
        assertEquals("AAAAA", room.getStringExtra("ref"));
        assertEquals("First", room.getStringExtra("val"));
    }

    @Test
    public void createWritesTheRoomAndListsIt() throws Exception {
        signIn("ann@example.com");
        Activity chat = start(chat.class);
        createRoom(chat, "");
        assertEquals("Make sure You Entered the chat name.", ShadowToast.getTextOfLatestToast());
        createRoom(chat, "My.room");
        assertEquals("Chat name can't have . # $ [ or ]", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rooms(chat).getCount());

        menu(chat, R.id.addchat);
        String code = dialogMessage().substring(dialogMessage().length() - 5);
        type(dialog(), R.id.chatname, "Study");
        press(android.support.v7.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals("Study", rooms(chat).getItemAtPosition(0));
        assertRead("0", "recd/" + code + "/unread");
        // Here the row sits at recdUSERS/<code>, not under the uid as in chatRecycler.
        assertRead("Study", "recdUSERS/" + code + "/cname");
        assertRead(uid(), "ChatR/" + code + "/user1");
        assertRead(code + "-Study", "Chat Rooms/" + code + "-Study");
        assertRead(code, "newusers/" + uid() + "/chatRoom/" + code);
    }

    @Test
    public void joinWritesUser2AndOpensTheRoomOnce() throws Exception {
        signIn("ann@example.com");
        String code = createRoom(start(chat.class), "Ours");
        signIn("bob@example.com");
        Activity chat = start(chat.class);
        join(chat, "", "Mine");
        assertEquals("Make sure You Entered the chat code.", ShadowToast.getTextOfLatestToast());
        join(chat, code, "");
        assertEquals("Make sure You Entered the chat name.", ShadowToast.getTextOfLatestToast());
        join(chat, "AAAAA", "Mine");
        // A well-formed code with no room behind it shows "ERROR!".
        assertEquals("ERROR!", ShadowToast.getTextOfLatestToast());

        chat = start(chat.class);
        join(chat, code, "Mine");
        assertRead(uid(), "ChatR/" + code + "/user2");
        assertRead(code + "-Mine", "newusers/" + uid() + "/chatRooms/" + code + "-Mine");
        Intent room = nextStarted();
        assertEquals(InsideChat.class.getName(), room.getComponent().getClassName());
        assertEquals(code, room.getStringExtra("ref"));
        assertEquals("Mine", room.getStringExtra("val"));
        // A later message in the room must not start InsideChat again, so the join opens the room
        // once.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference()
                .child("Chat Room").child(code).push().setValue(new ChatMessage("hi", "ann"));
        idle();
        assertNull(nextStarted());
    }
}
