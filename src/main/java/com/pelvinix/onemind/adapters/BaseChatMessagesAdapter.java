/*
 * RecyclerView adapter that draws chat messages in two layouts, one for messages from other users
 * and one for the user's own. getItemViewType returns the ordinal of each message's user type.
 * onCreateViewHolder inflates the incoming layout for type 0 and the outgoing layout for type 1.
 * onBindViewHolder casts to the incoming holder when the type equals OTHER's ordinal, so these two
 * mappings must agree. Incoming rows show the sender's name in the message colour, and outgoing
 * rows show a delivery tick. Tapping any row hides the soft keyboard. The list is held by
 * reference, so the caller changes it and notifies the adapter.
 */
package com.pelvinix.onemind.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.objects.ChatMessageObject;
import com.parse.ParseUser;

import java.util.ArrayList;

public class BaseChatMessagesAdapter extends RecyclerView.Adapter<BaseChatMessagesAdapter.MainViewHolder> {

    private static final String TAG = BaseChatMessagesAdapter.class.getCanonicalName();

    /**
     * The caller's list, not a copy. Adding messages there and notifying the adapter is how new
     * rows appear.
     */
    private final ArrayList<ChatMessageObject> chatMessages;
    private final Context context;

    public BaseChatMessagesAdapter(ArrayList<ChatMessageObject> chatMessages, Context context) {
        this.chatMessages = chatMessages;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the enum ordinal of the sender type, so the switch in
        // onCreateViewHolder depends on the enum's declaration order.
        return chatMessages.get(position).getUserType().ordinal();
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // Only types 0 and 1 are mapped to a layout.
        switch(viewType) {
            case 0:
                IncomingViewHolder incomingViewHolder = new IncomingViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.chat_incoming_layout, parent, false));
                viewHolder = incomingViewHolder;
                break;
            case 1:
                OutgoingViewHolder outgoingViewHolder = new OutgoingViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.chat_outgoing_layout, parent, false));
                viewHolder = outgoingViewHolder;
                break;
        }
        return (MainViewHolder)viewHolder;
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, int pos) {

        // Any exception while binding is printed, so one bad message does not stop the list from
        // drawing.
        try {
            ChatMessageObject chatMessage = chatMessages.get(pos);

            if(holder.getItemViewType() == ChatMessageObject.USER_TYPE.OTHER.ordinal()) {

                ParseUser messageSender = chatMessage.getMessageSender();

                final IncomingViewHolder incomingViewHolder = (IncomingViewHolder) holder;
                incomingViewHolder.timeTextView.setText(chatMessage.getMessageTimeText());
                // Shows the "name" field when it is set. Otherwise it shows the username with ": "
                // appended. For example, a sender with no name and username "u1" appears as "u1:
                // ".
                incomingViewHolder.userTextView.setText(messageSender.getString("name") != null ? messageSender.getString("name") : messageSender.getUsername() + ": ");
                incomingViewHolder.userTextView.setTextColor(chatMessage.getColor());
                incomingViewHolder.messageTextView.setText(chatMessage.getMessageText());

            }
            else {
                final OutgoingViewHolder outgoingViewHolder = (OutgoingViewHolder)holder;
                outgoingViewHolder.timeTextView.setText(chatMessage.getMessageTimeText());
                // DELIVERED shows a double tick and SENT a single tick. Any other status sets no
                // image here.
                if(chatMessage.getMessageStatus() == ChatMessageObject.Status.DELIVERED) {
                    outgoingViewHolder.messageStatus.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_double_tick));
                }
                else if(chatMessage.getMessageStatus() == ChatMessageObject.Status.SENT) {
                    outgoingViewHolder.messageStatus.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_single_tick));
                }
                outgoingViewHolder.messageTextView.setText(chatMessage.getMessageText());
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public Context getContext(){
        return context;
    }

    @Override
    public int getItemCount() {
        return chatMessages.size();
    }


    /**
     * Base holder for both layouts. It holds only the message text view, which both layouts share
     * under the same id.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {

        final TextView messageTextView;

        public MainViewHolder(View view) {
            super(view);
            messageTextView = view.findViewById(R.id.message_text);
        }
    }


    public class IncomingViewHolder extends MainViewHolder {
        final TextView userTextView;
        final TextView timeTextView;

        public IncomingViewHolder(View view) {
            super(view);

            userTextView = view.findViewById(R.id.reply_author);
            timeTextView = view.findViewById(R.id.time_text);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the tapped row's window token to close the keyboard, so tapping the
                    // conversation dismisses typing.
                    InputMethodManager inputMethodManager = (InputMethodManager)BaseChatMessagesAdapter.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(),0);
                }
            });
        }
    }

    public class OutgoingViewHolder extends MainViewHolder {
        final TextView timeTextView;
        final ImageView messageStatus;

        public OutgoingViewHolder(View view) {
            super(view);

            timeTextView = view.findViewById(R.id.time_text);
            messageStatus = view.findViewById(R.id.user_reply_status);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same keyboard dismissal as for incoming rows.
                    InputMethodManager inputMethodManager = (InputMethodManager)BaseChatMessagesAdapter.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(),0);
                }
            });
        }
    }
}
