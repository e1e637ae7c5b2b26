/*
 * Sends Google Analytics screen views and events, with nested enums holding the page category
 * names and per-page action names that become each hit's category and action strings. Every send
 * asks getTracker for a new Tracker built from the analytics id in the app's string resources, and
 * the class keeps no state beyond its log tag. The event senders print and drop any exception,
 * while the screen-view sender lets failures reach the caller. The put helpers turn checkbox
 * states or lists of tags and Parse objects into one comma-separated label and send it under a
 * fixed category and action.
 */
package com.pelvinix.onemind.helpers.data;

import android.content.Context;
import android.util.Log;
import android.widget.CheckBox;

import com.pelvinix.onemind.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsHelper {

    private static final String TAG = AnalyticsHelper.class.getName();

    /**
     * Category strings sent as the event category. The put helpers below send CATEGORY_2,
     * CATEGORY_6 and CATEGORY_8 with actions from the events enum of the same number.
     */
    public enum CATEGORIES {
        CATEGORY_1("SessionsFilter"),
        CATEGORY_2 ("UsersFilter"),
        CATEGORY_3("HomePage"),
        CATEGORY_4("Search"),
        CATEGORY_5("MenuPage"),
        CATEGORY_6("ProfilePage"),
        CATEGORY_7("MapPage"),
        CATEGORY_8("SessionPage"),
        CATEGORY_9("GoingPage"),
        CATEGORY_10("GlobalCalendarPage"),
        CATEGORY_11("PartnerUpPage"),
        CATEGORY_12("NotificationsPage"),
        CATEGORY_13("BillingAndPaymentsPage"),
        CATEGORY_14("SettingsPage");

        private final String mValue;

        CATEGORIES(String value){
            this.mValue = value;
        }

        /**
         * Callers send this string, not the constant name, so renaming a constant leaves the
         * recorded data unchanged while editing the string changes what is recorded.
         */
        public String getValue(){
            return this.mValue;
        }
    }

    /**
     * The screen name is set on the tracker before the ScreenViewBuilder hit is sent, because the
     * hit takes its screen name from the tracker. Unlike analyticsEvent there is no try/catch, so
     * a failure while creating the tracker or sending reaches the caller.
     */
    public static  void analyticsScreenName(Context context, String screenName) {
        Tracker mTracker = getTracker(context);
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        Log.i(TAG, "Screen Name:" + screenName);
    }

    /**
     * Sends one event with category, action and label. The value is fixed at 1, so every call
     * counts as one occurrence. Any Exception, including one from a null context, is printed and
     * swallowed, so a tracking failure does not propagate to the calling screen.
     */
    public static void analyticsEvent(Context context, String category, String action, String label) {
        try {
            Tracker mTracker = getTracker(context.getApplicationContext());
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(1L)
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the four-argument overload but sends no label, for actions that carry no detail.
     */
    public static void analyticsEvent(Context context, String category, String action) {
        try {
            Tracker mTracker = getTracker(context.getApplicationContext());
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setValue(1L)
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public enum CATEGORY_1_EVENTS {
        SEARCH ("Search"),
        CATEGORY("CategoryChosen"),
        RADIUS("Radius"),
        PRICE("Price");

        private final String mValue;

        CATEGORY_1_EVENTS(String value){
            this.mValue = value;
        }

        public String getValue(){
            return this.mValue;
        }
    }

    public enum CATEGORY_2_EVENTS {
        RADIUS ("Radius"),
        AGE("Age"),
        GENDER("Gender"),
        QUALIFICATION("Qualifications");

        private final String mValue;

        CATEGORY_2_EVENTS(String value){
            this.mValue = value;
        }

        public String getValue(){
            return this.mValue;
        }
    }

    /**
     * NEARME_USERS and NEARME_SESSIONS send the same action string, as do LAST_TEACHERS and
     * LAST_CHATS, so within this category reports can tell each pair apart only by a label, if the
     * caller passes one.
     */
    public enum CATEGORY_3_EVENTS {
        FILTER ("SessionsFilterSelected"),
        NEARME_USERS("NearMe"),
        NEARME_SESSIONS("NearMe"),
        LAST_TEACHERS("LastInteraction"),
        LAST_CHATS("LastInteraction"),
        PARTNER_UP("PartnerUp");

        private final String mValue;

        CATEGORY_3_EVENTS(String value){
            this.mValue = value;
        }

        public String getValue(){
            return this.mValue;
        }
    }

    public enum CATEGORY_4_EVENTS {
        SEARCH ("Search"),
        RADIUS("Radius");

        private final String mValue;

        CATEGORY_4_EVENTS(String value){
            this.mValue = value;
        }

        public String getValue(){
            return this.mValue;
        }
    }

    public enum CATEGORY_5_EVENTS {
        SHARE("Share"),
        CONTACT ("ContactUs"),
        ITEM ("ChoseFromMenu");

        private final String mValue;

        CATEGORY_5_EVENTS(String value){
            this.mValue = value;
        }

        public String getValue(){
            return this.mValue;
        }
    }

    public enum CATEGORY_6_EVENTS {
        INTERESTS("InterestAdded"),
        CALENDAR("Calendar"),
        FOLLOW("Follow"),
        REVIEWS("Reviews"),
        EDIT("Edit"),
        EDIT_PHOTO("EditPhoto"),
        ADD_DETAILS("AddDetails"),
        HIDE_BIRTHDATE("HideBirth"),
        ADD_TAGS("TagsAdded"),
        CERTIFICATE("CertificatePhoto");

        private final String mValue;

        CATEGORY_6_EVENTS(String value){
            this.mValue = value;
        }

        public String getValue(){
            return this.mValue;
        }
    }

    /**
     * LIST_MODE_PRESSED and SESSION_SELECTED both send "List", and MARKER_PRESSED and
     * MARKER_SELECTED both send "Marker", so each pair looks the same in reports unless the label
     * differs.
     */
    public enum CATEGORY_7_EVENTS {
        FILTER("SessionsFilterSelected"),
        FOCUS_ADDRESS("AddressEntered"),
        LIST_MODE_PRESSED("List"),
        SESSION_SELECTED("List"),
        MARKER_PRESSED("Marker"),
        MARKER_SELECTED ("Marker");

        private final String mValue;

        CATEGORY_7_EVENTS(String value){
            this.mValue = value;
        }

        public String getValue(){
            return this.mValue;
        }
    }

    public enum CATEGORY_8_EVENTS {
        ADD_SESSION("AddSession"),
        ATTENDERS("Attenders"),
        SHARE("Share"),
        INVITE("Invited"),
        STYLES("StylesAdded"),
        EDIT_PHOTO("EditPhoto"),
        CREATOR("Creator"),
        JOIN("Join"),
        UNJOIN("Unjoin"),
        PUBLISH("Publish"),
        STUDENT_PAID("StudentPaid"),
        CONTACT("Contact");

        private final String mValue;

        CATEGORY_8_EVENTS(String value){
            this.mValue = value;
        }

        public String getValue(){
            return this.mValue;
        }
    }

    public enum CATEGORY_9_EVENTS {
        CANCEL("Cancel"),
        REFUND("Refund"),
        CHAT("Chat");

        private final String mValue;

        CATEGORY_9_EVENTS(String value){
            this.mValue = value;
        }

        public String getValue(){
            return this.mValue;
        }
    }

    public enum CATEGORY_10_EVENTS {
        DATE_SELECTED("SelectedDate");

        private final String mValue;

        CATEGORY_10_EVENTS(String value){
            this.mValue = value;
        }

        public String getValue(){
            return this.mValue;
        }
    }

    public enum CATEGORY_11_EVENTS {
        FILTER("UsersFilterSelected"),
        PROFILE("Profile"),
        REVIEWS("Reviews"),
        PARTNER_UP("PartnerUp");

        private final String mValue;

        CATEGORY_11_EVENTS(String value){
            this.mValue = value;
        }

        public String getValue(){
            return this.mValue;
        }
    }

    public enum CATEGORY_12_EVENTS {
        CLEAR("Clear"),
        CHOSEN("NotificationChosen");

        private final String mValue;

        CATEGORY_12_EVENTS(String value){
            this.mValue = value;
        }

        public String getValue(){
            return this.mValue;
        }
    }

    public enum CATEGORY_13_EVENTS {
        TEACHER_REGISTER("RegisterAsTeacher"),
        STUDENT_REGISTER("RegisterAsStudent"),
        TEACHER_REGISTERED("TeacherRegistered"),
        STUDENT_REGISTERED("StudentRegistered"),
        BALANCE("IncomeBalance"),
        PAYMENT_RECEIVED("PaymentsReceived"),
        PAYMENT_PAID("OutgoingPayments");

        private final String mValue;

        CATEGORY_13_EVENTS(String value){
            this.mValue = value;
        }

        public String getValue(){
            return this.mValue;
        }
    }

    public enum CATEGORY_14_EVENTS {
        CONTACT("Contact");

        private final String mValue;

        CATEGORY_14_EVENTS(String value){
            this.mValue = value;
        }

        public String getValue(){
            return this.mValue;
        }
    }

    /**
     * Synchronized, so concurrent callers get trackers one at a time. It looks up the
     * GoogleAnalytics singleton through the application context and creates a new Tracker on every
     * call with the id read from R.string.app_analytics_id. Nothing is cached, so each hit goes
     * through a freshly built tracker.
     */
    private static synchronized Tracker getTracker(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context.getApplicationContext());
        return analytics.newTracker(context.getString(R.string.app_analytics_id));
    }

    /**
     * Treats checkBoxes[0] as male and checkBoxes[1] as female, judging by the labels sent, and
     * needs at least two entries. Exactly one event is sent per call when anything is checked: the
     * first box alone gives the male string, the second alone gives the female string, and both
     * give the two resource strings joined by ", ". With neither box checked, nothing is sent.
     */
    public static void putUserFilterGender(Context context, CheckBox[] checkBoxes) {
        if (checkBoxes[0].isChecked() && !checkBoxes[1].isChecked()) {
            analyticsEvent(context, CATEGORIES.CATEGORY_2.getValue(), CATEGORY_2_EVENTS.GENDER.getValue(),
                context.getString(R.string.sex_male));
        } else if (!checkBoxes[0].isChecked() && checkBoxes[1].isChecked()) {
            analyticsEvent(context, CATEGORIES.CATEGORY_2.getValue(), CATEGORY_2_EVENTS.GENDER.getValue(),
                    context.getString(R.string.sex_female));
        } else if (checkBoxes[0].isChecked() && checkBoxes[1].isChecked()) {
            analyticsEvent(context, CATEGORIES.CATEGORY_2.getValue(), CATEGORY_2_EVENTS.GENDER.getValue(),
                    context.getString(R.string.sex_male) + ", " + context.getString(R.string.sex_female));
        }
    }

    /**
     * Joins the tags in list order with ", " and sends them as one ADD_TAGS label under the
     * profile page category. For example, ["a", "b", "c"] becomes "a, b, c". An empty list sends
     * nothing.
     */
    public static void putUserTags(Context context, List<String> tagsList) {
        if (!tagsList.isEmpty()) {
            String tags = "";
            for (String tag : tagsList) {
                // While the accumulated text is still empty, the next tag replaces it instead of
                // being appended, so the first label never starts with a separator.
                if (tags.equals("")) {
                    tags = tag;
                } else {
                    tags = tags + ", " + tag;
                }
            }
            analyticsEvent(context, CATEGORIES.CATEGORY_6.getValue(), CATEGORY_6_EVENTS.ADD_TAGS.getValue(), tags);
        }
    }

    /**
     * Uses the same join as putUserTags, but the text of each element is its "value_en" string,
     * sent as the INTERESTS action under the profile page category.
     */
    public static void putUserInterests(Context context, ArrayList<ParseObject> interestsList) {
        if (!interestsList.isEmpty()) {
            String interests = "";
            for (ParseObject interestObject : interestsList) {
                if (interests.equals("")) {
                    interests = interestObject.getString("value_en");
                } else {
                    interests = interests + ", " + interestObject.getString("value_en");
                }
            }
            analyticsEvent(context, CATEGORIES.CATEGORY_6.getValue(), CATEGORY_6_EVENTS.INTERESTS.getValue(), interests);
        }
    }

    /**
     * Uses the same join over each style's "value_en" string, sent as the STYLES action under the
     * session page category. An empty list sends nothing.
     */
    public static void putSessionStyles(Context context, List<ParseObject> stylesList) {
        if (!stylesList.isEmpty()) {
            String styles = "";
            for (ParseObject styleObject : stylesList) {
                if (styles.equals("")) {
                    styles = styleObject.getString("value_en");
                } else {
                    styles = styles + ", " + styleObject.getString("value_en");
                }
            }
            analyticsEvent(context, CATEGORIES.CATEGORY_8.getValue(), CATEGORY_8_EVENTS.STYLES.getValue(), styles);
        }
    }
}
