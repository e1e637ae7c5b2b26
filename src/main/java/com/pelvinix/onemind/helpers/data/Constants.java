/*
 * Holds app-wide values that other classes read and write directly as statics. These include enums
 * that carry explicit int codes, mutable shared state, folder-name fragments, activity and
 * permission request codes, and Parse class and key names. The shared state covers the location
 * helper, the local database, the last camera photo URI and path, and billing and search flags.
 * DataHelper joins the folder fragments in createFolders, stores the camera output location here
 * in captureCameraImage, and uses USER_CONFIG and USER_CONFIG_RELATION to find or create the
 * user's preferences object. None of the static fields is synchronized, so writers must run before
 * the readers that depend on them.
 */
package com.pelvinix.onemind.helpers.data;

import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.net.Uri;

import com.pelvinix.onemind.helpers.location.LocationHelper;

import java.util.ArrayList;
import java.util.Map;

public class Constants {


    // -------------------------------------------MAIN--------------------------------------------//

    public enum DRAWER_POSITION {

        /**
         * The codes run 0 to 7 in declaration order, so for this enum getValue() equals ordinal().
         * Inserting an entry without renumbering would break that match.
         */
        FOLLOWING(0),
        FOLLOWERS(1),
        SESSIONS(2),
        HISTORY (3),
        BILLING (4),
        PLANS   (5),
        SETTINGS(6),
        LOG_OUT (7),
        ;

        private final int mValue;

        DRAWER_POSITION(int value) {
            mValue = value;
        }

        public final int getValue() {
            return mValue;
        }

    }

    /**
     * The same explicit-code pattern as DRAWER_POSITION, with two entries.
     */
    public enum MAIN_TYPE {

        SESSIONS(0),
        EXPLORE(1),
        ;

        private final int mValue;

        MAIN_TYPE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

    }

    /**
     * These codes are explicit and not contiguous, so ordinal() and getValue() differ for every
     * entry. GPS_ACTIVATED is -1 with ordinal 0, DELETE_SESSION is 2 with ordinal 3, and
     * ADDRESS_RESPONSE is 5 with ordinal 4 because 3 and 4 are skipped. Compare by getValue() or
     * by the constant itself.
     */
    public enum CALLBACK{
        GPS_ACTIVATED           (-1),
        LOAD_MAIN_BACKGROUND    (0),
        FINISH_SESSION_CALENDER (1),
        DELETE_SESSION         (2),
        ADDRESS_RESPONSE        (5),
        LOCATION_RESPONSE       (6),
        NEW_MESSAGE             (7),
        REMOVE_ATTENDER         (8),
        REFUND_ATTENDER         (9),
        JOIN_PAID_ATTENDER      (10),
        ATTENDER_REFUNDED_SESSION_DELETED(11),
        ATTENDER_REFUNDED(12),
        SESSION_TYPE_SELECTED(13),
        SESSION_PAYMENT_TYPE_SELECTED(14),
        FINISH_MAP_CREATION_WIZARD(15),
        FINISH_MAP_INVITE_WIZARD(16),
        SAVE_SESSION(17),
        ADD_OBJECT(18),
        REMOVE_OBJECT(19),
        TEACHER_PAID(20),
        UPDATE_OBJECT(21),
        EDIT_OBJECT(22),
        PUNCH_TICKET_PAID(23),
        MEMBERSHIP_REGISTERED(24),
        SHARE_THROUGH(25),
        PAY_THROUGH_PUNCH(26),
        START_SESSION_CREATION_WIZARD(27),
        DATE_SELECTED(28),
        LOG_OUT(29),
        ADD_WAITING(30),
        CONTINUE_LOAD(31),
        SELECT_OMSESSION(32)
        ;


        private final int mValue;

        CALLBACK(int value) {
            mValue = value;
        }
        public int getValue() {
            return mValue;
        }
    }


    // Main Objects
    public static LocationHelper mLocationHelper;
    /**
     * DataHelper.saveDefaultSettingsIfNeeded reads and writes the "not_first_login" flag through
     * this field without a null check. It therefore has to be assigned before the Parse save
     * callbacks in DataHelper fire.
     */
    public static LocalDatabaseHelper localDatabase;
    public static boolean showRatingDialog = true;


    /**
     * Starts at -1; this class never assigns it, so some other code has to set the real level.
     */
    public static int userAdminLevel = -1;
    /**
     * DataHelper.captureCameraImage writes this and passes it as the camera's EXTRA_OUTPUT, so the
     * result handler can find the photo after the camera returns. If building the URI throws, it
     * keeps the previous capture's value.
     */
    public static Uri mPhotoUri;
    /**
     * captureCameraImage sets this only on its API 24+ branch, so on older devices it keeps
     * whatever it held before.
     */
    public static String mPhotoPath;
    public static boolean isShowingStudentRequestDialog;


    // -------------------------------------------LOCATION----------------------------------------//

    public static String ADDRESS_PLACEHOLDER = "No Address";
    /**
     * Both start at 0. JsonHelper.createSessionCreationJson likewise treats a zero coordinate as
     * absent and leaves both out.
     */
    public static double longitude = 0, latitude = 0;


    // -------------------------------------------MEDIA--------------------------------------------//


    public static MediaPlayer mediaPlayer;

    /* IMAGE STRING */
    public static String uploadedSessionImageURL;
    public static boolean isDebug;

    /**
     * IMAGE_UPLOAD is an explicit-code enum whose values match their ordinals.
     */
    public enum IMAGE_UPLOAD {
        ALL (0),
        PROFILE (1)
        ;

        private final int mValue;

        IMAGE_UPLOAD(int value) {
            mValue = value;
        }

        public final int getValue() {
            return mValue;
        }
    }

