package br.com.jalsavex.mylook.inapp;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import br.com.jalsavex.mylook.ads.Persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InAppUtilTest {

    @After
    public void clear() {
        BillingClient.StandIn.clearPurchases();
    }

    private List<Boolean> query(Activity ac) {
        List<Boolean> bought = new ArrayList<>();
        new InAppUtil().start(ac, bought::add);
        shadowOf(Looper.getMainLooper()).idle();
        return bought;
    }

    @Test
    public void billingAnswersUnpaidSoAdsStay() {
        Activity ac = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(query(ac).isEmpty());
        assertFalse(Persistence.isAdPurchase(ac));
    }

    @Test
    public void anOwnedPurchaseIsStoredAndReported() {
        Activity ac = Robolectric.buildActivity(Activity.class).setup().get();
        BillingClient.StandIn.ownPurchase("ad_removal");
        assertEquals(List.of(true), query(ac));
        assertTrue(Persistence.isAdPurchase(ac));
    }
}
