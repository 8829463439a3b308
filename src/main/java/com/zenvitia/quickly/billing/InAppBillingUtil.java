/*
 * Tracks whether the premium upgrade is owned, using static state shared by a purchase flow and an
 * inventory query. init keeps the activity and creates the IabHelper singleton with
 * inventoryListener, which compares the inventory result with the isPremium flag stored in
 * PrefStore. After repeated mismatches it clears the stored flag. purchase launches the premium
 * flow through that singleton, and purchaseListener stores the flag on success. Both listeners
 * read the static activity, so init must have run before either callback fires.
 */
package com.zenvitia.quickly.billing;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.zenvitia.quickly.R;
import com.zenvitia.quickly.billing.iab.IabHelper;
import com.zenvitia.quickly.billing.iab.IabListeners;
import com.zenvitia.quickly.billing.iab.IabResult;
import com.zenvitia.quickly.billing.iab.Inventory;
import com.zenvitia.quickly.billing.iab.Purchase;
import com.zenvitia.quickly.notibar.PrefStore;
import com.zenvitia.quickly.notibar.ReviewPrompter;

import java.util.Calendar;

public class InAppBillingUtil {
	/**
	 * Kept by init and used by both listeners for PrefStore and the toast, and by purchase as the
	 * activity that launches the flow.
	 */
	private static Activity activity;
	private static String skuToPurchase;
	private static String requestId;

	/**
	 * In-memory result of the last inventory query or successful purchase; the persisted copy
	 * lives in PrefStore under isPremium.
	 */
	private static boolean isPremium=false;

	public static void init(Activity activiy){
		InAppBillingUtil.activity =activiy;
		IabHelper.create(activiy, inventoryListener);
	}

	public static void purchase(Activity activity, String sku) {
		skuToPurchase=sku;
		// Current time in milliseconds as a string, passed as the last argument of
		// launchPurchaseFlow.
		requestId=String.valueOf(Calendar.getInstance().getTimeInMillis());

		// With no helper yet, only init runs: it creates the helper and starts an inventory query,
		// and the purchase flow is not launched on this call.
		if(IabHelper.getInstance()==null){
			init(activity);
		}
		else{
			// Uses the activity stored by the earlier init, not the activity passed to this
			// method.
			IabHelper.getInstance().launchPurchaseFlow(InAppBillingUtil.activity, "premium", 1001, purchaseListener, requestId);
		}
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	static IabListeners.InventoryFinishedListener inventoryListener = new IabListeners.InventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (IabHelper.getInstance() == null) {
                Log.d("InAppBillingUtil_RB", "nothing to query inventory");
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                Log.d("InAppBillingUtil_RB","Failed to query inventory:"+result);
                return;
            }

            Log.d("InAppBillingUtil_RB","Query inventory was successful");
            // Do we have the premium upgrade?
            Purchase premiumPurchase = inventory.getPurchase("premium");
            isPremium = (premiumPurchase != null && verifyPurchase(premiumPurchase));

            //reconcile the stored premium flag with the inventory result
            PrefStore ps= new PrefStore(activity);
            // The flag is stored but the inventory lacks premium, so at most one warning is shown
            // every two days, counted in minfreeCreateTime with the time of the last warning in
            // maxfreeCreateTime.
            if(ps.getBoolean("isPremium", false)){
				if(!isPremium){
					int minFreeCreateTime=ps.getInt("minfreeCreateTime", 0);
					long maxFreeCreateTime=ps.getLong("maxfreeCreateTime",0);
					if(maxFreeCreateTime==0 || Math.abs(ReviewPrompter.daysSince(maxFreeCreateTime))>2){
						ps.putInt("minfreeCreateTime", minFreeCreateTime+1);
						ps.putLong("maxfreeCreateTime", Calendar.getInstance().getTimeInMillis());

						Toast.makeText(
								InAppBillingUtil.activity,
								InAppBillingUtil.activity.getResources().getString(
										R.string.license_check_failed), Toast.LENGTH_LONG)
								.show();
						// The counter is read before it is incremented, so warnings starting from
						// 0 see 0, 1, 2 and 3 and keep the flag, and the fifth warning, seeing 4,
						// clears the stored flag.
						if(minFreeCreateTime>3){
							ps.putBoolean("isPremium", false);
						}
					}

				}
				else{
					// The inventory agrees with the stored flag, so the mismatch counter restarts
					// at zero.
					ps.putInt("minfreeCreateTime", 0);
				}
            }
			else{
				// Premium appears in the inventory but not in storage, so the flag is persisted
				// and the counter reset.
				if(isPremium){
					ps.putInt("minfreeCreateTime", 0);
					ps.putBoolean("isPremium", true);
				}
			}

            Log.d("InAppBillingUtil_RB", "User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));
        }
    };

	// Callback for when a purchase is finished
    public static IabListeners.PurchaseFinishedListener purchaseListener = new IabListeners.PurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d("InAppBillingUtil_RB", "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (IabHelper.getInstance() == null) return;

            if (result.isFailure()) {
                Log.d("InAppBillingUtil_RB","Error purchasing: " + result);
                return;
            }
            if (!verifyPurchase(purchase)) {
                Log.d("InAppBillingUtil_RB","Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d("InAppBillingUtil_RB", "Purchase successful.");

            // Only the premium SKU changes state: openDateForLicenseCheck records the purchase
            // time, and both the stored and the in-memory flags are set.
            if (purchase.getSku().equals("premium")) {
                // bought the premium upgrade!
                Log.d("InAppBillingUtil_RB", "Purchase is premium upgrade. Congratulating user.");
                Log.d("InAppBillingUtil_RB", "Thank you for upgrading to premium!");
                PrefStore ps=new PrefStore(activity);
                ps.putLong("openDateForLicenseCheck", Calendar.getInstance().getTimeInMillis());
                ps.putBoolean("isPremium", true);
                isPremium=true;
            }

        }
    };

	static boolean verifyPurchase(Purchase purchase) {
		// TODO: verify that the developer payload of the purchase is correct.
		String payload=purchase.getDeveloperPayload();
		return true;
	}
}
