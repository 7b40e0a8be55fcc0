/*
 * Shows one chat room's messages and sends new ones, with the room key and display name arriving
 * as the "ref" and "val" intent extras. onCreate binds a live list of the entries under "Chat
 * Room/<ref>" to the list view. The send button pushes a ChatMessage, raises the shared unread
 * counter under "recd/<ref>", and through chained single reads of the room's two members stamps
 * each member's "recdUSERS" entry with a negated time and posts a push notification to the other
 * member's device token. The options menu removes the current user from the room, renames it for
 * this user, or shares the room code, while back and up both return to chatRecycler and finish
 * this activity. The fields ref and val are set in onCreate and are read by every later click
 * handler, so they must be assigned before any of those handlers can run.
 */
package com.dormetix.arkarcy.echat;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormetix.arkarcy.echat.Model.MyResponse;
import com.dormetix.arkarcy.echat.Model.Notification;
import com.dormetix.arkarcy.echat.Model.Sender;
import com.dormetix.arkarcy.echat.Remote.APIService;
import com.firebase.ui.database.FirebaseListAdapter;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("ConstantConditions")
public class InsideChat extends AppCompatActivity {
    private FirebaseAuth mAuth;
    /**
     * Static, so one value is shared by every instance of this activity; displayChatMessages
     * copies it into unreadmsg, which the row callback only logs.
     */
    private static int unr;
    /**
     * Display name of the room from the "val" extra; joined with ref as "ref-val" to form keys
     * under "Chat Rooms" and "newusers/<uid>/chatRooms".
     */
    private String val;
    /**
     * Evaluated when the activity object is constructed, so a user must already be signed in;
     * getUid on a null current user would throw before onCreate. The list adapter compares each
     * message's sender with this id to choose which set of row views to fill.
     */
    private String usern = FirebaseAuth.getInstance().getCurrentUser().getUid();

    /**
     * Backing list for MessageAdapter in displaychatroom; only that method's child listener adds
     * to it, appending each delivered message.
     */
    private final List<ChatMessage> messagesList = new ArrayList<>();
    /**
     * Live adapter over "Chat Room/<ref>", built in displayChatMessages; its row callback reads
     * its own count for log output.
     */
    private FirebaseListAdapter<ChatMessage> adapter;
    private FirebaseListAdapter<listOfChats> listofchatadapter;
    private RecyclerView mMessagesList;

    private FirebaseDatabase mdatabase = FirebaseDatabase.getInstance();
    /**
     * Root reference; the relative paths ChatR, users, recd, recdUSERS and newusers are all taken
     * from it.
     */
    private DatabaseReference mRef = mdatabase.getReference();

    /**
     * Room key from the "ref" extra; it names the room under Chat Room, ChatR, recd and recdUSERS,
     * and is the code sent by the share item.
     */
    private String ref;
    /**
     * Notification client from Common, used after each send to post to the recipient's device
     * token.
     */
    APIService mService;
    /**
     * The messages_List RecyclerView; vol and dis each replace its adapter with their own.
     */
    private RecyclerView mbloglist;
    private LinearLayoutManager mLinearLayout;

