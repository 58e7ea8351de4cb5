/*
 * Shows a chat-style conversation with the app's team, built from Parse objects. onCreateView
 * reads earlier messages from the "messages" parcelable list argument, and createMessages turns
 * each one into a bubble appended to parentLayout. Sending creates a "PFMessage" object, queues it
 * with saveEventually and appends a bubble at once. One onClick handles the send button and both
 * menu buttons, and sending without a logged-in ParseUser opens LoginFragment on top instead.
 * getLeftMessage and getRightMessage build bubbles in code and differ only in side margins,
 * background and bubble gravity.
 */
package com.draverio.outdoorchef.fragments.rightmenu;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.fragments.login.LoginFragment;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Implements OnClickListener itself so all three buttons share one handler keyed on view id.
 */
public class TalkToUsFragment extends Fragment implements View.OnClickListener {

    //dynamically added message bubble will be added to this layout when first opened and when new message is sent
    private LinearLayout parentLayout;

    //EditText for user message (new message)
    private EditText messageTextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_talktous, container, false);

        view.findViewById(R.id.talktous_sendBtn).setOnClickListener(this);
        view.findViewById(R.id.talkwithus_leftmenu).setOnClickListener(this);
        view.findViewById(R.id.talkwithus_rightmenu).setOnClickListener(this);

        parentLayout = view.findViewById(R.id.talktous_messageLayout);

        messageTextView = view.findViewById(R.id.talktous_userMessageText);

        // The arguments must hold the "messages" list; bubbles are appended in list order, so the
        // caller's ordering is the display order.
        createMessages(getArguments().<ParseObject>getParcelableArrayList("messages"), container);

        return view;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.talktous_sendBtn:

                // Sending needs a logged-in ParseUser because the message records the user's
                // objectId.
                if (ParseUser.getCurrentUser() != null) {
                    sendMessage();
                } else {
                    showLoginFragment();
                }

                break;

            case R.id.talkwithus_leftmenu:
                // Pops to the first back-stack entry inclusively, which clears every stacked
                // fragment.
                int ID = getActivity().getSupportFragmentManager().getBackStackEntryAt(0).getId();
                getActivity().getSupportFragmentManager().popBackStack(ID, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;

            case R.id.talkwithus_rightmenu:
                // Pops only the top entry, leaving earlier screens in place.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }

    }

    private void createMessages(ArrayList<ParseObject> messages, ViewGroup container) {

        // A null or empty list adds nothing, leaving only the views from the inflated layout.
        if (messages != null && messages.size() != 0) {

            Iterator<ParseObject> iterator = messages.iterator();
            LinearLayout messageBubble;

            while (iterator.hasNext()) {

                ParseObject message = iterator.next();

                // isMine true puts the bubble on the right as the user's own; otherwise it goes on
                // the left. The shown time is the object's createdAt.
                if (message.getBoolean("isMine")) {
                    messageBubble = getRightMessage(message.getString("text"), message.getCreatedAt());
                } else {
                    messageBubble = getLeftMessage(message.getString("text"), message.getCreatedAt());
                }

                parentLayout.addView(messageBubble);
            }
        }
    }

    private void sendMessage() {

        String messageText = messageTextView.getText().toString();

        //Save offline send to parse service once connected to the internet
        if (messageText.length() > 0) {

            // isMine is true, so the message renders as a right bubble when it is reloaded through
            // createMessages. The user field holds the current user's objectId as a plain string.
            ParseObject message = new ParseObject("PFMessage");
            message.put("user", ParseUser.getCurrentUser().getObjectId());
            message.put("isRead", true);
            message.put("text", messageText);
            message.put("isMine", true);
            // The save is queued and the bubble below is added without waiting for it.
            message.saveEventually();

            //Dynamically created layout for sent message - right message
            LinearLayout rightMessage = getRightMessage(messageText, new Date());
            // Uses the device's current time, while reloaded messages show createdAt, so the two
            // times can differ slightly.
            parentLayout.addView(rightMessage);
        }

        // Runs even for empty text, so a blank send just leaves the field empty.
        messageTextView.setText("");
    }

    private void showLoginFragment() {

        Bundle bundle = new Bundle();
        // Passes "frag" as true to LoginFragment. The fragment is added with the same animations
        // and back-stack entry, so going back returns to this chat.
        bundle.putBoolean("frag", true);

        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);
        fragmentTransaction.add(R.id.fragmentFrame, fragment, fragment.getClass().getName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Builds a bubble for a message from the other side. The 20 dp left and 140 dp right margins
     * push it to the start and limit its width to the parent minus 160 dp; at density 2.0 that is
     * 40 px and 280 px, since applyDimension multiplies by density and the cast truncates.
     */
    private LinearLayout getLeftMessage(String text, Date timeStamp) {

        // Gives a two-digit day, the locale's month abbreviation and 24-hour time; a new formatter
        // is made for each bubble.
        SimpleDateFormat fmtOut = new SimpleDateFormat("dd MMM HH:mm", Locale.getDefault());

        //-- Linear Layout - Message bubble -- //
        LinearLayout messageTextLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams messageTextLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        int rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, getResources().getDisplayMetrics());

        //int leftMargin, int topMargin, int rightMargin, int bottomMargin
        messageTextLayoutParam.setMargins(leftMargin, 0, rightMargin, bottomMargin);
        messageTextLayout.setLayoutParams(messageTextLayoutParam);
        messageTextLayout.setBackgroundResource(R.drawable.talkwithus_leftmessage);
        messageTextLayout.setOrientation(LinearLayout.VERTICAL);
        // Padding values are raw pixels, unlike the margins converted from dp.
        messageTextLayout.setPadding(10, 10, 20, 5);

        //-- TextView --//
        TextView messageText = new TextView(getContext());
        LinearLayout.LayoutParams messageTextParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Text and date share this 20 dp inset from the bubble's left edge.
        int textLeftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        messageTextParam.setMargins(textLeftMargin, 0, 0, 0);
        messageText.setLayoutParams(messageTextParam);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageText.setTextColor(Color.BLACK);
        messageText.setText(text);

        //Date -- TextView --//
        TextView messageDate = new TextView(getContext());
        LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //int leftMargin, int topMargin, int rightMargin, int bottomMargin
        dateParams.setMargins(textLeftMargin, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()), 0, 0);
        // Aligns the date to the end inside the vertical bubble, 5 dp below the text.
        dateParams.gravity = Gravity.END;
        messageDate.setLayoutParams(dateParams);
        messageDate.setTextColor(Color.BLACK);
        messageDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        messageDate.setText(fmtOut.format(timeStamp));

        //Add TextView into layout
        messageTextLayout.addView(messageText);
        messageTextLayout.addView(messageDate);

        //return layout
        return messageTextLayout;
    }

    /**
     * Mirrors getLeftMessage for the user's own messages: 140 dp left and 20 dp right margins. END
     * gravity on the bubble places it at the right side of the vertical parentLayout.
     */
    private LinearLayout getRightMessage(String text, Date timeStamp) {

        SimpleDateFormat fmtOut = new SimpleDateFormat("dd MMM HH:mm", Locale.getDefault());

        //-- Linear Layout - Message bubble -- //
        LinearLayout messageTextLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams messageTextLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, getResources().getDisplayMetrics());
        int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        int rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

        //int leftMargin, int topMargin, int rightMargin, int bottomMargin
        messageTextLayoutParam.setMargins(leftMargin, 0, rightMargin, bottomMargin);
        messageTextLayoutParam.gravity = Gravity.END;
        messageTextLayout.setLayoutParams(messageTextLayoutParam);
        messageTextLayout.setBackgroundResource(R.drawable.talkwithus_rightmessage);
        messageTextLayout.setOrientation(LinearLayout.VERTICAL);
        messageTextLayout.setPadding(10, 10, 20, 5);

        //-- TextView --//
        TextView messageText = new TextView(getContext());
        LinearLayout.LayoutParams messageTextParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int textLeftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        messageTextParam.setMargins(textLeftMargin, 0, 0, 0);
        messageText.setLayoutParams(messageTextParam);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageText.setTextColor(Color.BLACK);
        messageText.setText(text);

        //Date -- TextView --//
        TextView messageDate = new TextView(getContext());
        LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //int leftMargin, int topMargin, int rightMargin, int bottomMargin
        dateParams.setMargins(textLeftMargin, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()), 0, 0);
        dateParams.gravity = Gravity.END;
        messageDate.setLayoutParams(dateParams);
        messageDate.setTextColor(Color.BLACK);
        messageDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        // The date comes from the timeStamp argument: the current time for a new send, createdAt
        // for a loaded message.
        messageDate.setText(fmtOut.format(timeStamp));

        //Add TextView into layout
        messageTextLayout.addView(messageText);
        messageTextLayout.addView(messageDate);

        //return layout
        return messageTextLayout;
    }
}
