/*
 * Builds and shows the app's modal dialogs through the LovelyDialog library, each as a static
 * method that takes the calling Context or Activity and keeps no state between calls. Nearly every
 * dialog shares one look: a green top bar, an icon resized by ImageEditingHelper, and OK/Cancel
 * buttons whose click listeners start the follow-up work, such as opening the store, location
 * settings, a share, a purchase, the camera or the gallery. Each builder chain sits in a try block
 * that swallows or prints any exception, so a failure to build or show a dialog leaves the caller
 * running with no dialog and no error. Only showGPSOffAlertIfNeeded reports back to its caller,
 * through its boolean result.
 */
package com.pelvinix.onemind.helpers.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.activities.SessionActivity;
import com.pelvinix.onemind.adapters.BaseSimpleSkuListAdapter;
import com.pelvinix.onemind.helpers.BillingManager;
import com.pelvinix.onemind.helpers.ShareHelper;
import com.pelvinix.onemind.helpers.data.ArraysHelper;
import com.pelvinix.onemind.helpers.data.Constants;
import com.pelvinix.onemind.helpers.data.DataHelper;
import com.pelvinix.onemind.helpers.location.LocationHelper;
import com.yarolegovich.lovelydialog.LovelyChoiceDialog;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Sku;

/**
 * Holds only static methods and one constant, so callers use it without creating an instance.
 */
public class MessagesHelper {

    /**
     * Log tag taken from the fully qualified class name, used by the debug log calls in
     * showLatestVersionMessage and showDonationMenu.
     */
    private static final String TAG = MessagesHelper.class.getName();