    /* VIRTUAL PATHS */

    public final static String onemindCompressedFolder = "compressed/";
    /**
     * Each folder name already ends in '/', and createFolders also inserts File.separator before
     * every subfolder. The joined path therefore holds a doubled slash, which java.io.File
     * collapses when it normalizes the path.
     */
    public final static String onemindFolder = "Onemind/";
    public final static String onemindMySessionsFolder = "MySessions/";
    public final static String onemindMyProfilesFolder = "MyProfiles/";
    public final static String onemindImagesFolder = "Images/";

    /**
     * These are fixed file names, so every new capture overwrites the previous local profile or
     * session image.
     */
    public final static String onemindLocalSaveProfileImageName = "onemind_profile.jpg";
    public final static String onemindLocalSaveSessionImageName = "onemind_session.jpg";

    /**
     * These fragments are concatenated after imagesUrl and imagesKey to form the image search
     * query. '+' is the URL-encoded space between the two search words.
     */
    public final static String defaultRequest = "&q=";
    public final static String defaultParam = "nature+meditation&image_type=photo";
    public final static String defaultOrientation = "&orientation=vertical";

    public final static String imagesKey = "key=YOUR_PIXABAY_API_KEY";
    public final static String imagesUrl = "https://pixabay.com/api/?";

    /**
     * Stays null until some code fills it.
     */
    public static String[] randomImagesUrls;

    // -------------------------------------------PERMISSIONS-------------------------------------//

    public final static int CAMERA_BANK_REQUEST             = 2222;
    /**
     * Request codes for startActivityForResult and permission requests, matched again in the
     * result callbacks. captureCameraImage receives one of these as CAMERA_CODE. Codes handled by
     * the same screen must stay distinct, or two results would be mistaken for each other.
     */
    public final static int CAMERA_SOCIAL_REQUEST           = 3333;
    public final static int CAMERA_INCORPORATION_REQUEST    = 1111;
    public final static int CAMERA_CERTIFICATE_REQUEST      = 8888;
    public final static int CAMERA_REQUEST                  = 9999;


    public final static int STORAGE_BANK_REQUEST            = 2220;
    public final static int STORAGE_SOCIAL_REQUEST          = 3330;
    public final static int STORAGE_INCORPORATION_REQUEST   = 1110;
    public final static int STORAGE_CERTIFICATE_REQUEST     = 6666;
    public final static int STORAGE_INSTAGRAM_REQUEST       = 7770;
    public final static int STORAGE_REQUEST                 = 7777;

    public final static int CONTACT_PERMISSION_PHONE_REQUEST = 4321;
    public final static int SESSION_PERMISSION_PHONE_REQUEST = 4444;
    public final static int LOCATION_ACCOUNTS_REQUEST        = 5555;

    public final static int PHOTOPROFILEREQUEST     = 1234;
    public final static int CAMERAPROFILEREQUEST    = 5678;
    public final static int PHOTOSESSIONREQUEST     = 3210;
    public final static int CAMERASESSIONREQUEST    = 1230;
    public final static int PHOTOCERTIFICATEREQUEST = 7654;
    public final static  int CAMERACERTIFICATEREQUEST = 4567;
    public final static int SHAREREQUEST = 9876;
    public final static int REQUEST_MULTIPLE_PERMISSIONS = 1;

    // -------------------------------------------BILLINGS----------------------------------------//

    public static boolean proActivated = false;
    /**
     * Both billing flags start false and are only plain statics, so they reset whenever the
     * process restarts.
     */
    public static boolean subscriptionActivated = false;


    // -------------------------------------------SEARCH--------------------------------------------//

    public static String searchQuery = "";

    // -------------------------------------------CHAT--------------------------------------------//

    public static String currentChatId = "";

    // -------------------------------------------NEAR BY-----------------------------------------//

    public static int nearByRadiusFilter = 50;

    // -------------------------------------------ARRAYS RESOURCES--------------------------------//

    public static ArrayList<String> quoteImagesUrls;
    public static TypedArray defaultBackgrounds;
    public static int[] colorsList;
    /**
     * The keys are ArrayLists, so a lookup matches by list contents through List.equals and
     * hashCode. Changing a key list after insertion makes its entry unreachable.
     */
    public static Map<ArrayList<String>, ArrayList<String>> LANGUAGES;

    // -------------------------------------------LIMITS------------------------------------------//

    public static int unlimitedAge = 180;
    public static int unlimitedRadius = 101;


    // -------------------------------------------PARSE RELATIONS---------------------------------//
    public static final String MESSAGE = "Message";
    /**
     * Parse class names passed to new ParseObject(...). DataHelper creates a USER_CONFIG object
     * the first time it saves a user's preferences.
     */
    public static final String SESSION = "OMSession";
    public static final String USER_CONFIG = "UserPreferences";
    public static final String THOUGHT = "Thought";
    public static final String DONATION = "Donation";

    /**
     * Keys on a Parse object that point at a related object. DataHelper checks
     * USER_CONFIG_RELATION on the current user with containsKey to decide whether to create the
     * preferences object or update the existing one.
     */
    public static final String MESSAGES_RELATION = "messages";
    public static final String SESSION_RELATION = "session";
    public static final String SUGGESTOR_RELATION = "suggestor";
    public static final String USER_CONFIG_RELATION = "preferences";
    public static final String DONATION_RELATION = "donation";
    public static final String THOUGHT_RELATION = "thought";

    // -------------------------------------------PARSE FIELD-------------------------------------//

    public static final String userImageFIELD = "user_image_url";
    /**
     * Column names for stored image URLs on user and thought records.
     */
    public static final String thoughtImageFIELD = "thought_image_url";

}
