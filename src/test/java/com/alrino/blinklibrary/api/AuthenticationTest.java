/*
 * Checks that the stub server answers a request carrying the app's own authentication header and
 * refuses one whose header differs in a single character. Both results reach the presenter's
 * callback as a request id and a payload.
 */
package com.alrino.blinklibrary.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alrino.blinklibrary.models.category.RestaurantResponse;
import com.alrino.blinklibrary.utilities.Constant;
import com.alrino.blinklibrary.utilities.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {

    /**
     * Each callback adds one {request id, payload} pair, in arrival order.
     */
    private final List<Object[]> delivered = new ArrayList<>();

    private void awaitDeliveries(int count) throws InterruptedException {
        // Polls up to 200 × 50 ms, about 10 s, idling the main looper each time because the
        // callbacks are delivered there.
        for (int i = 0; i < 200 && delivered.size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void signedRequestIsAnsweredAndAlteredHeaderIsRefused() throws Exception {
        StubServer.ensureStarted();
        ApiClient.reset();
        CheckoutPresenter presenter = new CheckoutPresenter();
        presenter.callback = (reqId, response) -> delivered.add(new Object[]{reqId, response});

        presenter.getRestaurant(55018, 101);
        awaitDeliveries(1);
        assertEquals(22, delivered.get(0)[0]);
        RestaurantResponse restaurant = (RestaurantResponse) delivered.get(0)[1];
        assertEquals("200", restaurant.getStatus());
        assertEquals("101", restaurant.getData().getRestaurant_branches().get(0).getId());

        // the same request with one character of its signature changed
        ApiService service = ApiClient.getApiService();
        // The request is built with an empty header only so it can be signed. The last character
        // is then flipped, to 1 if it was 0 and to 0 otherwise, so the header always differs.
        String header = Utility.getAuthentication(service.getRestaurant("", 55018, 101).request());
        String altered = header.substring(0, header.length() - 1) + (header.endsWith("0") ? "1" : "0");
        service.getRestaurant(altered, 55018, 101).enqueue(new ApiResultCallback<>(presenter, 22));
        awaitDeliveries(2);
        // A refused call is reported with id 0 and the unauthorized message, not with the 22 it
        // was enqueued under.
        assertEquals(0, delivered.get(1)[0]);
        assertEquals(Constant.UNAUTHORIZED_ERROR, delivered.get(1)[1]);
    }
}
