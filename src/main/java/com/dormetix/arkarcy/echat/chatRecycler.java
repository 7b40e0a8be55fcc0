package com.dormetix.arkarcy.echat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class chatRecycler extends AppCompatActivity {
    private FirebaseDatabase mdatabase = FirebaseDatabase.getInstance();
    private DatabaseReference mRef = mdatabase.getReference();
    private RecyclerView mbloglist;
    private GoogleSignInClient mGoogleSignInClient;
    private Query mQueryReversePost;
    private DatabaseReference mchatR;
    private String mCurrentUser;
    private DatabaseReference mDatabase;
    private String joincodevalue;
    private String cnamevalue;
    private FirebaseAuth firebaseauth;
    private FirebaseAuth mAuth;
    private FirebaseDatabase malldata;
    private FirebaseRecyclerAdapter<listOfChats, BlogViewHolder> firebaseRecyclerAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_recycler);

        mchatR = FirebaseDatabase.getInstance().getReference().child("ChatR");
        mchatR.keepSynced(true);
        if(FirebaseAuth.getInstance().getCurrentUser() == null ){
            finish();
            startActivity(new Intent(getApplicationContext(),MainActivity.class));
        }
        else{
            mCurrentUser = FirebaseAuth.getInstance().getCurrentUser().getUid();
            mDatabase = FirebaseDatabase.getInstance().getReference().child("recdUSERS").child(mCurrentUser);
            mDatabase.keepSynced(true);
            mQueryReversePost = mDatabase.orderByChild("messagetime");
            firebaseauth = FirebaseAuth.getInstance();
            mAuth = FirebaseAuth.getInstance();
            mbloglist = findViewById(R.id.chatr_list);
            mbloglist.setHasFixedSize(true);
            mbloglist.setLayoutManager(new LinearLayoutManager(this));
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(this,gso);

        }

    }
    public void animateIntent(View view){
        Intent intent = new Intent(this,InsideChat.class);
        String transitionName = getString(R.string.transition_string);
        View viewStart = findViewById(R.id.rel);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, viewStart, transitionName);
        ActivityCompat.startActivity(this, intent, options.toBundle());
    }

    @Override
    protected void onStart() {

        super.onStart();

        firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<listOfChats, BlogViewHolder>(
                listOfChats.class,
                R.layout.chatrlayout,
                BlogViewHolder.class,
                mQueryReversePost

        ) {


            @Override
            protected void populateViewHolder(BlogViewHolder viewHolder, final listOfChats model, int position) {
                viewHolder.setcname(model.getcname());
                viewHolder.setuser(model.getuser());
                viewHolder.setccode(model.getccode());
                viewHolder.setunread(model.getunread());
                viewHolder.setmessagetime(model.getmessagetime());


                final String cname = model.getcname();

                viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent insidechat = new Intent(chatRecycler.this,InsideChat.class);
                        Bundle extras = new Bundle();
                        extras.putString("ref",model.getccode());
                        extras.putString("val",cname);
                        insidechat.putExtras(extras);

                        mRef.child("recd").child(model.getccode()).child("unread").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                String unreadValue = (String) dataSnapshot.getValue();
                                Integer.parseInt(unreadValue);

                                mRef.child("recd").child(model.getccode()).child("user").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        String chatuser = (String) dataSnapshot.getValue();

                                        if(!chatuser.equals(mCurrentUser)){

                                            mRef.child("recd").child(model.getccode()).child("unread").setValue("0");

                                            final Query query = mRef.child("Chat Room").child(model.getccode()).orderByChild("messageRead");

                                            query.addListenerForSingleValueEvent(new ValueEventListener() {

                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    for (DataSnapshot message: dataSnapshot.getChildren()) {
                                                        message.getRef().child("messageRead").setValue(1);
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {

                                                }

                                            });

                                            mRef.child("recd").child(model.getccode()).child("user").
                                                    setValue(FirebaseAuth.getInstance().getCurrentUser().getUid());


                                        }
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

                                finish();
                        startActivity(insidechat);


                    }
                });



            }

        };

        mbloglist.setAdapter(firebaseRecyclerAdapter);

    }

    @Override
    protected void onStop() {
        super.onStop();
        firebaseRecyclerAdapter.cleanup();
    }

    public static class BlogViewHolder extends RecyclerView.ViewHolder {
        View mView;
        String chatcode;
        DatabaseReference recd;
        ValueEventListener userListener, unreadListener;

        public BlogViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
        }

       public void setmessagetime(long ctime){

           TextView cTime = mView.findViewById(R.id.ctime);

           // times are stored negated so the list sorts newest first
           long time = -ctime;
           DateFormat formattercheck = new SimpleDateFormat("dd/MM/yyyy");
           DateFormat formatter = new SimpleDateFormat("hh:mm a");

           String currentdate = formattercheck.format(new Date());

           Calendar cal = Calendar.getInstance();
           cal.setTimeInMillis(time);

           if(currentdate.equals(formattercheck.format(cal.getTime()))){

               cTime.setText(formatter.format(cal.getTime()));
           }
           else{

               cTime.setText(formattercheck.format(cal.getTime()));
           }


       }

        public void setcname(String cname) {

            TextView cText = mView.findViewById(R.id.ctext);
            cText.setText(cname);
        }

        public void setuser(String user) {
            TextView uText = mView.findViewById(R.id.utext);
            uText.setText(user);
        }

        public void setccode(String ccode) {
            chatcode = ccode;

        }

        public void setunread(String unread) {
            Log.v(chatcode, "chatecode :"+chatcode );
            try {
                // a recycled row stops hearing the room it showed before
                if (recd != null) {
                    recd.child("user").removeEventListener(userListener);
                }
                if (unreadListener != null) {
                    recd.child("unread").removeEventListener(unreadListener);
                }
                recd = FirebaseDatabase.getInstance().getReference().child("recd").child(chatcode);
                userListener = recd.child("user").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        final String chatuser = (String) dataSnapshot.getValue();

                        if (unreadListener != null) {
                            recd.child("unread").removeEventListener(unreadListener);
                        }
                        unreadListener = recd.child("unread").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                String unreadValue = (String) dataSnapshot.getValue();
                                int unreadCount = Integer.parseInt(unreadValue);
                                String currentUser = FirebaseAuth.getInstance().getCurrentUser().getUid();

                                if(unreadCount != 0 && !currentUser.equals(chatuser)) {

                                    TextView unrText = mView.findViewById(R.id.unrtext);
                                    unrText.setText(String.valueOf(unreadCount));
                                }
                                else{
                                    TextView unrText = mView.findViewById(R.id.unrtext);
                                    unrText.setText("");
                                }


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
            catch (Exception e){
                Log.e("inside chatRecycler :",  e.toString());
            }


        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void onGroupItemClick(MenuItem item) {

        if (item.getItemId() == R.id.addchat) {

            LayoutInflater inflater = LayoutInflater.from(this);
            final View subView = inflater.inflate(R.layout.dialog_create, null);

            final String easy = "0123456789ACEFGHJKLMNPQRUVWXYabcdefhijkprstuvwx";
            RandomString codes = new RandomString(5, new SecureRandom(), easy);
            final String code = codes.nextString();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(subView);

            builder.setMessage("Share this code with your Friend : " + code
            ).setTitle("Chat Room Code");

            Button sharebutton = subView.findViewById(R.id.btnshare);

            sharebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    String shareSub = "Hey ! Let's Talk in E-Chat";
                    String shareBody = shareSub + "\nJoin me" + " using code : " + code + "\n\nhttps://play.google.com/store/apps/details?id=com.dormetix.arkarcy.echat";
                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(shareIntent, "Share Code With your Friends"));


                }
            });


            builder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    FirebaseDatabase database = FirebaseDatabase.getInstance();
                    DatabaseReference myRef = database.getReference().child("Chat Rooms");
                    DatabaseReference myRef1 = database.getReference().child("Chat Room");
                    DatabaseReference mchatr = database.getReference().child("ChatR");
                    EditText chaname = subView.findViewById(R.id.chatname);
                    String mmchat = chaname.getText().toString();

                    if (mmchat.isEmpty()) {
                        Toast.makeText(chatRecycler.this, "Make sure You Entered the chat name.", Toast.LENGTH_SHORT).show();
                    }
                    else if (mmchat.matches(".*[.#$\\[\\]].*")) {
                        Toast.makeText(chatRecycler.this, "Chat name can't have . # $ [ or ]", Toast.LENGTH_SHORT).show();
                    }
                    else {

                        FirebaseDatabase.getInstance().getReference().child("sender").child("unread").child(code).child("unread").setValue("0");
                        FirebaseDatabase.getInstance().getReference().child("recd").child(code).child("unread").setValue("0");
                        FirebaseDatabase.getInstance().getReference().child("recd").child(code).child("ccode").setValue(code);
                        FirebaseDatabase.getInstance().getReference().child("recd").child(code).child("user").setValue(FirebaseAuth.getInstance().getCurrentUser().getUid());

                        long messageTime = -(new Date().getTime());
                        FirebaseDatabase.getInstance().getReference().child("recdUSERS").child(mCurrentUser).child(code).child("messagetime").setValue(messageTime);
                        FirebaseDatabase.getInstance().getReference().child("recdUSERS").child(mCurrentUser).child(code).child("unread").setValue("0");
                        FirebaseDatabase.getInstance().getReference().child("recdUSERS").child(mCurrentUser).child(code).child("cname").setValue(mmchat);
                        FirebaseDatabase.getInstance().getReference().child("recdUSERS").child(mCurrentUser).child(code).child("ccode").setValue(code);
                        FirebaseDatabase.getInstance().getReference().child("recdUSERS").child(mCurrentUser).child(code).child("user").setValue(FirebaseAuth.getInstance().getCurrentUser().getUid());

                        FirebaseDatabase.getInstance().getReference().child("sender").child("users").child(code).child("user").setValue(FirebaseAuth.getInstance().getCurrentUser().getUid());

                        myRef.child(code+"-"+mmchat).setValue(code+"-"+mmchat);
                        myRef1.child(code).setValue(code);
                        mchatr.child(code).child("user1").setValue(FirebaseAuth.getInstance().getCurrentUser().getUid());

                        mRef.child("newusers").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("chatRoom").child(code).setValue(code);
                        mRef.child("newusers").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("chatRooms").child(code+"-"+mmchat).setValue(code+"-"+mmchat);
                    }
                }

            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    //User cancelled the dialog
                }
            });
            // Create the AlertDialog
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        if(item.getItemId()== R.id.joinchat) {

            LayoutInflater inflater = LayoutInflater.from(this);
            final View subView = inflater.inflate(R.layout.dialog_join, null);
            final EditText jcode = subView.findViewById(R.id.joincodet);
            final EditText cname = subView.findViewById(R.id.cname);


            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Enter code to start conversation : "
            ).setTitle("Join Room");

            builder.setView(subView);


            builder.setPositiveButton("Join", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    FirebaseDatabase database = FirebaseDatabase.getInstance();
                    final DatabaseReference myRef = database.getReference().child("Chat Room");

                    joincodevalue = jcode.getText().toString();
                    cnamevalue = cname.getText().toString();

                    if (joincodevalue.isEmpty()) {
                        Toast.makeText(chatRecycler.this, "Make sure You Entered the chat code.", Toast.LENGTH_SHORT).show();
                    }
                    else if (cnamevalue.isEmpty()) {
                        Toast.makeText(chatRecycler.this, "Make sure You Entered the chat name.", Toast.LENGTH_SHORT).show();
                    }
                    else if (cnamevalue.matches(".*[.#$\\[\\]].*")) {
                        Toast.makeText(chatRecycler.this, "Chat name can't have . # $ [ or ]", Toast.LENGTH_SHORT).show();
                    }
                    else {

                        mRef.child("ChatR").addChildEventListener(new ChildEventListener() {
                            @Override
                            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                                 if(dataSnapshot.getKey().equals(joincodevalue) && !dataSnapshot.hasChild("user2")) {
                                     mRef.child("ChatR").removeEventListener(this);
                                     myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                         @Override
                                         public void onDataChange(DataSnapshot dataSnapshot) {


                                             if (dataSnapshot.hasChild(joincodevalue)) {

                                                 FirebaseDatabase database = FirebaseDatabase.getInstance();
                                                 DatabaseReference mchatr = database.getReference().child("ChatR");
                                                 mchatr.child(joincodevalue).child("user2").setValue(FirebaseAuth.getInstance().getCurrentUser().getUid());

                                                 mRef.child("newusers").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("chatRoom").child(joincodevalue).setValue(joincodevalue);
                                                 mRef.child("newusers").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("chatRooms").child(joincodevalue + "-" + cnamevalue).setValue(joincodevalue + "-" + cnamevalue);

                                                 long messageTime = -(new Date().getTime());
                                                 FirebaseDatabase.getInstance().getReference().child("recdUSERS").child(mCurrentUser).child(joincodevalue).child("messagetime").setValue(messageTime);
                                                 FirebaseDatabase.getInstance().getReference().child("recdUSERS").child(mCurrentUser).child(joincodevalue).child("unread").setValue("0");
                                                 FirebaseDatabase.getInstance().getReference().child("recdUSERS").child(mCurrentUser).child(joincodevalue).child("cname").setValue(cnamevalue);
                                                 FirebaseDatabase.getInstance().getReference().child("recdUSERS").child(mCurrentUser).child(joincodevalue).child("user").setValue(FirebaseAuth.getInstance().getCurrentUser().getUid());
                                                 FirebaseDatabase.getInstance().getReference().child("recdUSERS").child(mCurrentUser).child(joincodevalue).child("ccode").setValue(joincodevalue);


                                                 Intent intent = new Intent(chatRecycler.this, InsideChat.class);
                                                 Bundle extras = new Bundle();
                                                 extras.putString("ref", joincodevalue);
                                                 extras.putString("val", cnamevalue);
                                                 intent.putExtras(extras);
                                             }
                                         }

                                         @Override
                                         public void onCancelled(DatabaseError databaseError) {

                                             finish();
                                             startActivity(new Intent(getApplicationContext(), chatRecycler.class));
                                             overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

                                         }
                                     });
                                 }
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

                }

            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    //User cancelled the dialog
                }
            });
            // Create the AlertDialog
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        if(item.getItemId()== R.id.shareapp){

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareSub = "Hey ! Let's Talk in E-Chat. \nIt's secure chatting application that allows you to chat with your friend providing security from the third person.";
                String shareBody = shareSub+ "\n\nhttps://play.google.com/store/apps/details?id=com.dormetix.arkarcy.echat";
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share Code With your Friends"));

        }
        if(item.getItemId()== R.id.signout){
            mGoogleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                }
            });
            mGoogleSignInClient.revokeAccess().addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                    FirebaseAuth.getInstance().signOut();
                    Intent i = new Intent(chatRecycler.this,MainActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    finish();
                }
            });

        }
        if(item.getItemId()== R.id.mprivacy){

            startActivity(new Intent(getApplicationContext(), privacy.class));
        }
    }



}
