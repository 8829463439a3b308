/*
 * Tests InAppBillingUtil against PrefStore flags: starting up and buying leave isPremium false. A
 * stored premium flag that the store does not confirm is counted under minfreeCreateTime, one
 * count per check spaced more than two days apart (maxfreeCreateTime holds the last check), and it
 * is cleared at the fifth. A premium purchase in a finished inventory query sets the flag and
 * resets the count.
 */
package com.zenvitia.quickly.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvitia.quickly.Apps;
import com.zenvitia.quickly.MainActivity;
import com.zenvitia.quickly.billing.iab.IabResult;
import com.zenvitia.quickly.billing.iab.Inventory;
import com.zenvitia.quickly.billing.iab.Purchase;
import com.zenvitia.quickly.notibar.PrefStore;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingUtilTest {
    /**
     * Three days in milliseconds, enough to pass the two-day gap between counted checks.
     */
    private static final long THREE_DAYS = 3L * 24 * 60 * 60 * 1000;

    @Test
    public void billingAtStartAndPurchaseStayUnpaid() throws Exception {
        MainActivity activity = Apps.start().get();
        PrefStore store = new PrefStore(activity);
        assertFalse(store.getBoolean("isPremium", false));
        // The purchase neither sets premium nor shows a toast.
        InAppBillingUtil.purchase(activity, "premium");
        assertFalse(store.getBoolean("isPremium", false));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void storedPremiumThatTheStoreDeniesIsWithdrawnAfterRepeatedChecks() throws Exception {
        MainActivity activity = Apps.start().get();
        PrefStore store = new PrefStore(activity);
        store.putBoolean("isPremium", true);

        // The stored flag is not confirmed here, so init shows the toast and counts 1.
        InAppBillingUtil.init(activity);
        assertEquals("The premium licence could not be confirmed.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, store.getInt("minfreeCreateTime", 0));
        // within two days of the last failed check nothing is counted
        InAppBillingUtil.init(activity);
        assertEquals(1, store.getInt("minfreeCreateTime", 0));

        for (int check = 2; check <= 5; check++) {
            // Moving the last check three days back makes every further init count.
            store.putLong("maxfreeCreateTime", Calendar.getInstance().getTimeInMillis() - THREE_DAYS);
            InAppBillingUtil.init(activity);
            assertEquals(check, store.getInt("minfreeCreateTime", 0));
            // Premium survives counts 2 to 4 and is withdrawn at the fifth.
            assertEquals(check < 5, store.getBoolean("isPremium", false));
        }
    }

    @Test
    public void aPremiumPurchaseInTheInventoryIsStored() throws Exception {
        MainActivity activity = Apps.start().get();
        PrefStore store = new PrefStore(activity);
        store.putInt("minfreeCreateTime", 3);
        Inventory inventory = new Inventory();
        inventory.addPurchase(new Purchase("premium", "payload"));
        // Result code 0 with a premium purchase in the inventory stores premium and resets the
        // count from 3 to 0.
        InAppBillingUtil.inventoryListener.onQueryInventoryFinished(new IabResult(0, "test"), inventory);
        assertTrue(store.getBoolean("isPremium", false));
        assertEquals(0, store.getInt("minfreeCreateTime", -1));
    }
}
