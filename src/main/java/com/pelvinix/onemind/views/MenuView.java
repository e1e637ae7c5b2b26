/*
 * A navigation drawer menu bound to the current Parse user. It shows the user's picture, name and
 * email, lets a signed-in user edit the name and picture and toggle chat push, and links to share,
 * rate, donate and log out. Construction binds views and installs the profile and switch
 * listeners; setupNavDrawer then wires the drawer buttons, and initUserData fills in the user data
 * and sets the switch. Anonymous users, detected through ParseAnonymousUtils, are sent to
 * goRequiredActivity from every profile edit action instead of editing.
 */
package com.pelvinix.onemind.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.activities.MainActivity;
import com.pelvinix.onemind.helpers.IntentHelper;
import com.pelvinix.onemind.helpers.data.Constants;
import com.pelvinix.onemind.helpers.data.DataHelper;
import com.pelvinix.onemind.helpers.ui.EventCallback;
import com.pelvinix.onemind.helpers.ui.MessagesHelper;
import com.pelvinix.onemind.views.texts.OneMindEditText;
import com.bumptech.glide.Glide;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MenuView extends RelativeLayout {
    private static String TAG = MenuView.class.getCanonicalName();
    public ImageView userNavImage;
    private ImageView userNavImageEdit;
    private OneMindEditText userNavName;
    private ImageView userNavNameEdit;
    private TextView userNavEmail;
    private DrawerLayoutHorizontalSupport drawerLayout;
    private NestedScrollView menuScrollView;
    private SwitchCompat chatPushSwitch;
    private ImageView donate, donated;

    public MenuView(Context context) {
        super(context);
        init(null);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(@Nullable AttributeSet set) {
        inflate(getContext(), R.layout.view_menu, this);
        userNavImage = findViewById(R.id.user_nav_image);
        userNavImageEdit = findViewById(R.id.edit_image);
        userNavName = findViewById(R.id.user_nav_name);
        userNavEmail = findViewById(R.id.user_nav_email);
        userNavNameEdit = findViewById(R.id.edit_name);
        chatPushSwitch = findViewById(R.id.chat_push_switch);
        donate = findViewById(R.id.donate_app);
        donated = findViewById(R.id.donated);

        // The name starts read-only; the edit button below toggles it between read-only and
        // editable.
        userNavName.setEditable(false);

        userNavImageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anonymous users are routed to goRequiredActivity. Others get the profile image
                // prompt with the MainActivity found in the context chain, which may be null.
                if (ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()))
                    IntentHelper.goRequiredActivity(getContext());
                else
                    MessagesHelper.getProfileImage(scanForActivity(getContext()));
            }
        });

        userNavImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()))
                    IntentHelper.goRequiredActivity(getContext());
                else
                    MessagesHelper.getProfileImage(scanForActivity(getContext()));
            }
        });

        userNavNameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a two-state toggle keyed on isEditable. The first press unlocks the
                // field, swaps the pencil for a green confirm icon with 5px padding and hides the
                // footer. The second press locks it, restores the pencil, clears the tint and
                // shows the footer again.
                if (ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
                    IntentHelper.goRequiredActivity(getContext());
                } else {
                    if (!userNavName.isEditable()) {
                        userNavName.setEditable(true);
                        userNavName.requestFocus();
                        userNavNameEdit.setImageResource(R.drawable.ic_confirm);
                        userNavNameEdit.setColorFilter(ContextCompat.getColor(getContext(), R.color.main_green_lt));
                        userNavNameEdit.setPadding(5, 5, 5, 5);

                        findViewById(R.id.footer).setVisibility(GONE);
                    } else {
                        userNavName.setEditable(false);
                        userNavNameEdit.setImageResource(R.drawable.pencil);
                        userNavNameEdit.setPadding(0, 0, 0, 0);

                        userNavNameEdit.clearColorFilter();
                        // Only names of two or more characters are written to the user's name
                        // field and saved in the background, so "A" is dropped and "Al" is saved.
                        // The field keeps the shorter text on screen either way.
                        if (userNavName.getText().toString().length() > 1) {
                            ParseUser.getCurrentUser().put("name", userNavName
                                    .getText().toString());
                            ParseUser.getCurrentUser().saveInBackground();
                        }

                        findViewById(R.id.footer).setVisibility(VISIBLE);
                    }
                }
            }
        });


        // Every state change writes messages_push to the user's preferences object, including the
        // one caused by setChecked in initUserData. A user without preferences gets them first.
        chatPushSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Creates preferences when they are missing; the next line reads the object again
                // and expects it to be on the user by then.
                if (ParseUser.getCurrentUser().getParseObject("preferences") == null)
                    DataHelper.saveUserPreferencesIfNeeded(getContext(), "", null);
                Log.d(TAG, "User Config in Switch: " + ParseUser.getCurrentUser().getParseObject("preferences").getObjectId());
                ParseUser.getCurrentUser().getParseObject("preferences").put("messages_push", isChecked);
                ParseUser.getCurrentUser().getParseObject("preferences").saveInBackground();
            }
        });
    }

    /**
     * Stores the drawer and binds close, share, rate and donate; it must be called before those
     * buttons do anything. Donate casts the context directly to MainActivity, so this menu must be
     * hosted there.
     */
    public void setupNavDrawer(final DrawerLayoutHorizontalSupport drawerLayout) {
        this.drawerLayout = drawerLayout;

        ImageView close = findViewById(R.id.close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
            }
        });

        ((ImageView) findViewById(R.id.share_app)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessagesHelper.inviteUsers(scanForActivity(getContext()));
            }
        });

        ((ImageView) findViewById(R.id.share_app)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessagesHelper.inviteUsers(scanForActivity(getContext()));
            }
        });

        ((ImageView) findViewById(R.id.rate_app)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessagesHelper.appRateMessage(scanForActivity(getContext()));
            }
        });

        donate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MessagesHelper.showDonationMenu(getContext(), ((MainActivity) getContext()).billingManager);
            }
        });
    }

    /**
     * Fills the menu from the current user in this order: donation state, email, name, picture,
     * logout button, then the chat switch. Any failure is printed and stops the remaining steps,
     * except in the switch step, whose failure is caught on its own.
     */
    public void initUserData(final EventCallback eventCallback) {
        try {
            makePro();

            // Anonymous users see an empty email and the not_connected string. Others see the
            // locally stored email and their name field, falling back to the username when name is
            // null.
            userNavEmail.setText(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()) ? "" : Constants.localDatabase.getString("email"));
            userNavName.setText(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()) ? getContext().getString(R.string.not_connected) : ParseUser.getCurrentUser().getString("name") != null ? ParseUser.getCurrentUser().getString("name") : ParseUser.getCurrentUser().getUsername());

            Log.d(TAG, "user_image_url: " + ParseUser.getCurrentUser().getString("user_image_url"));
            // Glide loads the stored image URL cropped to a circle and shows empty_user if loading
            // fails.
            Glide.with(getContext())
                    .load(ParseUser.getCurrentUser().getString("user_image_url"))
                    .transform(new CropCircleTransformation())
                    .error(R.drawable.empty_user)
                    .into(userNavImage);


            ActionButton logout = findViewById(R.id.logout_button);
            logout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logout is handed to the caller through the callback with the LOG_OUT value
                    // rather than handled here.
                    eventCallback.continueLoad(Constants.CALLBACK.LOG_OUT.getValue());
                }
            });
            // Only made visible for signed-in users. This method never hides it, so its starting
            // visibility comes from the layout.
            if (!ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()))
                logout.setVisibility(VISIBLE);

            try {
                Log.d(TAG, "User Config in Menu: " + ParseUser.getCurrentUser().getParseObject("preferences").getObjectId());
                // A user without a preferences object throws here, and the switch keeps its
                // current state.
                chatPushSwitch.setChecked(ParseUser.getCurrentUser().getParseObject("preferences").getBoolean("messages_push"));
            } catch (Exception x) {
                x.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the donate icon to like_full and shows the donated badge once the user has a
     * donation object; nothing here reverts them.
     */
    public void makePro() {
        if (ParseUser.getCurrentUser().getParseObject("donation") != null) {
            donate.setImageResource(R.drawable.like_full);
            donated.setVisibility(VISIBLE);
        }
    }

    public TextView getUserNavName() {
        return userNavName;
    }

    public TextView getUserNavEmail() {
        return userNavEmail;
    }

    /**
     * Walks base contexts until it finds a MainActivity. Other Activity types are themselves
     * wrappers and get unwrapped further, so the result is null unless a MainActivity is in the
     * chain.
     */
    private Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof MainActivity)
            return (Activity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());

        return null;
    }
}
