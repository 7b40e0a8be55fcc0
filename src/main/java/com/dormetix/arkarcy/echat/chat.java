/*
 * Lists the signed-in user's chat rooms and lets them open, create or join a room, or sign out.
 * onCreate sends signed-out users to MainActivity; otherwise displaychatRooms listens to
 * newusers/<uid>/chatRooms, whose keys have the form "code-name", and keeps two parallel lists,
 * names shown in the ListView and codes at the same index. Tapping a row passes the code and name
 * to InsideChat. onGroupItemClick handles the menu: create draws a five-character code and writes
 * it under several top-level nodes, join accepts a code only if it exists under "Chat Room", and
 * sign-out ends the Google and Firebase sessions.
 */
package com.dormetix.arkarcy.echat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseListAdapter;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.security.SecureRandom;
import java.util.ArrayList;

public class chat extends AppCompatActivity {
    private ListView mChatList;
    private DatabaseReference mDatabase;
    private FirebaseAuth mAuth;
    private TextView mchatrcode;
    private FirebaseAuth mAuthS;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Field initializers run when the activity is constructed, before onCreate; mRef is the
     * database root, which create and join use to write under newusers.
     */
    private FirebaseDatabase mdatabase = FirebaseDatabase.getInstance();
    private DatabaseReference mRef = mdatabase.getReference();
    private DatabaseReference mSenderRef;
    /**
     * Overwritten by every added or changed child, so it holds the code of the last key parsed,
     * not of any particular row.
     */
    private String part1=null;
    /**
     * Parallel to mchatcode: index i holds the name shown at row i and mchatcode index i holds
     * that row's room code, so both lists must be added to and removed from together.
     */
    private ArrayList<String> mchatname = new ArrayList<>();
    private ArrayList<String> mchatcode = new ArrayList<>();
    private ArrayList<listOfChats> mchatlist = new ArrayList<>();
    /**
     * Set when Join is pressed and read later by the asynchronous lookup callback.
     */
    private String joincodevalue;
    private String cnamevalue;
    private FirebaseDatabase malldata;
    private FirebaseListAdapter<ChatRooms> adapter;
    private FirebaseListAdapter<listOfChats> mchatadapter;
    private int hideDelete = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Checked first because displaychatRooms reads the current user's uid and would throw with
        // no user.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            // already signed in
            displaychatRooms();
        } else {
            // not signed in
            Intent i = new Intent(chat.this, MainActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            // finish does not stop onCreate, so the Google client and the code view below are
            // still set up before the screen closes.
            finish();
        }
        // The client built here is used only by the sign-out menu branch.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mchatrcode = findViewById(R.id.chatrcode);
    }

    /**
     * Fills the room list from the user's chatRooms node and wires row taps to open the selected
     * room.
     */
    private void displaychatRooms() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if(user != null){
            // mSenderRef is only assigned when a user exists; the child listener below uses it for
            // every room.
            mSenderRef = FirebaseDatabase.getInstance().getReference().child("sender").child("unread");
    }
        // Reads chatRooms, whose keys are "code-name"; the separate chatRoom node, keyed by code
        // alone, is not read here.
        mDatabase = FirebaseDatabase.getInstance().getReference().child("newusers").child(mAuth.getInstance().getCurrentUser().getUid()).child("chatRooms");
        malldata = FirebaseDatabase.getInstance();
        // keepSynced on the root keeps the whole database cached on the device, not just this
        // user's rooms.
        malldata.getReference().keepSynced(true);
        mChatList = findViewById(R.id.list_of_Rooms);
        // The adapter wraps mchatname directly, so changing that list and calling
        // notifyDataSetChanged is what refreshes the rows.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.chatname_message, mchatname);
        mChatList.setAdapter(arrayAdapter);
        TextView view1 = findViewById(R.id.cmessage_text_layout);
        TextView view2 = findViewById(R.id.cmessage_text_layoutt);
        // Each value equals its key, so orderByValue sorts rooms by the "code-name" string, that
        // is by code first; for example "Ab1cd-X" comes before "bQ2rs-A".
        mDatabase.orderByValue().addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // For key "aB3xZ-Study group", parts[0] is "aB3xZ" and parts[1] is "Study group".
                // Codes have no '-', so a name "Study-group" stays whole. A key with no '-' has no
                // parts[1] and throws ArrayIndexOutOfBoundsException.
                String[] parts = dataSnapshot.getKey().split("-", 2);
                part1 = parts[0];
                String part2 = parts[1];
                // Every callback of this listener is empty, so attaching it shows nothing on this
                // screen.
                mSenderRef.child(part1).addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {


                    }

                            @Override
                            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                            }

                            @Override
                            public void onChildRemoved(DataSnapshot dataSnapshot) {
                                           }

                            @Override
                            public void onChildMoved(DataSnapshot dataSnapshot, String s) {}

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }

                });

                // Added in the same order to both lists so a row position indexes the same room in
                // each.
                mchatname.add(part2);
                mchatcode.add(parts[0]);
                arrayAdapter.notifyDataSetChanged();

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                String[] parts = dataSnapshot.getKey().split("-", 2);
                part1 = parts[0];
                String part2 = parts[1];
                // Finds the row by its code and writes the name parsed from the key back into it;
                // a code not in the list gives indexOf -1 and set throws.
                mchatname.set(mchatcode.indexOf(parts[0]), part2);
                arrayAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // Looks the row up by code and removes the same index from both lists; if two keys
                // share a code, the first row with it is the one removed.
                int i = mchatcode.indexOf(dataSnapshot.getKey().split("-", 2)[0]);
                mchatname.remove(i);
                mchatcode.remove(i);
                arrayAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                // The lists are not reordered, so a move only redraws rows in their existing
                // order.
                arrayAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                arrayAdapter.notifyDataSetChanged();
            }
        });
        mChatList.setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long l) {
                        // Returning true consumes the long press, so a long press does not also
                        // fire the row click.
                        return true;
                    }
                }
        );
        mChatList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // value is the name from mchatname at this row and code comes from
                        // mchatcode at the same index; InsideChat receives them as "ref" and
                        // "val".
                        String value = (String) mChatList.getItemAtPosition(position);
                        String code = mchatcode.get(position);
                        Intent intent = new Intent(chat.this, InsideChat.class);
                        Bundle extras = new Bundle();
                        extras.putString("ref", code);
                        extras.putString("val", value);
                        intent.putExtras(extras);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

                        // Removes this list from the back stack, so leaving InsideChat does not
                        // return to it.
                        finish();
                    }
                }

        );
    }


    private void disCHat() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_menu,menu);
        MenuItem delete = menu.findItem(R.id.menu_delete);
        // Only the value 1 hides the delete item; any other value leaves it shown.
        if (hideDelete == 1){
            delete.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The three ids are tested with separate ifs; an item matches at most one of them.
     */
    public void onGroupItemClick(MenuItem item) {
        if (item.getItemId() == R.id.addchat)
        {
            final View subView = LayoutInflater.from(this).inflate(R.layout.dialog_create, null);
            // The alphabet contains no '-', which the "code-name" split relies on, and none of . #
            // $ [ ], so a code can be used as a database key.
            String easy = "0123456789ACEFGHJKLMNPQRUVWXYabcdefhijkprstuvwx";
            RandomString codes = new RandomString(5, new SecureRandom(), easy);
            // Drawn once when the dialog opens, so the code shown in the message is the one Create
            // writes.
            final String code = codes.nextString();

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(subView);
            builder.setMessage("Share this code with your Friend : " + code)
                    .setTitle("Chat Room Code");

            builder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    FirebaseDatabase database = FirebaseDatabase.getInstance();
                    DatabaseReference myRef = database.getReference().child("Chat Rooms");
                    DatabaseReference myRefe = database.getReference().child("Chat Room");
                    DatabaseReference mchatr = database.getReference().child("ChatR");
                    final EditText chaname = subView.findViewById(R.id.chatname);
                    String mmchat = chaname.getText().toString();
                    // A rejected name only shows a toast; the dialog has already closed, so trying
                    // again opens a new dialog with a new code.
                    if (mmchat.isEmpty()) {
                        Toast.makeText(chat.this, "Make sure You Entered the chat name.", Toast.LENGTH_SHORT).show();
                    } else if (mmchat.matches(".*[.#$\\[\\]].*")) {
                        Toast.makeText(chat.this, "Chat name can't have . # $ [ or ]", Toast.LENGTH_SHORT).show();
                    } else {
                        // Unread counters start as the string "0", and the creator's uid is
                        // recorded under recd, recdUSERS and sender/users for this code.
                        FirebaseDatabase.getInstance().getReference().child("sender").child("unread").child(code).child("unread").setValue("0");
                        FirebaseDatabase.getInstance().getReference().child("recd").child(code).child("unread").setValue("0");
                          FirebaseDatabase.getInstance().getReference().child("recd").child(code).child("cname").setValue(mmchat);
                          FirebaseDatabase.getInstance().getReference().child("recd").child(code).child("user").setValue(FirebaseAuth.getInstance().getCurrentUser().getUid());
                        FirebaseDatabase.getInstance().getReference().child("recdUSERS").child(code).child("unread").setValue("0");
                        FirebaseDatabase.getInstance().getReference().child("recdUSERS").child(code).child("cname").setValue(mmchat);
                        FirebaseDatabase.getInstance().getReference().child("recdUSERS").child(code).child("user").setValue(FirebaseAuth.getInstance().getCurrentUser().getUid());
                        FirebaseDatabase.getInstance().getReference().child("sender").child("users").child(code).child("user").setValue(FirebaseAuth.getInstance().getCurrentUser().getUid());
                        // "Chat Rooms" stores the full "code-name" string, while "Chat Room" below
                        // stores the code alone.
                        myRef.child(code + "-" + mmchat).setValue(code + "-" + mmchat);
                        // Join looks the code up under "Chat Room".
                        myRefe.child(code).setValue(code);
                        // The creator is stored as user1; a later join writes user2 under the same
                        // code.
                        mchatr.child(code).child("user1").setValue(mAuth.getInstance().getCurrentUser().getUid());
                        mRef.child("newusers").child(mAuth.getInstance().getCurrentUser().getUid()).child("chatRoom").child(code).setValue(code);
                        // Writing under chatRooms fires onChildAdded in displaychatRooms, so the
                        // new room appears in the list without leaving this screen.
                        mRef.child("newusers").child(mAuth.getInstance().getCurrentUser().getUid()).child("chatRooms").child(code + "-" + mmchat).setValue(code + "-" + mmchat);
                    }
                }
            });
            // Cancel does nothing itself; the dialog closes on any button.
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        if (item.getItemId() == R.id.joinchat) {
            final View subView = LayoutInflater.from(this).inflate(R.layout.dialog_join, null);
            final EditText jcode = subView.findViewById(R.id.joincodet);
            final EditText cname = subView.findViewById(R.id.cname);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Enter code to start conversation : ")
                    .setTitle("Join Room");
            builder.setView(subView);
            builder.setPositiveButton("Join", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    FirebaseDatabase database = FirebaseDatabase.getInstance();
                    DatabaseReference myRef = database.getReference().child("Chat Room");
                    // Kept in fields so the lookup callback below can read them after onClick
                    // returns.
                    joincodevalue = jcode.getText().toString();
                    cnamevalue = cname.getText().toString();
                    if (joincodevalue.isEmpty()) {
                        Toast.makeText(chat.this, "Make sure You Entered the chat code.", Toast.LENGTH_SHORT).show();
                    } else if (cnamevalue.isEmpty()){
                        Toast.makeText(chat.this, "Make sure You Entered the chat name.", Toast.LENGTH_SHORT).show();
        } else if (cnamevalue.matches(".*[.#$\\[\\]].*")) {
                        Toast.makeText(chat.this, "Chat name can't have . # $ [ or ]", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // Read once, so later changes under this node do not join again.
                        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Logs every room key with its child count at error level, one
                                // entry per room.
                                for (DataSnapshot room : dataSnapshot.getChildren()) {
                                    Log.e(room.getKey(), "" + room.getChildrenCount());
                                }
                                // hasChild on the whole "Chat Room" snapshot tests the one code;
                                // the name entered by the joiner is their own label, and the
                                // creator's chosen name is not read.
                                if (dataSnapshot.hasChild(joincodevalue)) {
                                    FirebaseDatabase database = FirebaseDatabase.getInstance();
                                    DatabaseReference myRefe = database.getReference().child("Chat Rooms");
                                    DatabaseReference mchatr = database.getReference().child("ChatR");
                                    // Each join writes user2, replacing any earlier value under
                                    // this code.
                                    mchatr.child(joincodevalue).child("user2").setValue(mAuth.getInstance().getCurrentUser().getUid());
                                    mRef.child("newusers").child(mAuth.getInstance().getCurrentUser().getUid()).child("chatRoom").child(joincodevalue).setValue(joincodevalue);
                                    mRef.child("newusers").child(mAuth.getInstance().getCurrentUser().getUid()).child("chatRooms").child(joincodevalue + "-"+cnamevalue).setValue(joincodevalue + "-" + cnamevalue);

                                    // Unlike create, a successful join opens the room straight
                                    // away.
                                    Intent intent = new Intent(chat.this, InsideChat.class);
                                    Bundle extras = new Bundle();
                                    extras.putString("ref", joincodevalue);
                                    extras.putString("val", cnamevalue);
                                    intent.putExtras(extras);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // Reached when the code is not under "Chat Room".
                                    Toast.makeText(chat.this, "ERROR!", Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Toast.makeText(chat.this, " DataBase ERROR!", Toast.LENGTH_LONG).show();
                                // Finishing and starting a new chat activity rebuilds the screen
                                // and its listeners from scratch.
                                chat.this.finish();
                                startActivity(new Intent(chat.this.getApplicationContext(), chat.class));
                                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                            }
                        });

                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        // The screen finishes first, so the listeners below are not tied to it: they still run
        // after it stops.
        if (item.getItemId() == R.id.signout) {
            finish();


            // signOut and revokeAccess are both started at once; their completion order is not
            // fixed, so the toast may show before or after the Firebase sign-out.
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            Toast.makeText(chat.this, "Sign out Successfully!", Toast.LENGTH_LONG).show();
                        }
                    });
            mGoogleSignInClient.revokeAccess()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // Firebase sign-out happens only once Google access is revoked, then
                            // the user is sent back to MainActivity.
                            FirebaseAuth.getInstance().signOut();
                            Intent i = new Intent(chat.this, MainActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                            finish();
                        }
                    });

        }
    }
}
