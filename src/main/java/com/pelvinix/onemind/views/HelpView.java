/*
 * A card that shows help sections from one inflated layout and closes either by dismissing the
 * dialog that hosts it or by hiding itself. The constructor taking a dialog and an int chooses,
 * through decideType, which of four sections (app, creator, meditate, meditateExtra) show and
 * which background tint is used. The other constructors only inflate and bind, leaving the
 * layout's own visibility. The dialog field is read at click time, so the close behaviour follows
 * whatever value it holds then.
 */
package com.pelvinix.onemind.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.activities.AdvancedActivity;
import com.yarolegovich.lovelydialog.LovelyCustomDialog;

public class HelpView extends CardView {
    private static String TAG = HelpView.class.getCanonicalName();
    public LovelyCustomDialog lovelyCustomDialog;
    private View background;
    private ActionButton cancelButton;
    private LinearLayout app;
    private LinearLayout creator;
    private LinearLayout meditate;
    private LinearLayout meditateExtra;

    public HelpView(Context context) {
        super(context);
        init();
    }

    public HelpView(Context context, LovelyCustomDialog lovelyCustomDialog, int type) {
        super(context);
        this.lovelyCustomDialog = lovelyCustomDialog;
        // init must run before decideType, because decideType uses the views that init looks up
        // and they would otherwise be null.
        init();
        decideType(type);
    }

    public HelpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HelpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_help, this);
        background = findViewById(R.id.background);
        app = findViewById(R.id.works_container);
        creator = findViewById(R.id.creation_container);
        meditate = findViewById(R.id.meditate_container);
        meditateExtra = findViewById(R.id.meditate_extra_container);
        cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lovelyCustomDialog != null)
                    lovelyCustomDialog.dismiss();
                else
                    HelpView.this.setVisibility(GONE);
            }
        });
    }

    /**
     * Matches the int against each HELP_TYPE value in turn and sets all four sections plus the
     * background. For example, ATTENDER (2) hides app and creator, shows both meditate sections
     * and uses the dark purple tint. A value matching no constant, such as 7, changes nothing. Any
     * exception is printed, and the card keeps whatever state it had reached.
     */
    public void decideType(int type) {
        try {
            if (type == HELP_TYPE.APP.getValue()) {
                this.app.setVisibility(View.VISIBLE);
                this.creator.setVisibility(View.VISIBLE);
                this.meditate.setVisibility(View.VISIBLE);
                this.meditateExtra.setVisibility(View.VISIBLE);
                this.background.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.orange_trans));
            } else if (type == HELP_TYPE.ATTENDER.getValue()) {
                this.app.setVisibility(View.GONE);
                this.creator.setVisibility(View.GONE);
                this.meditate.setVisibility(View.VISIBLE);
                this.meditateExtra.setVisibility(View.VISIBLE);
                this.background.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.main_purple_dark_trans));
            } else if (type == HELP_TYPE.CREATOR.getValue()) {
                this.app.setVisibility(View.GONE);
                this.creator.setVisibility(View.VISIBLE);
                this.meditate.setVisibility(View.GONE);
                this.meditateExtra.setVisibility(View.GONE);
                this.background.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.main_green_trans));
            } else if (type == HELP_TYPE.TIMER.getValue()) {
                this.app.setVisibility(View.GONE);
                this.creator.setVisibility(View.GONE);
                this.meditate.setVisibility(View.GONE);
                this.meditateExtra.setVisibility(View.VISIBLE);
                this.background.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.main_purple_dark_trans));
            } else if (type == HELP_TYPE.ALL.getValue()) {
                this.app.setVisibility(View.VISIBLE);
                this.creator.setVisibility(View.GONE);
                this.meditate.setVisibility(View.GONE);
                this.meditateExtra.setVisibility(View.VISIBLE);
                this.background.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.orange_trans));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the ContextWrapper chain through base contexts until it reaches an Activity, which
     * it casts to AdvancedActivity. It returns null for a null context or for a chain that ends
     * without an Activity.
     */
    private AdvancedActivity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (AdvancedActivity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());

        return null;
    }

    /**
     * Callers pass the getValue() of a constant as the int type, since decideType compares ints
     * rather than enum constants; the values run from 0 to 4.
     */
    public enum HELP_TYPE {
        ALL(0),
        APP(1),
        ATTENDER(2),
        CREATOR(3),
        TIMER(4);
        private final int mValue;

        HELP_TYPE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
