/*
 * Runs the game's side of a whole session under Robolectric: it starts a local LoginServer, points
 * the SDK config at it and picks the channel account, then drives MeizuSDK through init, login,
 * pay and exit. A callback prints each answer. Login is the only step the code waits on. It pumps
 * the main looper until either login callback sets loginAnswered, then pays, exits and stops the
 * server.
 */
package com.torvato.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.meizu.gamesdk.model.model.MzAccountInfo;
import com.meizu.gamesdk.online.core.MzGameCenterPlatform;
import com.torvato.sdk.m.interfaces.PlatformCallBack;
import com.torvato.sdk.m.model.MConfigManager;
import com.torvato.sdk.m.model.PlatformConfig;
import com.torvato.sdk.m.platform.MeizuSDK;
import com.torvato.sdk.stubs.LoginServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * The game's part: mvn test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Set only by onLoginSuccess and onLoginFail. The wait loop in play polls it, so pay never
     * starts before login has answered.
     */
    private boolean loginAnswered;

    @Test
    public void play() throws Exception {
        LoginServer server = new LoginServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sends the SDK's login request to the LoginServer started above, which listens on
        // whatever free port it was given.
        MConfigManager.setServerUrl(activity, server.getUrl());
        MzGameCenterPlatform.account = new MzAccountInfo("10086", "session-10086"); // the player signs in to the channel

        MeizuSDK sdk = new MeizuSDK();
        // The app id must match the order's app_id, "game-app-id", that is built further down.
        sdk.setPlatformConfig(new PlatformConfig("game-app-id", "game-app-key"));
        sdk.setPlatformCallBack(new PlatformCallBack() {
            public void onInitSuccess() {
                System.out.println("onInitSuccess");
            }

            public void onLoginSuccess(Bundle bundle) {
                loginAnswered = true;
                // Prints the four values the login Bundle carries. MeizuSDKTest checks that token
                // is non-empty, that type is "old" and that cch_data holds the signed-in uid.
                System.out.println("onLoginSuccess token=" + bundle.getString("token") + " type=" + bundle.getString("type")
                        + " cch_data=" + bundle.getString("cch_data") + " app_active=" + bundle.getString("app_active"));
            }

            public void onLoginFail(String msg) {
                loginAnswered = true;
                System.out.println("onLoginFail " + msg);
            }

            public void onSwitchSuccess(Bundle bundle) {
                System.out.println("onSwitchSuccess token=" + bundle.getString("token"));
            }

            public void onSwitchFail(String msg) {
                System.out.println("onSwitchFail " + msg);
            }

            public void onPaySuccess(Bundle bundle) {
                System.out.println("onPaySuccess");
            }

            public void onPayFail(String msg) {
                System.out.println("onPayFail " + msg);
            }
        });
        sdk.mInit(activity);
        sdk.mUserLogin(activity);
        // The login answer is only delivered once queued main-looper work runs, so each round
        // idles the looper and then sleeps 10 ms while the HTTP call finishes.
        while (!loginAnswered) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        HashMap<String, String> pay = new HashMap<String, String>();
        // The order is a JSON string whose keys match the channel's buy-info keys. MeizuSDKTest
        // shows that buy_amount "1" reaches the channel as an int and create_time as a long.
        pay.put("order_cch_data", "{\"app_id\":\"game-app-id\",\"cp_order_id\":\"cp-1\",\"uid\":\"10086\",\"product_id\":\"gold100\","
                + "\"product_subject\":\"100 gold\",\"product_body\":\"100 gold\",\"product_unit\":\"pack\",\"buy_amount\":\"1\","
                + "\"product_per_price\":\"6.00\",\"total_price\":\"6.00\",\"create_time\":1700000000,\"pay_type\":0,"
                + "\"user_info\":\"role-1\",\"sign_type\":\"md5\",\"sign\":\"signed-by-game-server\"}");
        // The stub's payCode is left at CODE_FAIL, so this prints "onPayFail unpaid". The answer
        // arrives before mUserPay returns.
        sdk.mUserPay(activity, pay);
        // The stub's exitCode defaults to 1, which confirms the exit, so the next line prints
        // true.
        sdk.mExitGame(activity);
        System.out.println("activity finishing after exit: " + activity.isFinishing());
        server.stop();
    }
}
