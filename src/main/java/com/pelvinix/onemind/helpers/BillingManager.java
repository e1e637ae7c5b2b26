/*
 * Wraps the Checkout billing library for one MainActivity. The constructor builds a Billing with
 * the app's public key, binds an ActivityCheckout to the activity, starts it, registers a purchase
 * flow and loads the in-app inventory. requestPayment sends a purchase through that flow; a
 * successful purchase sets Constants.proActivated, records a Donation object on Parse, links it to
 * the current user and then upgrades the menu. checkPurchases and makePro read and act on that
 * same shared flag. The hosting activity must forward activity results to onActivityResult and
 * call onDestroy to stop the checkout.
 */
package com.pelvinix.onemind.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.activities.MainActivity;
import com.pelvinix.onemind.helpers.data.Constants;
import com.pelvinix.onemind.helpers.ui.MessagesHelper;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.Purchases;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.Sku;

public class BillingManager {
    /**
     * Built once per instance by createBillingService; its configuration reads the public key from
     * the activity's string resources.
     */
    private Billing billing;
    private Inventory inventory;
    private Inventory.Products products;
    private Inventory.Product inApps;
    private Inventory.Product subscrptions;
    public ActivityCheckout checkout;
    /**
     * Held weakly so the manager does not keep the activity alive; get() returns null once the
     * activity is collected, and several of its uses sit inside try blocks for that reason.
     */
    private WeakReference<MainActivity> weakReference;
    /**
     * Product ids requested as in-app SKUs when the inventory loads.
     */
    public static String[] inAppIds = {"onemind1","onemind2","onemind3","onemind4","onemind5"};

    public static String TAG = BillingManager.class.getName();

    public BillingManager(WeakReference<MainActivity> ref) {
        this.weakReference = ref;

        // A new instance has no Billing yet, so this branch runs on every construction.
        if(billing == null) {
            createBillingService();
        }

        // The checkout needs a real Activity, so the referenced context is unwrapped by
        // scanForActivity first; it is then started, given a purchase flow that reports to
        // PurchaseListener, and used to make the inventory.
        checkout = Checkout.forActivity(scanForActivity(ref.get()), billing);
        checkout.start();
        checkout.createPurchaseFlow(new PurchaseListener());

        inventory = checkout.makeInventory();
        // Loads every purchase plus the details of the SKUs in inAppIds; results arrive later in
        // InventoryCallback, so the product getters return null until then.
        inventory.load(Inventory.Request.create()
                .loadAllPurchases()
                .loadSkus("inapp", getInAppSkus()), new InventoryCallback());
    }

    public Inventory.Product getAllInApps() {
        return inApps;
    }

    public Inventory.Product getSubscriptions() {
        return subscrptions;
    }

    public Inventory.Products getAllProducts() {
        return products;
    }

    private void createBillingService() {
        billing = new Billing(weakReference.get(), new Billing.DefaultConfiguration() {
            @Override
            public String getPublicKey() {
                return weakReference.get().getString(R.string.public_bil);
            }
        });
    }

