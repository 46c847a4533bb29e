package com.alrino.blinklibrary.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alrino.blinklibrary.models.category.Restaurant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePayUtilTest {
    @Test
    public void googlePayNotReadyDropsGpayFromGateways() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Restaurant restaurant = new Restaurant();
        restaurant.setPayment_gateway("card,gpay");
        Global.RESTAURANT = restaurant;
        Global.GPAY_AVAILABLE = false;

        GooglePayUtil.checkAvailability(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(Global.GPAY_AVAILABLE);
        assertEquals("card,", restaurant.getPayment_gateway());
    }
}