    /**
     * Shows a message with an icon and a single OK button; setCancelable(false) means back presses
     * and outside taps do not close it, so OK is the user's only action. The OK listener runs no
     * code of its own, and any exception while building or showing is dropped silently.
     */
    public static void generalMessage(final Context context, String message, int iconRes) {
        try {
            new LovelyStandardDialog(context, R.style.customLovelyDialog)
                    .setTopColorRes(R.color.main_green)
                    .setButtonsColorRes(R.color.main_green_lt)
                    .setIcon(ImageEditingHelper.resizeAlertImage(context, iconRes))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Same as the variant above but with a title line; title and message go straight to the dialog
     * with no null check, unlike generalExitQuestionMessage.
     */
    public static void generalMessage(final Context context, String title, String message, int iconRes) {
        try {
            new LovelyStandardDialog(context, R.style.customLovelyDialog)
                    .setTopColorRes(R.color.main_green)
                    .setButtonsColorRes(R.color.main_green_lt)
                    .setIcon(ImageEditingHelper.resizeAlertImage(context, iconRes))
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks whether to leave the given activity; title and message are each optional and a null one
     * is simply not set, so passing both as null gives a dialog with only the help icon and the
     * two buttons.
     */
    public static void generalExitQuestionMessage(final Activity activity, String title, String message) {
        try {
            LovelyStandardDialog lovelyStandardDialog = new LovelyStandardDialog(activity, R.style.customLovelyDialog)
                    .setTopColorRes(R.color.main_green)
                    .setButtonsColorRes(R.color.main_green_lt)
                    .setIcon(ImageEditingHelper.resizeAlertImage(activity, R.drawable.help));
            if (title != null) {
                lovelyStandardDialog.setTitle(title);
            }
            if (message != null) {
                lovelyStandardDialog
                        .setMessage(message);
            }
            lovelyStandardDialog.setCancelable(true)
                    .setPositiveButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Static arrays are cleared before finish(), so the shared data is
                            // already empty when the activity's teardown starts; Cancel, back or
                            // an outside tap leave both the arrays and the activity as they are.
                            ArraysHelper.clearStaticArrays();
                            activity.finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Offers to open the app's store listing; the dialog is cancelable and its Cancel button runs
     * no code.
     */
    public static void appRateMessage(final Activity activity) {
        try {
            new LovelyStandardDialog(activity, R.style.customLovelyDialog)
                    .setTopColorRes(R.color.main_green)
                    .setButtonsColorRes(R.color.main_green_lt)
                    .setIcon(ImageEditingHelper.resizeAlertImage(activity, R.drawable.rate))
                    .setMessage(activity.getString(R.string.rate_app_title))
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                            final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            // If no installed app handles market: links, startActivity throws; the
                            // exception is printed and the click has no other effect.
                            try {
                                activity.startActivity(goToMarket);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Non-cancelable notice whose title and text come from fixed string resources; OK is the only
     * action and runs no code.
     */
    public static void passwordResetMessage(Context context) {
        try {
            new LovelyStandardDialog(context, R.style.customLovelyDialog)
                    .setTopColorRes(R.color.main_green)
                    .setButtonsColorRes(R.color.main_green_lt)
                    .setIcon(ImageEditingHelper.resizeAlertImage(context, R.drawable.ic_nav3))
                    .setTitle(context.getString(R.string.password_reset_title))
                    .setMessage(context.getString(R.string.password_reset))
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Non-cancelable prompt with one OK button, so the only action the user can take on it is OK,
     * which opens the link held in R.string.title_share_link.
     */
    public static void showLatestVersionMessage(final Context context) {
        try {
            Log.d(TAG, "showLatestVersionMessage");
            new LovelyStandardDialog(context, R.style.customLovelyDialog)
                    .setTopColorRes(R.color.main_green)
                    .setButtonsColorRes(R.color.main_green_lt)
                    .setIcon(ImageEditingHelper.resizeAlertImage(context, R.drawable.ic_nav3))
                    .setTitle(context.getString(R.string.not_latest_version))
                    .setMessage(context.getString(R.string.not_latest_version_message))
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The link is parsed from a string resource at click time; a failure
                            // to start a viewer for it is printed and otherwise ignored.
                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(context.getString(R.string.title_share_link)));
                                context.startActivity(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the location-settings prompt only when LocationHelper reports that no location source
     * can be used, and does nothing otherwise. The activity is held through a WeakReference and
     * dereferenced at each use; if get() returns null while the dialog is being built, the
     * resulting exception is caught here and no dialog appears.
     */
    public static void showMainGPSOffAlertIfNeeded(final WeakReference<SessionActivity> sessionActivityWeakReference) {
        try {
            if (!LocationHelper.canGetAnyLocation()) {
                new LovelyStandardDialog(sessionActivityWeakReference.get(), R.style.customLovelyDialog)
                        .setTopColorRes(R.color.main_green)
                        .setButtonsColorRes(R.color.main_green_lt)
                        .setIcon(ImageEditingHelper.resizeAlertImage(sessionActivityWeakReference.get(), R.drawable.ic_nav3))
                        .setTitle(sessionActivityWeakReference.get().getString(R.string.location_settings))
                        .setMessage(sessionActivityWeakReference.get().getString(R.string.no_gps_explanation))
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the system location source settings; this click handler
                                // runs after the method has returned, so exceptions thrown in it
                                // are not covered by the surrounding try.
                                final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                sessionActivityWeakReference.get().startActivity(intent);
                            }
                        })
                        .setNegativeButton(android.R.string.no, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Context variant of the check above that also reports the outcome: true only after show()
     * returned for the no-location case, false both when a location source is usable and when
     * building or showing the dialog threw. Unlike the SessionActivity variant, this dialog is not
     * cancelable, so the user has to choose OK or No.
     */
    public static boolean showGPSOffAlertIfNeeded(final Context context) {
        try {
            if (!LocationHelper.canGetAnyLocation()) {
                new LovelyStandardDialog(context, R.style.customLovelyDialog)
                        .setTopColorRes(R.color.main_green)
                        .setButtonsColorRes(R.color.main_green_lt)
                        .setIcon(ImageEditingHelper.resizeAlertImage(context, R.drawable.ic_nav3))
                        .setTitle(context.getString(R.string.location_settings))
                        .setMessage(context.getString(R.string.no_gps_explanation))
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                context.startActivity(intent);
                            }
                        })
                        .setNegativeButton(android.R.string.no, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .show();
                return true;
            }
        } catch (Exception ignored) {
        }
        // Reached when location is available or when an exception skipped the return above; a
        // caller cannot tell these two cases apart.
        return false;
    }

    /**
     * Invites others by sharing through ShareHelper.shareWhatsapp; the dialog is cancelable and
     * its negative button runs no code.
     */
    public static void inviteUsers(final Activity activity) {
        try {
            new LovelyStandardDialog(activity, R.style.customLovelyDialog)
                    .setTopColorRes(R.color.main_green)
                    .setButtonsColorRes(R.color.main_green_lt)
                    .setIcon(ImageEditingHelper.resizeAlertImage(activity, R.drawable.share))
                    .setTitle(activity.getString(R.string.invite_title))
                    .setMessage(activity.getString(R.string.invite_message))
                    .setCancelable(true)
                    .setPositiveButton(activity.getString(R.string.invite_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The subject is the app name with App appended, and the body is the
                            // teacher share text followed directly by the share link, joined with
                            // no separator added by this code.
                            ShareHelper.shareWhatsapp(activity, activity.getString(R.string.app_name) + "App", activity.getString(R.string.share_details_teacher) + activity.getString(R.string.title_share_link));
                        }
                    })
                    .setNegativeButton(activity.getString(R.string.invite_students_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Confirms that a session was joined; unlike most dialogs here, a failure is printed as a
     * stack trace rather than silently ignored.
     */
    public static void sessionJoined(Context context) {
        try {
            new LovelyStandardDialog(context, R.style.customLovelyDialog)
                    .setTopColorRes(R.color.main_green)
                    .setButtonsColorRes(R.color.main_green)
                    .setIcon(ImageEditingHelper.resizeAlertImage(context, R.drawable.one_mind_icon_empty))
                    .setTitle(context.getString(R.string.joined_title))
                    .setMessage(context.getString(R.string.joined_description))
                    .setCancelable(true)
                    .setPositiveButton(context.getString(R.string.gotit), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a single-choice list of in-app products and starts a purchase for the one the user
     * picks. Products come from billingManager.getAllInApps(); each is logged and added to a list
     * that BaseSimpleSkuListAdapter renders, and the adapter is also given the billing manager and
     * the dialog itself.
     */
    public static void showDonationMenu(final Context context, final BillingManager billingManager) {
        try {
            Inventory.Products inAppProducts = Inventory.Products.empty();
            inAppProducts.get("inapp");

            final Inventory.Product allInApps = billingManager.getAllInApps();

            final List<Sku> allProducts = new ArrayList<Sku>();

            String title;
            String description;
            String price;

            Log.d(TAG, "Skus: " + allInApps.getSkus().size());

            // With Constants.isDebug set and the store returning no SKUs, five placeholder Sku
            // objects are built so the list still has entries; in every other case only the
            // store's SKUs are used, so a non-debug build with no SKUs shows the dialog with an
            // empty list.
            if (Constants.isDebug && allInApps.getSkus().size() == 0) {

                // Placeholder products for debug builds without any store SKUs
                for (int i = 0; i < 5; i++) {
                    try {
                        title = "Product Title " + i;
                        description = "Product Description " + i;
                        price = "10";

                        Log.d(TAG, "sku title: " + title);
                        Log.d(TAG, "sku description: " + description);
                        Log.d(TAG, "sku price: " + price);

                        // Each placeholder has price 10 and a title and description numbered 0 to
                        // 4, giving Product Title 0 through Product Title 4.
                        allProducts.add(new Sku("", "", price, null, title, description, "10", null, null, null, null, 0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // Each SKU is read in its own try, so one entry that throws is printed and skipped
                // while the rest are still added; getSkus() is called again on each pass rather
                // than held in a local.
                for (int i = 0; i < allInApps.getSkus().size(); i++) {
                    try {
                        Sku skuDetailsIn = allInApps.getSkus().get(i);

                        // These locals feed only the log lines; the Sku object itself is added
                        // unchanged.
                        title = skuDetailsIn.getDisplayTitle();
                        description = skuDetailsIn.description;
                        price = skuDetailsIn.price;

                        Log.d(TAG, "sku title: " + title);
                        Log.d(TAG, "sku description: " + description);
                        Log.d(TAG, "sku price: " + price);

                        allProducts.add(skuDetailsIn);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The dialog is created before the adapter because the adapter constructor takes a
            // reference to it.
            final LovelyChoiceDialog configureLovelyChoiceDialog = new LovelyChoiceDialog(context, R.style.customLovelyDialog);
            BaseSimpleSkuListAdapter baseSimpleSkuListAdapter = new BaseSimpleSkuListAdapter(context, allProducts, billingManager, configureLovelyChoiceDialog);
            configureLovelyChoiceDialog.setTopColor(ContextCompat.getColor(context, R.color.main_green_lt))
                    .setIcon(ImageEditingHelper.resizeAlertImage(context, R.drawable.ic_heart))
                    .setTitle("Donate Mindala Project and Help us Grow and Create and Menifest Together:")
                    .setCancelable(true)
                    .setItems(baseSimpleSkuListAdapter, new LovelyChoiceDialog.OnItemSelectedListener<Sku>() {
                        @Override
                        public void onItemSelected(int position, Sku item) {
                            // A selection hands the chosen SKU's id code to
                            // billingManager.requestPayment.
                            billingManager.requestPayment(item.id.code);
                        }
                    })
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Thanks the user after a donation; the single button shows the platform's yes string and runs
     * no code.
     */
    public static void donationCompleteMessage(Context context) {
        try {
            new LovelyStandardDialog(context, R.style.customLovelyDialog)
                    .setTopColorRes(R.color.main_green)
                    .setButtonsColorRes(R.color.main_green_lt)
                    .setIcon(ImageEditingHelper.resizeAlertImage(context, R.drawable.donation))
                    .setTitle(context.getString(R.string.paid_donation_title))
                    .setMessage(context.getString(R.string.donation_success))
                    .setCancelable(true)
                    .setPositiveButton(context.getString(android.R.string.yes), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Lets the user choose camera or gallery as the source of a profile picture. It follows the
     * same steps as getSessionImage and differs only in its folder, file name suffix and the
     * capture and pick request codes it passes on.
     */
    public static void getProfileImage(final Activity activity) {
        try {
            new LovelyStandardDialog(activity, R.style.customLovelyDialog)
                    .setTopColorRes(R.color.main_green)
                    .setButtonsColorRes(R.color.main_green_lt)
                    .setIcon(ImageEditingHelper.resizeAlertImage(activity, android.R.drawable.ic_menu_gallery))
                    .setMessage(activity.getString(R.string.image_source))
                    .setCancelable(true)
                    .setPositiveButton(activity.getString(R.string.image_source_camera), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Without camera permission this tap only requests it, and the
                                // outcome reaches the activity's onRequestPermissionsResult under
                                // Constants.CAMERA_REQUEST; no capture starts on this tap.
                                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, Constants.CAMERA_REQUEST);
                                } else {
                                    // The file name is the current time in milliseconds plus a
                                    // fixed suffix, such as 12345_onemind_profile.jpg, placed
                                    // under the app-specific external files directory in the
                                    // Onemind and MyProfiles folders; this file and
                                    // Constants.CAMERAPROFILEREQUEST are then handed to
                                    // DataHelper.captureCameraImage.
                                    final File destinationFile = new File(activity.getExternalFilesDir(null) + File.separator + "Onemind/" + File.separator + "MyProfiles/",
                                            System.currentTimeMillis() + "_onemind_profile.jpg");
                                    DataHelper.captureCameraImage(activity, destinationFile, Constants.CAMERAPROFILEREQUEST);
                                }
                            } catch (Exception e) {
                                // Any exception in this handler, not only a permission one, shows
                                // the same permission error toast.
                                Toast.makeText(activity, activity.getString(R.string.permission_error), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(activity.getString(R.string.image_source_gallery), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                // The gallery path checks WRITE_EXTERNAL_STORAGE before opening
                                // the picker; without it, this tap only requests it under
                                // Constants.STORAGE_REQUEST and no picker opens.
                                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.STORAGE_REQUEST);
                                } else {
                                    final Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    // The chosen image arrives in the activity's onActivityResult
                                    // under Constants.PHOTOPROFILEREQUEST.
                                    activity.startActivityForResult(photoPickerIntent, Constants.PHOTOPROFILEREQUEST);
                                }
                            } catch (Exception e) {
                                Toast.makeText(activity, activity.getString(R.string.permission_error), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }
                    })
                    .show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Same camera-or-gallery flow as getProfileImage but for a session picture: captures go under
     * a MySessions folder with an _onemind_session.jpg suffix and results use CAMERASESSIONREQUEST
     * and PHOTOSESSIONREQUEST, while the permission request codes are shared with the profile
     * flow.
     */
    public static void getSessionImage(final Activity activity) {
        try {
            new LovelyStandardDialog(activity, R.style.customLovelyDialog)
                    .setTopColorRes(R.color.main_green)
                    .setButtonsColorRes(R.color.main_green_lt)
                    .setIcon(ImageEditingHelper.resizeAlertImage(activity, android.R.drawable.ic_menu_gallery))
                    .setMessage(activity.getString(R.string.image_source))
                    .setCancelable(true)
                    .setPositiveButton(activity.getString(R.string.image_source_camera), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Without camera permission this tap only requests it under
                                // Constants.CAMERA_REQUEST, the same code the profile flow uses,
                                // and no capture starts.
                                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, Constants.CAMERA_REQUEST);
                                } else {
                                    final File destinationFile = new File(activity.getExternalFilesDir(null) + File.separator + "Onemind/" + File.separator + "MySessions/",
                                            System.currentTimeMillis() + "_onemind_session.jpg");
                                    DataHelper.captureCameraImage(activity, destinationFile, Constants.CAMERASESSIONREQUEST);
                                }
                            } catch (Exception e) {
                                Toast.makeText(activity, activity.getString(R.string.permission_error), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(activity.getString(R.string.image_source_gallery), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // As in the profile flow, a missing WRITE_EXTERNAL_STORAGE
                                // permission only triggers a request under
                                // Constants.STORAGE_REQUEST on this tap.
                                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.STORAGE_REQUEST);
                                } else {
                                    final Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    // The picked image comes back to the activity's
                                    // onActivityResult under Constants.PHOTOSESSIONREQUEST.
                                    activity.startActivityForResult(photoPickerIntent, Constants.PHOTOSESSIONREQUEST);
                                }
                            } catch (Exception e) {
                                Toast.makeText(activity, activity.getString(R.string.permission_error), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }
                    })
                    .show();
        } catch (Exception ignored) {
        }
    }
}