    /**
     * Asks Billing for owned in-app purchases. On success it calls makePro only if
     * Constants.proActivated is already true; on error it falls back to Parse and sets the flag
     * when the current user has a donation pointer, without calling makePro.
     */
    public void checkPurchases() {
        Log.d(TAG, "Checking Purchases");

        if(billing == null) {
            createBillingService();
        }

        try {
            billing.getRequests().getAllPurchases("inapp", new RequestListener<Purchases>() {
                @Override
                public void onSuccess(@Nonnull Purchases result) {
                    try {
                        for(Purchase purchase: result.list) {

                        }

                        if(Constants.proActivated) {
                            makePro();
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onError(int response, @Nonnull Exception e) {
                    e.printStackTrace();

                    try {
                        if (ParseUser.getCurrentUser().getParseObject("donation") != null) {
                            Log.d(TAG, "We have Purchase");
                            Constants.proActivated = true;
                        }
                    } catch (Exception e1) {

                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing unless Constants.proActivated is set; then allows user-chosen orientation and
     * switches the menu to its pro state. Exceptions, including a cleared weak reference, are
     * logged and dropped.
     */
    public void makePro() {
        Log.d(TAG, "makePro");

        try {
            if(Constants.proActivated) {
                weakReference.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                weakReference.get().menuView.makePro();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives purchase results from the flow created in the constructor; success marks pro before
     * the purchase is recorded.
     */
    private class PurchaseListener extends EmptyRequestListener<Purchase> {
        @Override
        public void onSuccess(@Nonnull Purchase purchase) {
            Constants.proActivated = true;
            onProductPurchased(purchase);
        }

        @Override
        public void onError(int response, @Nonnull Exception e) {
            e.printStackTrace();
        }
    }

    private static List<String> getInAppSkus() {
        return Arrays.asList(inAppIds);
    }

    /**
     * Stores the loaded products and splits out the in-app and subscription groups that the
     * getters and onProductPurchased read.
     */
    private class InventoryCallback implements Inventory.Callback {
        @Override
        public void onLoaded(@Nonnull Inventory.Products p) {
            products = p;
            inApps = products.get("inapp");
            subscrptions = products.get("subs");

            Log.d(TAG, "Skus: " + inApps.getSkus().size());
        }
    }

    /**
     * whenReady defers the request until the checkout's billing connection is usable; the purchase
     * runs through the flow registered in the constructor, so its result reaches PurchaseListener.
     */
    public void requestPayment(final String sku) {
        Log.d(TAG, "requestPayment: " + sku);

        checkout.whenReady(new Checkout.EmptyListener() {
            @Override
            public void onReady(BillingRequests requests) {
                try {
                    requests.purchase("inapp", sku, null, checkout.getPurchaseFlow());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks up the SKU in the loaded inventory to get its price, so it depends on
     * InventoryCallback having run. Only purchases in the PURCHASED state are recorded.
     */
    private void onProductPurchased(@Nonnull Purchase purchase) {
        Log.d(TAG, "Purchase sku - " + purchase.sku);
        Log.d(TAG, "Purchase state - " + purchase.state);

        final Sku sku = products.get("inapp").getSku(purchase.sku);

        if (purchase.state == Purchase.State.PURCHASED) {
            Log.d(TAG, "We have Purchase amount: " + sku.detailedPrice.amount);
            Log.d(TAG, "We have Purchase currency: " + sku.detailedPrice.currency);
            Constants.proActivated = true;
            final ParseObject donation = new ParseObject("Donation");
            donation.put("user", ParseUser.getCurrentUser());
            // Integer division of the reported amount by 1000, e.g. 1990000 is stored as 1990.
            donation.put("amount", sku.detailedPrice.amount / 1000);
            donation.put("currency", sku.detailedPrice.currency);

            try {
                donation.put("json", sku.toJson());
            } catch (Exception e) {
                e.printStackTrace();
            }

            donation.put("deviceType", "android");
            // Saves are chained: the user is updated only after the donation save returns, and the
            // menu upgrade and message run only after the user save returns. Both callbacks run
            // whether or not e reports a failure.
            donation.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    try {
                        ParseUser.getCurrentUser().put("donation", donation);

                        ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                try {
                                    weakReference.get().menuView.makePro();
                                    MessagesHelper.donationCompleteMessage(weakReference.get());
                                    Log.d(TAG, "User saved with purchase: " + donation.getObjectId());
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        });

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returns true when the checkout has a purchase flow registered for requestCode; it does not
     * deliver the result, which onActivityResult does.
     */
    public boolean handleActivityResult(int requestCode, int resultCode) {
        boolean processed = false;
        try {
            Log.d(TAG, "handleActivityResult");

            if(checkout.getPurchaseFlow(requestCode) != null) {
                Log.d(TAG, "handleActivityResult: " + requestCode);
                processed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processed;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Log.d(TAG, "onActivityResult: " + requestCode);
            // Forwards the result so the checkout can finish the pending purchase flow and notify
            // PurchaseListener.
            checkout.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {
        // Stops the checkout started in the constructor; call it from the activity's onDestroy.
        checkout.stop();
    }

    /**
     * Walks the ContextWrapper chain through base contexts until an Activity is found; returns
     * null for a null context or a chain without one.
     */
    private Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity)cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper)cont).getBaseContext());

        return null;
    }
}
