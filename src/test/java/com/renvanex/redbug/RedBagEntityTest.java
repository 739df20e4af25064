/*
 * Tests RedBagEntity's pay, login and B2C pay flows against a new RedBagServer in each test, with
 * PaySdk's static fields choosing what the payment SDK reports. Every outcome reaches one
 * RedBagCallback, which writes "code msg orderId" into a single slot. result() waits for that slot
 * and clears it, so a test can make several calls in sequence. Server-side errors arrive as -1
 * with a "code|message" text.
 */
package com.renvanex.redbug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alipay.sdk.PaySdk;
import com.sun.net.httpserver.HttpExchange;
import com.zenrelio.splashchat.Dart;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.RedBagServer;

@RunWith(RobolectricTestRunner.class)
public class RedBagEntityTest {
    private RedBagServer server;
    private Activity activity;
    private final AtomicReference<String> result = new AtomicReference<>();
    private final RedBagCallback callback = new RedBagCallback() {
        @Override
        public void onSuccess(int code, String msg, String orderId) {
            result.set(code + " " + msg + " " + orderId);
        }

        @Override
        public void onFail(int code, String msg, String orderId) {
            result.set(code + " " + msg + " " + orderId);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new RedBagServer("stubs/redbag-server.p12", "changeit".toCharArray());
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        server.stop();
        // These statics outlive a test, so they go back to their defaults: no login or pay result,
        // and failure code 4000.
        PaySdk.loginResult = null;
        PaySdk.payResult = null;
        PaySdk.failureCode = 4000;
    }

    private String result() {
        Dart.await(() -> result.get() != null);
        return result.getAndSet(null);
    }

    private void pay(String token) {
        // Only the token varies between pay calls; the other arguments are fixed.
        RedBagEntity.getInstance().onPay(activity, "红包", "1.00", token, 1, null, "", "9", callback);
    }

    @Test
    public void payUnpaidFailsWithTheServersOrder() {
        pay("t1");
        // With no payResult the payment fails, giving -1, the failure text and the order id the
        // server gave, "RB" followed by digits.
        assertTrue(result().matches("-1 支付失败 RB\\d+"));
    }

    @Test
    public void payPaidSucceedsAndCancelIsMinusTwo() {
        PaySdk.payResult = "paid";
        pay("t1");
        assertTrue(result().matches("0 paid RB\\d+"));

        PaySdk.payResult = null;
        // Failure code 6001 yields -2 and the cancel text, where the default 4000 yields -1.
        PaySdk.failureCode = 6001;
        pay("t1");
        assertTrue(result().matches("-2 支付取消 RB\\d+"));
    }

    @Test
    public void loginBindsTheAuthCode() throws Exception {
        PaySdk.loginResult = "a=1&b=2&c=3&auth_code=X1";
        RedBagEntity.getInstance().onLogin(activity, "t1", callback);

        String reply = result();
        assertTrue(reply, reply.startsWith("0 ") && reply.endsWith(" "));
        // The reply is "0 <json> " because orderId is empty, so substring(2, length - 1) strips "0
        // " and the trailing space before parsing.
        assertEquals("X1", new JSONObject(reply.substring(2, reply.length() - 1)).getJSONObject("data").getString("auth_code"));
    }

    @Test
    public void b2cPaySimulatedOrAfterBinding() {
        RedBagEntity.getInstance().onB2CPay(activity, "红包", "1.00", "t2", 1, "5", "1", "9", 1, callback);
        assertTrue(result().matches("0 simulated transfer RB\\d+"));

        // The same call with 0 instead of 1 before the callback goes to the server, which refuses
        // an unbound user.
        RedBagEntity.getInstance().onB2CPay(activity, "红包", "1.00", "t2", 1, "5", "1", "9", 0, callback);
        assertEquals("-1 40004|user not bound|bind/user first ", result());
    }

    @Test
    public void unreadableRepliesReachTheCallback() throws Exception {
        PaySdk.loginResult = "a=1&b=2&c=3&auth_code=X1";
        // Login appears twice because each run breaks a different one of the two paths it calls,
        // auth/sign and then bind/user.
        Runnable[] requests = {
                () -> pay("t1"),
                () -> RedBagEntity.getInstance().onLogin(activity, "t1", callback),
                () -> RedBagEntity.getInstance().onLogin(activity, "t1", callback),
                () -> RedBagEntity.getInstance().onB2CPay(activity, "红包", "1.00", "t2", 1, "5", "1", "9", 1, callback),
        };
        String[] paths = {"pay/sign", "auth/sign", "bind/user", "order/b2c"};
        for (int i = 0; i < paths.length; i++) {
            String broken = paths[i];
            server.stop();
            // Answers 200 with "<html>" only on the broken path, so earlier steps of a flow still
            // succeed.
            server = new RedBagServer("stubs/redbag-server.p12", "changeit".toCharArray()) {
                @Override
                protected void handle(HttpExchange exchange) throws IOException {
                    if (!exchange.getRequestURI().getPath().endsWith(broken)) {
                        super.handle(exchange);
                        return;
                    }
                    exchange.sendResponseHeaders(200, 0);
                    exchange.getResponseBody().write("<html>".getBytes());
                    exchange.close();
                }
            };
            requests[i].run();
            // An unparseable reply becomes code -1, with a message made of -1 and the exception
            // text.
            assertTrue(broken, result().startsWith("-1 -1|org.json.JSONException"));
        }
    }

    @Test
    public void serverErrorsReachTheCallback() {
        // The server rejects an empty token with 40001, with different messages for pay and login.
        pay("");
        assertEquals("-1 40001|invalid token ", result());

        PaySdk.loginResult = "a=1&b=2&c=3&auth_code=X1";
        RedBagEntity.getInstance().onLogin(activity, "", callback);
        assertEquals("-1 40001|token is empty ", result());
    }
}
