/*
 * Keeps the logged-in Parse user's preferences object in step with the device's Firebase instance
 * token, then records a first-login flag in the local database. The order of calls is
 * initDefaults, then the token listener, then saveUserPreferencesIfNeeded, then its save callback,
 * then saveDefaultSettingsIfNeeded. The other methods are independent utilities. They create the
 * app's folders under external files, launch the camera with an output URI kept in Constants,
 * strip classes of characters from strings, and render an Intent and its extras Bundle as text for
 * logging.
 */
package com.pelvinix.onemind.helpers.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.File;
import java.util.Arrays;

public class DataHelper {

    private static final String TAG = DataHelper.class.getCanonicalName();

    /**
     * Returns at once; the listener runs later on the main thread. If the token request fails, the
     * failure is only logged and no preferences are touched.
     */
    public static void initDefaults(final Context context){

        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "getInstanceId failed", task.getException());
                    return;
                }

                // Get new Instance ID token
                String token = task.getResult().getToken();
                Log.e(TAG, "Token received");
                saveUserPreferencesIfNeeded(context, token, null);
            }
        });
    }

    /**
     * Does nothing when no user is logged in. With no preferences key yet, it builds a preferences
     * object with defaults and saves it through the user. Otherwise it refreshes the token, device
     * type and app id on the existing object. Both paths end in saveDefaultSettingsIfNeeded,
     * called from inside the save callback.
     */
    public static void saveUserPreferencesIfNeeded(final Context context, String token, String packageName) {

        if(ParseUser.getCurrentUser() != null && !ParseUser.getCurrentUser().containsKey(Constants.USER_CONFIG_RELATION)){

            Log.d(TAG, "Saved user preferences for the first time..");

            final ParseObject config = new ParseObject(Constants.USER_CONFIG);
            config.put("fcm_token", token);
            config.put("in_miles", false);
            config.put("messages_push", true);
            config.put("deviceType", "android");
            config.put("appIdentifier",context.getApplicationContext().getPackageName());
            // Saving the user below also saves this new child object, because a Parse save
            // includes the unsaved objects it references.
            ParseUser.getCurrentUser().put(Constants.USER_CONFIG_RELATION, config);

            ParseUser.getCurrentUser().put("approved_terms", true);
            ParseUser.getCurrentUser().put("hide_activity", true);

            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    try {
                        // This runs whether or not the save succeeded, since the callback never
                        // checks e. fetchIfNeeded goes to the server only if the user's data isn't
                        // loaded yet. If it throws, the trace is printed and the local flag is not
                        // set.
                        ParseUser.getCurrentUser().fetchIfNeeded();
                        saveDefaultSettingsIfNeeded();
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                }
            });

        }else if (ParseUser.getCurrentUser() != null){
            // This branch relies on the key already pointing at a preferences object, which the
            // first branch creates. The token is overwritten on every call, so the stored value
            // follows the device's current token.
            ParseUser.getCurrentUser().getParseObject(Constants.USER_CONFIG_RELATION).put("fcm_token", token);
            ParseUser.getCurrentUser().getParseObject(Constants.USER_CONFIG_RELATION).put("deviceType", "android");
            ParseUser.getCurrentUser().getParseObject(Constants.USER_CONFIG_RELATION).put("appIdentifier",context.getApplicationContext().getPackageName());
            ParseUser.getCurrentUser().getParseObject(Constants.USER_CONFIG_RELATION).saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // A failed save is only printed, and the local flag is set either way.
                    if(e != null)
                        e.printStackTrace();
                    saveDefaultSettingsIfNeeded();
                }
            });
        }
    }

    /**
     * Sets "not_first_login" the first time it runs and changes nothing on later calls.
     * Constants.localDatabase must already be assigned.
     */
    private static void saveDefaultSettingsIfNeeded(){
        if(!Constants.localDatabase.getBoolean("not_first_login")){

            Constants.localDatabase.putBoolean("not_first_login", true);
        }
    }


    /**
     * Each path is rebuilt from getExternalFilesDir(null). mkdirs also creates any missing
     * parents, and its result is ignored, so a folder that already exists passes silently.
     */
    public static void createFolders(Context context) {
        new File(context.getExternalFilesDir(null) + File.separator + Constants.onemindFolder).mkdirs();
        new File(context.getExternalFilesDir(null) + File.separator + Constants.onemindFolder + File.separator + Constants.onemindCompressedFolder).mkdirs();
        new File(context.getExternalFilesDir(null) + File.separator + Constants.onemindFolder + File.separator + Constants.onemindMySessionsFolder).mkdirs();
        new File(context.getExternalFilesDir(null) + File.separator + Constants.onemindFolder + File.separator + Constants.onemindMyProfilesFolder).mkdirs();
        new File(context.getExternalFilesDir(null) + File.separator + Constants.onemindFolder + File.separator + Constants.onemindImagesFolder).mkdirs();
    }

    /**
     * Chooses the output URI by API level and stores it, plus the absolute path on API 24+, in
     * Constants. It then starts the camera under the caller's request code, and the photo is
     * reported in onActivityResult with CAMERA_CODE.
     */
    public static void captureCameraImage(Activity activity, File localSaveImageFile, int CAMERA_CODE) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // From Android N on, the file must be shared through the FileProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Constants.mPhotoPath = localSaveImageFile.getAbsolutePath();
                // FileProvider throws if no provider is registered for this authority. The
                // exception is printed and mPhotoUri keeps its previous value, which is then sent
                // as the output target.
                Constants.mPhotoUri =  FileProvider.getUriForFile(activity, "com.pelvinix.onemind.provider", localSaveImageFile);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                Constants.mPhotoUri = Uri.fromFile(localSaveImageFile);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, Constants.mPhotoUri);
        activity.startActivityForResult(intent, CAMERA_CODE);

    }

    /**
     * Removes every char above U+007F, so accented letters and anything beyond ASCII disappear.
     * For example, "café" becomes "caf".
     */
    public static String removeNonAscii(String text) {
        return text.replaceAll("[^\\x00-\\x7F]","");
    }

    public static String removeNonPrintable(String text){
        // \p{C} is the Unicode "other" category, covering control, format, private-use and
        // unassigned characters. That set includes \r, \n and \t.
        return  text.replaceAll("[\\p{C}]","");
    }

    public static String removeSomeControlChar(String content){
        // In Java, \p{Cntrl} covers only the ASCII controls. The added categories extend removal
        // to Unicode controls (Cc), format characters (Cf), private use (Co) and unassigned code
        // points (Cn).
        return content.replaceAll("[\\p{Cntrl}\\p{Cc}\\p{Cf}\\p{Co}\\p{Cn}]","");
    }

    public static String removeControlCharFull(String content){
        // The result keeps no control, tab or line-break characters at all. For example, "a\tb\nc"
        // becomes "abc".
        return removeNonPrintable(content).replaceAll("[\\r\\n\\t]", "");
    }

    // Wrapper method implements Intent.toString() that includes details of extras in toString.
    public static String intentToString(Intent intent) {
        if (intent == null) return null;
        // getExtras() returns null when the Intent has no extras, which bundleToString renders as
        // "Bundle[null]".
        return intent.toString() + " " + bundleToString(intent.getExtras());
    }

    /**
     * Writes key=value pairs in keySet order, separated by ", ". A bundle holding id=5 and
     * tags={"a","b"} gives "Bundle[id=5, tags=[a, b]]". Arrays are expanded with Arrays.toString,
     * because their own toString shows only a type and a hash. Nested Bundles recurse.
     */
    public static String bundleToString(Bundle bundle) {
        StringBuilder out = new StringBuilder("Bundle[");
        if (bundle == null) {
            out.append("null");
        } else {
            boolean first = true;
            for (String key : bundle.keySet()) {
                if (!first) {
                    out.append(", ");
                }

                out.append(key).append('=');

                Object value = bundle.get(key);

                if (value instanceof int[]) {
                    out.append(Arrays.toString((int[]) value));
                } else if (value instanceof byte[]) {
                    out.append(Arrays.toString((byte[]) value));
                } else if (value instanceof boolean[]) {
                    out.append(Arrays.toString((boolean[]) value));
                } else if (value instanceof short[]) {
                    out.append(Arrays.toString((short[]) value));
                } else if (value instanceof long[]) {
                    out.append(Arrays.toString((long[]) value));
                } else if (value instanceof float[]) {
                    out.append(Arrays.toString((float[]) value));
                } else if (value instanceof double[]) {
                    out.append(Arrays.toString((double[]) value));
                } else if (value instanceof String[]) {
                    out.append(Arrays.toString((String[]) value));
                } else if (value instanceof CharSequence[]) {
                    out.append(Arrays.toString((CharSequence[]) value));
                } else if (value instanceof Parcelable[]) {
                    out.append(Arrays.toString((Parcelable[]) value));
                } else if (value instanceof Bundle) {
                    out.append(bundleToString((Bundle) value));
                } else {
                    // append(Object) writes "null" for a key mapped to null and otherwise uses the
                    // value's toString.
                    out.append(value);
                }

                // Cleared after the first entry, so the separator is written only between entries.
                first = false;
            }
        }
        out.append("]");
        return out.toString();
    }

}
