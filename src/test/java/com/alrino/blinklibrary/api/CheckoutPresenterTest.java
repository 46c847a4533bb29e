/*
 * Points ApiClient at a local port with nothing listening and checks that the presenter reports
 * the failed connection as request id 0 with the host-error message.
 */
package com.alrino.blinklibrary.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alrino.blinklibrary.utilities.Constant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class CheckoutPresenterTest {

    /**
     * -100 marks that nothing has been delivered yet; awaitDelivery polls until the callback
     * overwrites it.
     */
    private int reqId = -100;
    private Object payload;

    @After
    public void tearDown() {
        // Undoes presenterAt's base URL and rebuilt client so neither carries into later tests.
        ApiClient.baseUrl = null;
        ApiClient.reset();
    }

    private void awaitDelivery() throws InterruptedException {
        for (int i = 0; i < 200 && reqId == -100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private CheckoutPresenter presenterAt(int port) {
        ApiClient.baseUrl = "http://127.0.0.1:" + port + "/";
        ApiClient.reset();
        CheckoutPresenter presenter = new CheckoutPresenter();
        presenter.callback = (id, response) -> {
            reqId = id;
            payload = response;
        };
        return presenter;
    }

    @Test
    public void unreachableServerGivesZeroWithConstantMessage() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port from the system; closing the socket at once leaves that
        // port with no listener, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        presenterAt(closedPort).getRestaurant(55018, 1);
        awaitDelivery();
        assertEquals(0, reqId);
        assertEquals(Constant.HOST_ERROR, payload);
    }
}