    private MessageAdapter mAdapter;
    private int animc = 0;
    private int dividerset = 0;
    private int dividertmp = 0;
    /**
     * Gate for unreadsetter: a send sets it to 1 just before the call, and the read callback
     * resets it to 0, so one send raises the stored count once.
     */
    private int unreadcounter = 0;
    private DatabaseReference mMessagedatabase;
    private int countunr = 0;
    /**
     * Becomes 1 after the first displayChatMessages call and stays there.
     */
    private int displaycmcount = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inside_chat);

        // Fetched before the send listener is installed, so it is ready for the first
        // notification.
        mService = Common.getFCMClient();
        mbloglist = findViewById(R.id.messages_List);

        Intent in = getIntent();
        // Extras bundle of the launching intent; the get calls below assume it carries "ref" and
        // "val", and a missing bundle would make them throw.
        final Bundle b = in.getExtras();


        // Binds the message list straight from the extra, before the ref field is assigned, so
        // displayChatMessages works from its parameter rather than the field.
        displayChatMessages((String) b.get("ref"));


        getSupportActionBar().setTitle((String) b.get("val"));
        // The send and menu callbacks read these fields, not the bundle, so both must be set here.
        ref = (String) b.get("ref");
        val = (String) b.get("val");
        Button fab = findViewById(R.id.fab);


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read the input field and push a new instance
                // of ChatMessage to the Firebase database

                final EditText input = findViewById(R.id.input);
                // Empty input sends nothing: the push, the unread bump and the member updates
                // below each repeat this same check, and only the final clear always runs.
                if (!input.getText().toString().isEmpty()) {
                    // push() creates a chronologically ordered unique key under "Chat Room/<ref>",
                    // so listeners ordered by key see messages in send order.
                    FirebaseDatabase.getInstance()
                            .getReference()
                            .child("Chat Room")
                            .child((String) b.get("ref"))
                            .push()
                            .setValue(new ChatMessage(input.getText().toString(),
                                    FirebaseAuth.getInstance()
                                            .getCurrentUser()
                                            .getUid())
                            )
                    ;
                }
                if (!input.getText().toString().isEmpty()) {
                    // Arms unreadsetter so its callback adds exactly one to the stored count.
                    unreadcounter = 1;
                    unreadsetter(ref);
                }

                // Captured now because the input is cleared before the asynchronous reads below
                // hand the text to the notification.
                final String message = input.getText().toString();

                if (!input.getText().toString().isEmpty()) {

                    // Reads user1, then inside that callback user2 of "ChatR/<ref>", so both
                    // member ids are known before the timestamps and the notification are written.
                    mRef.child("ChatR").child(ref).child("user1").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            final String user1 = (String) dataSnapshot.getValue();

                            mRef.child("ChatR").child(ref).child("user2").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {

                                    String user2 = (String) dataSnapshot.getValue();
                                    String mCurrentUser = FirebaseAuth.getInstance().getCurrentUser().getUid();


                                    // Negated so that ordering recdUSERS entries by messagetime
                                    // ascending lists the newest room first; a send at 1000 ms is
                                    // stored as -1000 and sorts before an earlier send at 900 ms
                                    // stored as -900. Both members get the same value.
                                    final long messageT = -new Date().getTime();
                                    // Each member's timestamp is written only when that slot
                                    // exists, so a room with only user1 still gets its time
                                    // updated.
                                    if (user1 != null) {
                                        FirebaseDatabase.getInstance()
                                                .getReference()
                                                .child("recdUSERS")
                                                .child(user1)
                                                .child(ref)
                                                .child("messagetime")
                                                .setValue(messageT);
                                    }
                                    // The notification logic sits inside this check, so no
                                    // notification goes out when user2 is absent.
                                    if (user2 != null) {
                                        FirebaseDatabase.getInstance()
                                                .getReference()
                                                .child("recdUSERS")
                                                .child(user2)
                                                .child(ref)
                                                .child("messagetime")
                                                .setValue(messageT);

                                        // If the sender is not user2, user2 is the recipient;
                                        // otherwise the sender is user2 and user1 is notified in
                                        // the else branch.
                                        if (!mCurrentUser.equals(user2)) {
                                            // The recipient's token comes from
                                            // "users/<user2>/device_token"; the nested read then
                                            // fetches that user's own name for the room.
                                            mRef.child("users").child(user2).child("device_token").addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {

                                                    final String token = (String) dataSnapshot.getValue();

                                                    mRef.child("recdUSERS").child(user2).child(ref).child("cname").addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(DataSnapshot dataSnapshot) {

                                                            // cname is the recipient's own name for this room,
                                                            // so the notification carries the title that user
                                                            // sees in their list.
                                                            String cname = (String) dataSnapshot.getValue();

                                                            // The message text and the room name make up the
                                                            // notification content.
                                                            Notification notification = new Notification(message, cname);

                                                            final Sender sender = new Sender(notification, token);
                                                            // Both callbacks are empty, so neither a response
                                                            // nor a failure changes anything here.
                                                            mService.sendnotification(sender).enqueue(new Callback<MyResponse>() {
                                                                @Override
                                                                public void onResponse(Call<MyResponse> call, Response<MyResponse> response) {

                                                                }

                                                                @Override
                                                                public void onFailure(Call<MyResponse> call, Throwable t) {

                                                                }
                                                            });

                                                        }

                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError) {

                                                        }
                                                    });

                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {

                                                }
                                            });
                                        } else {
                                            // Mirror of the user2 branch with user1 as recipient,
                                            // reached when the sender is user2.
                                            if (user1 != null) {
                                                mRef.child("users").child(user1).child("device_token").addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {

                                                        final String token1 = (String) dataSnapshot.getValue();

                                                        mRef.child("recdUSERS").child(user1).child(ref).child("cname").addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {

                                                                String cname = (String) dataSnapshot.getValue();

                                                                Notification notification = new Notification(message, cname);

                                                                final Sender sender = new Sender(notification, token1);
                                                                mService.sendnotification(sender).enqueue(new Callback<MyResponse>() {
                                                                    @Override
                                                                    public void onResponse(Call<MyResponse> call, Response<MyResponse> response) {

                                                                    }

                                                                    @Override
                                                                    public void onFailure(Call<MyResponse> call, Throwable t) {

                                                                    }
                                                                });

                                                            }

                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {

                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                });
                                            }
                                        }
                                    }


                                    // Writes the same negated time under the "ref-val" key of Chat
                                    // Rooms; the rename handler writes to this same key.
                                    FirebaseDatabase.getInstance()
                                            .getReference()
                                            .child("Chat Rooms")
                                            .child(ref + "-" + val).setValue(messageT);
                                    // Records the current user as the latest sender in this room.
                                    FirebaseDatabase.getInstance()
                                            .getReference()
                                            .child("sender")
                                            .child("users")
                                            .child(ref)
                                            .child("user").setValue(FirebaseAuth.getInstance()
                                            .getCurrentUser()
                                            .getUid());
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                }
                // Clear the input
                input.setText("");


            }
        });

    }

    /**
     * Adds one to the string-valued counter at "recd/<ref>/unread" and records the sender next to
     * it, acting only while unreadcounter is 1.
     */
    private void unreadsetter(final String ref) {

        if (unreadcounter == 1) {

            mRef.child("recd").child(ref).child("unread").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    String unreadValue = (String) dataSnapshot.getValue();
                    // The counter is stored as a decimal string; Integer.parseInt throws if the
                    // node is missing (null) or holds non-numeric text.
                    int unreadCount = Integer.parseInt(unreadValue);


                    // The body runs at most once: entry needs unreadcounter to be 1, the body sets
                    // it to 0 and breaks. With a stored "4", the value written is "5".
                    for (int i = unreadcounter; i == 1; i++) {

                        unreadcounter = 0;

                        mRef.child("recd").child(ref).child("unread").setValue(String.valueOf(unreadCount + 1));
                        mRef.child("recd").child(ref).child("user").setValue(FirebaseAuth.getInstance()
                                .getCurrentUser()
                                .getUid());

                        if (unreadcounter == 0) {
                            break;

                        }
                    }


                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }
    }


    /**
     * Binds list_of_messages to a live FirebaseListAdapter on "Chat Room/<ref>" and styles each
     * row as either the current user's message or a received one.
     */
    private void displayChatMessages(String ref) {
        // Copy of the static unr, used only by the row callback's log output.
        int unreadmsg = unr;
         // keepSynced keeps this room's data synchronized into the local cache even while no
         // listener is attached.
         FirebaseDatabase.getInstance()
                .getReference()
                .child("Chat Room")
                 .child(ref)
                 .keepSynced(true);



        ListView listOfMessages = findViewById(R.id.list_of_messages);

        adapter = new FirebaseListAdapter<ChatMessage>(this, ChatMessage.class,
                R.layout.message_single_layout, FirebaseDatabase.getInstance().getReference().child("Chat Room").child(ref)) {
            @Override
            protected void populateView(View v, ChatMessage model, int position) {

                Log.e("Item Count",String.valueOf(adapter.getCount()));

                // totalmsg minus unreadmsg is only logged; it does not affect how the row is
                // drawn.
                int totalmsg = adapter.getCount();
                Log.e("Remain", String.valueOf(totalmsg - unreadmsg));
                Log.e("Finalunreadmsg", String.valueOf(unreadmsg));


                // Get references to the views of message_single_layout
                TextView messageText = v.findViewById(R.id.message_text_layout);
                TextView messageTextt = v.findViewById(R.id.message_text_layoutt);
                TextView messageTimet = v.findViewById(R.id.timet);
                TextView messageTime = v.findViewById(R.id.time);
                ImageView messageRead = v.findViewById(R.id.imagedeli);
                final TableLayout layout = v.findViewById(R.id.messagettable);

                // Own messages fill the views whose ids end in t and blank the others; received
                // messages do the opposite. Both sets are written every time because ListView
                // recycles row views, and a recycled row would otherwise keep the previous
                // message's text.
                if (usern.equals(model.getMessageUser())) {
                    long time = model.getMessageTime();

                    // "hh:mm a" gives 12-hour time with an AM/PM marker in the device's default
                    // locale and time zone; 13:05 shows as "01:05 PM".
                    SimpleDateFormat formattercheck = new SimpleDateFormat("hh:mm a");
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(time);


                    // Set their text
                    messageTimet.setText(formattercheck.format(cal.getTime()));
                    messageTextt.setText(model.getMessageText());
                    messageTextt.setBackgroundResource(R.drawable.text_background_other);
                    messageTextt.setTextColor(Color.BLACK);
                    messageText.setBackgroundResource(R.drawable.transparent_background);

                    messageText.setText("");
                    messageTime.setText("");


                    // A read value of 1 shows the read icon; any other value shows the delivered
                    // icon.
                    if (model.getMessageRead() == 1) {
                        messageRead.setImageResource(R.drawable.read);
                    } else {
                        messageRead.setImageResource(R.drawable.deli);
                    }
                    Log.e("position", String.valueOf(position));

                } else {


                    long time = model.getMessageTime();

                    // Received messages get no status icon, which also clears one left on a
                    // recycled row.
                    messageRead.setImageResource(R.drawable.transparent_background);

                    SimpleDateFormat formattercheck = new SimpleDateFormat("hh:mm a");
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(time);

                    // Set their text
                    messageTime.setText(formattercheck.format(cal.getTime()));
                    messageText.setText(model.getMessageText());
                    messageText.setBackgroundResource(R.drawable.text_background);
                    messageText.setTextColor(Color.BLACK);
                    messageTextt.setBackgroundResource(R.drawable.transparent_background);
                    messageTextt.setText("");
                    messageTimet.setText("");
                }

            }


        };
        // The adapter listens to the database itself, so new messages appear without further calls
        // from this class.
        listOfMessages.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listOfMessages.invalidateViews();
        listOfMessages.refreshDrawableState();


          // Returns false, so the long press is not consumed and no action follows from it.
          listOfMessages.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {



                RelativeLayout layout = findViewById(R.id.message_single_layout);
                return false;
            }
        });

        if (displaycmcount == 0) {
            displaycmcount++;
        }
    }

    /**
     * Shows a toast, then points mbloglist at the current user's recdUSERS entries ordered by
     * messagetime, so with negated times the most recent room is listed first, each row showing
     * that room's cname.
     */
    public void vol() {


        Toast.makeText(this, "vol", Toast.LENGTH_SHORT).show();

        FirebaseRecyclerAdapter<listOfChats, BlogViewHolder> firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<listOfChats, BlogViewHolder>(
                listOfChats.class,
                R.layout.message_single_layout,
                BlogViewHolder.class,
                FirebaseDatabase.getInstance().getReference().child("recdUSERS").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).orderByChild("messagetime")
        ) {
            @Override
            protected void populateViewHolder(BlogViewHolder viewHolder, listOfChats model, int position) {


                viewHolder.setcname(model.getcname());


            }

        };
        mbloglist.setAdapter(firebaseRecyclerAdapter);


    }

    /**
     * Points mbloglist at "Chat Room/<ref>" ordered by push key, which is send order, with each
     * row showing only the message text.
     */
    public void dis(String ref) {

        FirebaseRecyclerAdapter<ChatMessage, BlogViewHolder> firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<ChatMessage, BlogViewHolder>(
                ChatMessage.class,
                R.layout.message_single_layout,
                BlogViewHolder.class,
                FirebaseDatabase.getInstance().getReference().child("Chat Room").child(ref).orderByKey()
        ) {
            @Override
            protected void populateViewHolder(BlogViewHolder viewHolder, ChatMessage model, int position) {


                viewHolder.setMessageText(model.getMessageText());


            }

        };
        mbloglist.setAdapter(firebaseRecyclerAdapter);
    }

    /**
     * RecyclerView display of the room: a ChildEventListener appends each added message to
     * messagesList and refreshes MessageAdapter. Only additions are handled; edits, removals and
     * moves leave the list as it is.
     */
    public void displaychatroom(final String ref) {

        FirebaseDatabase.getInstance().getReference().child("Chat Room").child(ref).keepSynced(true);

        mAdapter = new MessageAdapter(messagesList);

        mMessagesList = findViewById(R.id.messages_List);
        mLinearLayout = new LinearLayoutManager(this);


        // Tells the RecyclerView that changes to its content do not change its own size, so it can
        // skip a layout pass for that.
        mMessagesList.setHasFixedSize(true);
        mMessagesList.setLayoutManager(mLinearLayout);


        mMessagesList.setAdapter(mAdapter);

        // Same path as the keepSynced call above, so the listener can be served from the local
        // cache.
        mMessagedatabase = FirebaseDatabase.getInstance().getReference().child("Chat Room").child(ref);


        mMessagedatabase.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                // Deserialized into ChatMessage by field name; the listener first delivers every
                // existing child, then each new one, so messagesList fills in key order.
                ChatMessage message = dataSnapshot.getValue(ChatMessage.class);

                messagesList.add(message);

                // Refreshes the whole list instead of notifying a single inserted item.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    /**
     * Back starts chatRecycler with a slide animation and finishes this activity, returning true
     * so the default back handling does not also run; any other key returns false and is left to
     * other handlers.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                Intent chatIntent = new Intent(InsideChat.this, chatRecycler.class);
                startActivity(chatIntent);
                overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
                InsideChat.this.finish();
                return true;
            }
            default: {
                return false;
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.inside_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles the three menu actions by item id; each branch builds and shows its own dialog or
     * chooser.
     */
    public void onGroupItemClick(MenuItem item) {
        // One of the group items was clicked

        if (item.getItemId() == R.id.deletechatroom) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage("Want to delete chat?")
                    .setTitle("Chat : " + val);
            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {


                    // Removes the room from the current user's recdUSERS list first, so it leaves
                    // the ordered room list whatever the reads below return.
                    FirebaseDatabase.getInstance()
                            .getReference()
                            .child("recdUSERS")
                            .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                            .child(ref)
                            .removeValue();

                    // The try only covers starting the two reads; their callbacks run later,
                    // outside it.
                    try {


                        // Each member slot is cleared only when it holds the current user's id, so
                        // the other member stays recorded in "ChatR/<ref>".
                        mRef.child("ChatR").child(ref).child("user1").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                String user1 = (String) dataSnapshot.getValue();
                                if (user1 != null) {
                                    if (user1.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                        mRef.child("ChatR").child(ref).child("user1").removeValue();
                                    }
                                }

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                        mRef.child("ChatR").child(ref).child("user2").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                String user2 = (String) dataSnapshot.getValue();
                                if (user2 != null) {
                                    if (user2.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                        mRef.child("ChatR").child(ref).child("user2").removeValue();
                                    }
                                }

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                    } catch (Exception ignored) {

                    }

                    // Also drops the room from "newusers/<uid>", both under chatRoom keyed by ref
                    // and under chatRooms keyed by "ref-val".
                    mRef.child("newusers")
                            .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                            .child("chatRoom")
                            .child(ref)
                            .removeValue();
                    mRef.child("newusers")
                            .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                            .child("chatRooms")
                            .child(ref + "-" + val)
                            .removeValue();

                    // Returns to chatRecycler at once, without waiting for the removals or reads
                    // above to complete.
                    startActivity(new Intent(getApplicationContext(), com.dormetix.arkarcy.echat.chatRecycler.class));
                    InsideChat.this.finish();


                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                }
            });

            AlertDialog dialog = builder.create();


            dialog.show();

        }
        // Rename changes only the current user's view of the room: their cname under recdUSERS,
        // plus the value stored under the "ref-val" key in Chat Rooms and in
        // "newusers/<uid>/chatRooms".
        if (item.getItemId() == R.id.rename) {
            // Inflated with no parent; the dialog supplies the container through setView.
            final View subView = LayoutInflater.from(this).inflate(R.layout.dialog_rename, null);


            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setView(subView);
            builder.setMessage("Enter Name to Rename Chat : ");

            builder.setPositiveButton("Rename", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    FirebaseDatabase database = FirebaseDatabase.getInstance();
                    DatabaseReference myRef = database.getReference().child("Chat Rooms");
                    EditText chaname = subView.findViewById(R.id.chatname);
                    String mmchat = chaname.getText().toString();


                    // An empty name only shows a toast, and nothing is written.
                    if (mmchat.isEmpty()) {
                        Toast.makeText(InsideChat.this, "Make sure You Entered the chat name.", Toast.LENGTH_SHORT).show();
                    } else {

                        FirebaseDatabase.getInstance()
                                .getReference()
                                .child("recdUSERS")
                                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                .child(ref)
                                .child("cname")
                                .setValue(mmchat);


                        // The key keeps the old val and only the stored value changes; with ref
                        // "ab12" and val "Home" renamed to "Work", "Chat Rooms/ab12-Home" is set
                        // to "ab12-Work".
                        myRef.child(ref + "-" + val).setValue(ref + "-" + mmchat);

                        mRef.child("newusers")
                                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                .child("chatRooms")
                                .child(ref + "-" + val)
                                .setValue(ref + "-" + mmchat);

                        // Only the title changes; the val field keeps the original name, so later
                        // "ref-val" keys in this activity still use it.
                        getSupportActionBar().setTitle(mmchat);
                    }

                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                }
            });

            AlertDialog dialog = builder.create();


            dialog.show();

        }
        // Shares the room code, which is ref, as plain text through a chooser so the user can pick
        // the sending app.
        if (item.getItemId() == R.id.sharecode) {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String shareSub = "Hey ! Let's Talk in E-Chat";
            String shareBody = shareSub + "\nJoin me using code : " + ref + "\n\nhttps://play.google.com/store/apps/details?id=com.dormetix.arkarcy.echat";
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(shareIntent, "Share Code With your Friends"));

        }

    }


    /**
     * Up starts chatRecycler and finishes this activity, then also calls navigateUpFromSameTask;
     * other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                Intent intent = new Intent(this, chatRecycler.class);
                startActivity(intent);
                InsideChat.this.finish();
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Wraps a message_single_layout row for the recycler adapters in vol and dis; each setter
     * looks up its TextView on every call instead of caching it.
     */
    private static class BlogViewHolder extends RecyclerView.ViewHolder {

        View mView;

        public BlogViewHolder(View itemView) {
            super(itemView);

            mView = itemView;
        }


        /**
         * Writes to the view whose id ends in t, the one displayChatMessages uses for the current
         * user's own messages.
         */
        public void setmsjj(String msj) {
            TextView uText = mView.findViewById(R.id.message_text_layoutt);
            uText.setText(msj);
        }
        public void setcname(String cname) {
            // Logs with the room name itself as the tag.
            Log.v(cname,"chatname :"+ cname);
            TextView cText = mView.findViewById(R.id.message_text_layout);
            cText.setText(cname);
        }

        /**
         * Writes to the same view as setcname; dis calls this one for message text, while vol
         * calls setcname for room names.
         */
        public void setMessageText(String messageText) {
            TextView cText = mView.findViewById(R.id.message_text_layout);
            cText.setText(messageText);

        }
    }
}
