/*
 * Binds chat messages to RecyclerView rows that each hold two text views: messageText for messages
 * from other users and messageTextt for the signed-in user's own. onCreateViewHolder inflates
 * message_single_layout and the holder looks up both views once; onBindViewHolder compares the
 * message's sender with the current user's display name, fills the matching view and blanks the
 * other. The row count is the size of the list given to the constructor.
 */
package com.dormetix.arkarcy.echat;

import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder>{
    private List<ChatMessage> mMessageList;
    private FirebaseAuth mAuth;
    private DatabaseReference mUserDatabase;

    /**
     * The caller's list is stored, not copied, so adding to it and notifying the adapter shows new
     * rows.
     */
    public MessageAdapter(List<ChatMessage>mMessageList){
        this.mMessageList =mMessageList;
    }

    @Override
    public MessageAdapter.MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_single_layout,parent,false);
        return new MessageViewHolder(v);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onBindViewHolder(MessageViewHolder viewHolder, int i) {
        ChatMessage c = mMessageList.get(i);
        // getInstance is static, so calling it through the unset mAuth field does not dereference
        // it; if no user is signed in, getCurrentUser returns null and this line throws.
        String current_user = this.mAuth.getInstance().getCurrentUser().getDisplayName();
        String from_user = c.getMessageUser();
        // Ownership is decided by display name, not by user id, so two users with the same name
        // both see a message as their own; a null sender makes equals throw.
        if(!from_user.equals(current_user)) {
            viewHolder.messageText.setText(c.getMessageText());
            viewHolder.messageText.setBackgroundResource(R.drawable.message_text_background_other);
            viewHolder.messageText.setTextColor(Color.WHITE);

            // Both views are set on every bind because a recycled holder still carries the text
            // and background of the message it showed before.
            viewHolder.messageTextt.setBackgroundColor(Color.WHITE);
            viewHolder.messageTextt.setText("");

        }else{
            viewHolder.messageTextt.setText(c.getMessageText());
            viewHolder.messageTextt.setBackgroundResource(R.drawable.message_text_background);
            viewHolder.messageTextt.setTextColor(Color.BLACK);

            viewHolder.messageText.setBackgroundColor(Color.WHITE);
            viewHolder.messageText.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder{
        public TextView messageText,messageTextt;


        public MessageViewHolder(View view){
            super(view);
            messageText = view.findViewById(R.id.message_text_layout);
            messageTextt = view.findViewById(R.id.message_text_layoutt);

        }
    }
}
