/*
 * Collects static UI helpers. They style a search field, show a centered custom toast with a
 * plain-toast fallback, resolve a short class name, rotate a view for certain saved locales, and
 * mark one tab in a row of buttons as selected. The nested AsyncTask fetches an image search
 * response on a background thread. It stores every hit's image URL in the shared
 * Constants.randomImagesUrls array and picks one at random. Then, on the main thread, it calls an
 * EventCallback with the whereFrom value it was built with.
 */
package com.pelvinix.onemind.helpers.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.helpers.LocaleHelper;
import com.pelvinix.onemind.helpers.data.Constants;
import com.pelvinix.onemind.views.MaterialButton;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class UIHelper {

    private static final String TAG = UIHelper.class.getName();

    /**
     * Each recoloring attempt sits in its own try block, so a missing or differently typed view
     * only skips that attempt. The icon and hint setup after them is not guarded, so a missing
     * search_button view throws to the caller.
     */
    public static void customizeSearchView(SearchView mSearchView, String hint) {
        // color the search text and hint
        try {
            SearchView.SearchAutoComplete searchAutoComplete = mSearchView.findViewById(R.id.search_src_text);
            searchAutoComplete.setTextColor(Color.BLACK);
            searchAutoComplete.setHintTextColor(Color.GRAY);
        } catch (Exception e) {
        }

        // try again to color the search text and hint
        try {
            EditText et = mSearchView.findViewById(R.id.search_src_text);
            et.setTextColor(Color.BLACK);
            et.setHintTextColor(Color.GRAY);
        } catch (Exception e) {
        }

        // try again to color the search text and hint
        try {
            // The platform id is looked up by name at runtime. getIdentifier gives 0 when the name
            // is unknown, and the failure that follows is swallowed.
            TextView textView = mSearchView.findViewById(mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
            textView.setTextColor(Color.BLACK);
            textView.setHintTextColor(Color.GRAY);
        } catch (Exception e) {
        }

        ImageView icon = mSearchView.findViewById(R.id.search_button);
        icon.setImageResource(R.drawable.icon_search);
        icon.setColorFilter(ContextCompat.getColor(mSearchView.getContext(), R.color.main_gray));
        // Keeps the field expanded instead of collapsed to an icon, so the hint is visible at
        // once.
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setQueryHint(hint);
    }

    /**
     * Any failure while building the custom layout falls back to a standard long toast with the
     * same message, so the message is still shown.
     */
    public static void showSpecialToast(Context context, String message) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.view_toast_layout, null);

            TextView text = layout.findViewById(R.id.text);
            text.setText(message);

            Toast toast = new Toast(context);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
        } catch (Exception e) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Examples: ".ui.Main" in package "com.a" becomes "com.a.ui.Main", and "x.Y" is returned
     * unchanged. A bare "LinearLayoutManager" becomes
     * "androidx.recyclerview.widget.LinearLayoutManager". An empty string throws
     * StringIndexOutOfBoundsException at charAt(0).
     */
    public static String getFullClassName(Context context, String className) {
        if (className.charAt(0) == '.') {
            return context.getPackageName() + className;
        } else if (className.contains(".")) {
            return className;
        } else {
            return RecyclerView.class.getPackage().getName() + '.' + className;
        }
    }

    /**
     * A 180 degree rotation flips the view both horizontally and vertically. It happens only for
     * the saved locales "he", "iw" and "ar". Other locales leave the rotation as it was, so a view
     * rotated earlier is not reset.
     */
    public static void fixRTLSupportIfNeeded(Context context, View view) {
        // fix rtl support
        if (LocaleHelper.getSavedLocale(context).equals("he") ||
                LocaleHelper.getSavedLocale(context).equals("iw") ||
                LocaleHelper.getSavedLocale(context).equals("ar")) {
            view.setRotation(180);
        }
    }

    /**
     * If tabIndex is outside 0 to length-1, no tab is disabled and the passed-in selectedTab comes
     * back unchanged.
     */
    public static MaterialButton disableCurrentTab(Context context, int tabIndex, MaterialButton selectedTab, MaterialButton[] tabs) {
        for (int i = 0; i < tabs.length; i++) {
            if (i == tabIndex) {
                selectedTab = tabs[i];
                selectedTab.setEnabled(false);
                selectedTab.setTextColor(ContextCompat.getColor(context, android.R.color.background_light));
            } else {
                tabs[i].setEnabled(true);
                tabs[i].setTextColor(ContextCompat.getColor(context, android.R.color.background_dark));
            }
        }

        return selectedTab;
    }

    /**
     * whereFrom is never read here; it is only handed back to the callback once the task finishes.
     */
    public static class GetRandomChatBackgroundTask extends AsyncTask<Void, Void, String> {

        private final int whereFrom;
        private final EventCallback eventCallback;

        public GetRandomChatBackgroundTask(EventCallback eventCallback, int whereFrom) {
            this.whereFrom = whereFrom;
            this.eventCallback = eventCallback;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String result = null;

            String url = "https://pixabay.com/api/?key=YOUR_PIXABAY_API_KEY&q=nature+meditation&image_type=photo&orientation=vertical";

            // the api key is masked in the log
            Log.d(TAG, "Get Random Image -" + url.replaceAll("key=[^&]*", "key=***"));

            InputStream is = null;
            StringBuilder response = new StringBuilder();
            try {
                URL uri = new URL(url);
                HttpsURLConnection connection = (HttpsURLConnection) uri.openConnection();
                is = connection.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line endings, so a newline is appended again to keep the
                    // lines apart.
                    response.append(line + "\n");
                }

                result = response.toString();
            } catch (Exception e) {
                // Any connection or read failure leaves result null, which sends control to the
                // fixed-string return below.
                result = null;
            } finally {
                try {
                    if (is != null)
                        is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (result == null || result.length() == 0) {
                return "https://pixabay.com/api/?key=YOUR_PIXABAY_API_KEY&q=nature+meditation&image_type=photo&orientation=vertical";
            } else {
                try {
                    // Text before the first brace and after the last one is dropped. If there is
                    // no brace, indexOf gives -1, substring throws, and the catch returns the
                    // fixed string.
                    int start = result.indexOf("{");
                    int end = result.lastIndexOf("}");

                    String json = result.substring(start, end + 1);
                    JSONObject responseJson = new JSONObject(json);

                    JSONArray hits = responseJson.getJSONArray("hits");

                    // Each successful response replaces the shared array with one sized to the hit
                    // count. optString fills a missing webformatURL with an empty string.
                    Constants.randomImagesUrls = new String[hits.length()];

                    for (int i = 0; i < hits.length(); i++) {
                        JSONObject hit = hits.getJSONObject(i);
                        Constants.randomImagesUrls[i] = hit.optString("webformatURL");
                    }

                    Random random = new Random();
                    // With zero hits the array stays empty and nextInt(0) throws
                    // IllegalArgumentException. The catch then returns the fixed string.
                    result = Constants.randomImagesUrls[random.nextInt(hits.length())];
                } catch (Exception e) {
                    return "https://pixabay.com/api/?key=YOUR_PIXABAY_API_KEY&q=nature+meditation&image_type=photo&orientation=vertical";
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                if (eventCallback != null) {
                    eventCallback.continueLoad(whereFrom);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
