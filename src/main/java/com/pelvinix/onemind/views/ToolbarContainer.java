/*
 * Builds a reusable toolbar header by inflating a layout with a collapsing header, an inner
 * Toolbar, title and subtitle, back, more and help buttons, two optional start icons with count
 * badges, and a language spinner. XML attributes set the title, the header colour and whether the
 * inner Toolbar is hidden. Getters hand these views to the host screen, and several of them make
 * the view visible as a side effect. initLanguage loads the language list from a Parse cloud
 * function into the shared Constants.LANGUAGES and fills the spinner. A user's pick saves the
 * locale and recreates the host activity, which is found by unwrapping the context.
 */
package com.pelvinix.onemind.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.activities.AdvancedActivity;
import com.pelvinix.onemind.adapters.LanguagesAdapter;
import com.pelvinix.onemind.helpers.LocaleHelper;
import com.pelvinix.onemind.helpers.data.Constants;
import com.pelvinix.onemind.helpers.ui.UIHelper;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class ToolbarContainer extends RelativeLayout {
    private static final String TAG = ToolbarContainer.class.getName();

    private ImageView help;
    private TextView toolBarTitle;
    private TextView toolBarSubTitle;
    private ImageView toolBarMore;
    private ImageView toolBarBack;
    private TextView toolBarBackCount;
    private TextView toolBarStart1Count;
    private TextView toolBarStart2Count;
    private ImageView toolBarStartIcon1;
    private RelativeLayout toolBarStartIcon1Container;
    private ImageView toolBarStartIcon2;
    private RelativeLayout toolBarStartIcon2Container;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private Spinner languageSpinner;
    /**
     * Created in init but attached to the spinner only in initLanguageUI, after the initial
     * selections have been made.
     */
    private AdapterView.OnItemSelectedListener onItemSelectedListener;
    private Toolbar toolbar;

    public ToolbarContainer(Context context) {
        super(context);
        init(null);
    }

    public ToolbarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ToolbarContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet set) {
        // Inflates into this view, so the findViewById calls below look up the layout's children;
        // each null check limits a lookup to once per instance.
        inflate(getContext(), R.layout.view_toolbar_header, this);

        if (collapsingToolbarLayout == null) {
            collapsingToolbarLayout = findViewById(R.id.toolbar_header_container);
        }

        if (toolbar == null) {
            toolbar = findViewById(R.id.toolbar);
        }

        if (toolBarTitle == null) {
            toolBarTitle = findViewById(R.id.toolbar_title);
        }

        if (toolBarSubTitle == null) {
            toolBarSubTitle = findViewById(R.id.toolbar_sub_title);
        }

        if (toolBarMore == null) {
            toolBarMore = findViewById(R.id.toolbar_more);
        }

        if (toolBarBack == null) {
            toolBarBack = findViewById(R.id.toolbar_back);
        }

        if (toolBarStartIcon1Container == null) {
            toolBarStartIcon1Container = findViewById(R.id.toolbar_start_icon_1_container);
        }

        if (toolBarStartIcon2Container == null) {
            toolBarStartIcon2Container = findViewById(R.id.toolbar_start_icon_2_container);
        }

        if (toolBarStartIcon1 == null) {
            toolBarStartIcon1 = findViewById(R.id.toolbar_start_icon_1);
        }

        if (toolBarStartIcon2 == null) {
            toolBarStartIcon2 = findViewById(R.id.toolbar_start_icon_2);
        }

        if (toolBarBackCount == null) {
            toolBarBackCount = findViewById(R.id.toolbar_back_count);
        }

        if (toolBarStart1Count == null) {
            toolBarStart1Count = findViewById(R.id.toolbar_start_1_count);
        }

        if (toolBarStart2Count == null) {
            toolBarStart2Count = findViewById(R.id.toolbar_start_2_count);
        }

        if (languageSpinner == null) {
            languageSpinner = findViewById(R.id.language_spinner);
        }

        if (help == null) {
            help = findViewById(R.id.help);
        }

        // Default back behaviour; setToolBarBack replaces this listener with an equivalent one
        // after restyling the icon.
        toolBarBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context must unwrap to an AdvancedActivity.
                AdvancedActivity activity = scanForActivity(getContext());
                activity.onBackPressed();
            }
        });

        if (set != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(set, R.styleable.ToolbarContainer);
            // The header color defaults to background_light; isMainContainer hides the inner Toolbar.
            String text = typedArray.getString(R.styleable.ToolbarContainer_android_title);
            setToolBarTitle(text);
            setBackground(typedArray.getColor(R.styleable.ToolbarContainer_headerColor, ContextCompat.getColor(getContext(), android.R.color.background_light)));
            boolean isMainContainer = typedArray.getBoolean(R.styleable.ToolbarContainer_isMainContainer, false);
            if (isMainContainer) {
                toolbar.setVisibility(View.GONE);
            }
            // Recycling must come after all attributes are read; the array cannot be used once
            // recycled.
            typedArray.recycle();
        }

        // A pick other than the language in use is saved and applied by recreating the screen,
        // whose attachBaseContext then loads the saved locale.
        onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The adapter maps the picked position to its locale code. The comparison
                    // ignores case, so reselecting the current language does nothing.
                    String locale = ((LanguagesAdapter) parent.getAdapter()).getLocale(position);
                    if (!locale.equalsIgnoreCase(LocaleHelper.getSavedLocale(getContext()))) {
                        LocaleHelper.saveLanguage(locale);
                        scanForActivity(getContext()).recreate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        help.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the host activity's help view showing every help type, but only when the
                // view exists and is currently GONE; tapping while it is shown does nothing.
                if (scanForActivity(getContext()).helpView != null) {
                    if (scanForActivity(getContext()).helpView.getVisibility() == View.GONE) {

                        scanForActivity(getContext()).helpView.setVisibility(View.VISIBLE);
                        scanForActivity(getContext()).helpView.decideType(HelpView.HELP_TYPE.ALL.getValue());
                    }
                }
            }
        });
    }

    /**
     * Paints both the collapsing header and the inner Toolbar with the same colour; this overload
     * takes a colour int, not a Drawable.
     */
    public void setBackground(int color) {
        collapsingToolbarLayout.setBackgroundColor(color);
        toolbar.setBackgroundColor(color);
    }

    public ImageView getToolBarBack() {
        return toolBarBack;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public TextView getToolBarTitle() {
        return toolBarTitle;
    }

    public ImageView getToolBarMore() {
        return toolBarMore;
    }

    public ImageView getToolBarHelp() {
        return help;
    }

    /**
     * Makes the first start icon's container visible before returning it, so fetching it also
     * shows the icon; the same holds for the second icon and the start count badges below.
     */
    public RelativeLayout getToolBarStartIcon1() {
        toolBarStartIcon1Container.setVisibility(View.VISIBLE);
        return toolBarStartIcon1Container;
    }

    public RelativeLayout getToolBarStartIcon2() {
        toolBarStartIcon2Container.setVisibility(View.VISIBLE);
        return toolBarStartIcon2Container;
    }

    /**
     * The back count badge has paired show and hide calls, whereas the start counts can only be
     * made visible.
     */
    public TextView showToolBarBackCount() {
        toolBarBackCount.setVisibility(View.VISIBLE);
        return toolBarBackCount;
    }

    public TextView hideToolBarBackCount() {
        toolBarBackCount.setVisibility(View.GONE);
        return toolBarBackCount;
    }

    public TextView getToolBarStart1Count() {
        toolBarStart1Count.setVisibility(View.VISIBLE);
        return toolBarStart1Count;
    }

    public TextView getToolBarStart2Count() {
        toolBarStart2Count.setVisibility(View.VISIBLE);
        return toolBarStart2Count;
    }

    /**
     * Loads ic_arrow_back_white_24dp, passes the view to UIHelper.fixRTLSupportIfNeeded, then
     * tints it black and installs a listener that calls the host activity's onBackPressed.
     */
    public void setToolBarBack() {
        getToolBarBack().setImageResource(R.drawable.ic_arrow_back_white_24dp);
        UIHelper.fixRTLSupportIfNeeded(getContext(), getToolBarBack());
        getToolBarBack().setColorFilter(Color.BLACK);
        getToolBarBack().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                scanForActivity(getContext()).onBackPressed();
            }
        });
    }

    /**
     * Null or empty titles hide the title. In every case the subtitle is hidden and the title is
     * centred vertically, so the header shows one line.
     */
    public void setToolBarTitle(String title) {
        toolBarSubTitle.setVisibility(View.GONE);
        if (title != null && title.length() != 0) {
            toolBarTitle.setVisibility(View.VISIBLE);
            toolBarTitle.setText(title);
        } else {
            toolBarTitle.setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolBarTitle.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        toolBarTitle.setLayoutParams(layoutParams);
    }

    public void showToolBarTitle() {
        toolBarTitle.setVisibility(View.VISIBLE);
        toolBarSubTitle.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolBarTitle.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        toolBarTitle.setLayoutParams(layoutParams);
    }

    /**
     * Shows both lines and drops the vertical centring that setToolBarTitle and showToolBarTitle
     * add, so the title is no longer centred in the bar.
     */
    public void showToolBarSubTitle() {
        toolBarTitle.setVisibility(View.VISIBLE);
        toolBarSubTitle.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolBarTitle.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
        toolBarTitle.setLayoutParams(layoutParams);
    }

    /**
     * Returns null when no Activity is in the wrapper chain. Callers here use the result directly,
     * so this view must live inside an AdvancedActivity.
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
     * Runs the reflective popup dismissal first, then either fetches the language list or reuses
     * the cached one.
     */
    public void initLanguage() {
        try {
            try {
                // Dismiss the spinner's popup if it is showing
                Method m = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
                m.setAccessible(true);
                m.invoke(languageSpinner);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The cloud call runs only when the static Constants.LANGUAGES is empty or the spinner
            // is missing. Its result is stored there for every later toolbar instance, and on
            // failure the spinner is hidden.
            if (Constants.LANGUAGES == null || languageSpinner == null) {
                ParseCloud.callFunctionInBackground("getLocalesLanguages", new HashMap<String, Object>(), new FunctionCallback<HashMap<ArrayList<String>, ArrayList<String>>>() {
                    public void done(HashMap<ArrayList<String>, ArrayList<String>> response, ParseException e) {
                        try {
                            if (e == null) {
                                // The response is read in initLanguageUI with the keys locales,
                                // names and flags.
                                Constants.LANGUAGES = response;
                                initLanguageUI();
                            } else {
                                languageSpinner.setVisibility(View.GONE);
                                e.printStackTrace();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                Log.d(TAG, "initLanguage");
            } else {
                initLanguageUI();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the spinner and selects the saved language. The adapter and the delayed selection are
     * set up only once, while the spinner still has no adapter.
     */
    private void initLanguageUI() {
        try {

            languageSpinner.setVisibility(View.VISIBLE);
            final int index = LocaleHelper.getLanguageIndex(getContext(), Constants.LANGUAGES.get("locales"));
            // Runs before the adapter may exist; the delayed task below repeats the selection once
            // the adapter is set.
            languageSpinner.setSelection(index, false);
            if (languageSpinner.getAdapter() == null) {
                ArrayList<String> names = Constants.LANGUAGES.get("names");
                ArrayList<String> flags = Constants.LANGUAGES.get("flags");
                final ArrayList<String> locales = Constants.LANGUAGES.get("locales");
                LanguagesAdapter languagesAdapter = new LanguagesAdapter(getContext(), names, flags, locales);
                languageSpinner.setAdapter(languagesAdapter);

                // Waits 500 ms after setting the adapter, selects the item, then attaches the
                // listener, so the setup selection is not treated as a user's pick.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d(TAG, "setSelection: " + index);
                            // A negative index means the saved locale is not in the list, so the
                            // device locale is used, falling back to en. For locales [en, fr, de],
                            // a device locale of fr selects 1, and ja selects en's index 0.
                            if (index < 0) {

                                int englishIndex = locales.indexOf("en");
                                int deviceLocaleIndex = locales.indexOf(LocaleHelper.getDeviceLocale());
                                languageSpinner.setSelection(deviceLocaleIndex >= 0 ? deviceLocaleIndex : englishIndex, false);
                            } else {
                                languageSpinner.setSelection(index, false);
                            }
                            // Set after the setup selections, so only the user's picks reach it.
                            languageSpinner.setOnItemSelectedListener(onItemSelectedListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
