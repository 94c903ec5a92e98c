/*
 * Tests MeizuSDK against the channel stub's static switches and a local LoginServer. Recorder
 * turns each callback into a string in events and keeps the last login or switch Bundle. Each test
 * clears events, calls one SDK method and reads the first new entry. Login and switch answers are
 * awaited by idling the main looper. Pay answers are read at once, because they arrive during the
 * call.
 */
package com.torvato.sdk.m.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.meizu.gamesdk.model.model.MzAccountInfo;
import com.meizu.gamesdk.online.core.MzGameCenterPlatform;
import com.torvato.sdk.m.interfaces.PlatformCallBack;
import com.torvato.sdk.m.model.MConfigManager;
import com.torvato.sdk.m.model.PlatformConfig;
import com.torvato.sdk.stubs.LoginServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeizuSDKTest {
    /**
     * Failure callbacks are stored as "name:message", so one string comparison checks both which
     * callback fired and the message it carried.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * The Bundle from the latest onLoginSuccess or onSwitchSuccess, read after awaitEvent returns.
     */
    private Bundle bundle;
    private LoginServer server;
    private Activity activity;
    private MeizuSDK sdk;

    /**
     * MzGameCenterPlatform keeps its switches in static fields, so a value one test sets would
     * leak into the next. Here the four switches the tests change are reset, and mInit runs, so
     * every test starts with events equal to [onInitSuccess].
     */
    @Before
    public void setUp() throws Exception {
        server = new LoginServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MConfigManager.setServerUrl(activity, server.getUrl());
        MzGameCenterPlatform.account = new MzAccountInfo("1001", "session-1001");
        MzGameCenterPlatform.loginCanceled = false;
        MzGameCenterPlatform.payCode = MzGameCenterPlatform.CODE_FAIL;
        MzGameCenterPlatform.exitCode = 1;
        sdk = new MeizuSDK();
        sdk.setPlatformConfig(new PlatformConfig("app-7", "key-7"));
        sdk.setPlatformCallBack(new Recorder());
        sdk.mInit(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initHandsTheConfigToTheChannelAndTellsTheGame() {
        assertEquals("app-7", MzGameCenterPlatform.appId);
        assertEquals("key-7", MzGameCenterPlatform.appKey);
        // The stub sets "created" only in onActivityCreate, so this shows that mInit called it on
        // the game bar.
        assertEquals("created", sdk.mzGameBarPlatform.state);
        assertEquals("[onInitSuccess]", events.toString());
    }

    @Test
    public void loginGoesThroughTheServerToTheGame() throws Exception {
        // Drops the onInitSuccess left by setUp so that awaitEvent returns the login answer.
        events.clear();
        sdk.mUserLogin(activity);
        assertEquals("onLoginSuccess", awaitEvent());
        assertTrue(sdk.mzGameBarPlatform.shown);
        // The server's access_token is a fresh random UUID, so only non-emptiness can be checked.
        assertFalse(bundle.getString("token").isEmpty());
        assertEquals("old", bundle.getString("type"));
        // The server builds cch_data from the posted uid, so "1001" shows that the channel uid
        // made the round trip.
        assertEquals("1001", new JSONObject(bundle.getString("cch_data")).getString("uid"));
    }

    @Test
    public void loginFailuresReachTheGame() throws Exception {
        MzGameCenterPlatform.loginCanceled = true;
        // The stub reports "login canceled", but the game receives "login_cancel": on cancel the
        // SDK passes its own text.
        assertEquals("onLoginFail:login_cancel", login(false));
        MzGameCenterPlatform.loginCanceled = false;
        MzGameCenterPlatform.account = null;
        // With no account, the stub's own message reaches the game unchanged.
        assertEquals("onLoginFail:no account signed in", login(false));
        MzGameCenterPlatform.account = new MzAccountInfo("1001", "");
        // An empty session makes the server answer code 401 with msg "session无效", and that msg is
        // what the game receives.
        assertEquals("onLoginFail:session无效", login(false));
        // Nothing listens on port 1, so the request fails. Only the prefix is checked because the
        // message comes from the connection error.
        MConfigManager.setServerUrl(activity, "http://127.0.0.1:1");
        MzGameCenterPlatform.account = new MzAccountInfo("1001", "session-1001");
        assertTrue(login(false).startsWith("onLoginFail:"));
    }

    @Test
    public void switchIsReportedAsASwitch() throws Exception {
        // A successful switch must arrive through onSwitchSuccess, not onLoginSuccess, even though
        // it uses the same channel login.
        assertEquals("onSwitchSuccess", login(true));
        assertEquals("old", bundle.getString("type"));
        MzGameCenterPlatform.loginCanceled = true;
        assertEquals("onSwitchFail:switch_cancel", login(true));
    }

    @Test
    public void payHandsTheOrderToTheChannel() throws Exception {
        JSONObject order = new JSONObject().put("app_id", "app-7").put("cp_order_id", "cp-1").put("uid", "1001")
                .put("product_id", "p1").put("product_subject", "gold").put("product_body", "100 gold")
                .put("product_unit", "pack").put("buy_amount", "2").put("product_per_price", "6.00")
                .put("total_price", "12.00").put("create_time", 1700000000L).put("pay_type", 0)
                .put("user_info", "role-1").put("sign_type", "md5").put("sign", "abc");
        HashMap<String, String> pay = new HashMap<String, String>();
        pay.put("order_cch_data", order.toString());
        // With payCode CODE_FAIL the stub's message "unpaid" reaches the game unchanged.
        assertEquals("onPayFail:unpaid", pay(pay));
        Bundle buyInfo = MzGameCenterPlatform.lastBuyInfo;
        assertEquals("cp-1", buyInfo.getString("cp_order_id"));
        // buy_amount is posted as the string "2" but read back with getInt, so the SDK converts it
        // before handing it to the channel.
        assertEquals(2, buyInfo.getInt("buy_amount"));
        assertEquals(1700000000L, buyInfo.getLong("create_time"));
        assertEquals("12.00", buyInfo.getString("total_price"));

        MzGameCenterPlatform.payCode = MzGameCenterPlatform.CODE_CANCEL;
        // The stub says "pay canceled", but the game gets "pay_cancel", the SDK's own text.
        assertEquals("onPayFail:pay_cancel", pay(pay));
        MzGameCenterPlatform.payCode = MzGameCenterPlatform.CODE_SUCCESS;
        assertEquals("onPaySuccess", pay(pay));
        pay.put("order_cch_data", "{\"app_id\":\"app-7\"}");
        // An order holding only app_id ends in onPayFail with the SDK's parse-failure message.
        assertEquals("onPayFail:渠道支付参数解析失败", pay(pay));
    }

    @Test
    public void exitFinishesOnlyOnConfirm() {
        // An exit code of 0 leaves the activity running. Only 1 makes the SDK finish it.
        MzGameCenterPlatform.exitCode = 0;
        sdk.mExitGame(activity);
        assertFalse(activity.isFinishing());
        MzGameCenterPlatform.exitCode = 1;
        sdk.mExitGame(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesTheGameBarAndRoleEventsOnlyLog() {
        HashMap<String, String> role = new HashMap<String, String>();
        role.put("role_id", "r1");
        sdk.mRoleCreate(role);
        sdk.mRoleEnterGame(role);
        sdk.mRoleUpgrade(role);
        // After mOnStart the state is still "created", as set during mInit.
        sdk.mOnStart();
        assertEquals("created", sdk.mzGameBarPlatform.state);
        sdk.mOnResume();
        assertEquals("resumed", sdk.mzGameBarPlatform.state);
        sdk.mOnPause();
        assertEquals("paused", sdk.mzGameBarPlatform.state);
        sdk.mOnStop();
        sdk.mOnDestroy();
        assertEquals("destroyed", sdk.mzGameBarPlatform.state);
        // Still only the init event, so none of the three role calls produced a callback.
        assertEquals("[onInitSuccess]", events.toString());
    }

    private String login(boolean isSwitch) throws InterruptedException {
        events.clear();
        if (isSwitch) {
            sdk.mUserSwitch(activity);
        } else {
            sdk.mUserLogin(activity);
        }
        return awaitEvent();
    }

    /**
     * No looper wait here. If mUserPay gave no answer, events.get(0) would throw
     * IndexOutOfBoundsException and fail the test.
     */
    private String pay(HashMap<String, String> pay) {
        events.clear();
        sdk.mUserPay(activity, pay);
        return events.get(0);
    }

    /**
     * This waits up to 500 rounds of about 10 ms each, roughly 5 s. If events is still empty after
     * that, get(0) throws and the test fails.
     */
    private String awaitEvent() throws InterruptedException {
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return events.get(0);
    }

    /**
     * An inner class, so it writes straight into the test's events and bundle fields.
     */
    private class Recorder implements PlatformCallBack {
        public void onInitSuccess() {
            events.add("onInitSuccess");
        }

        public void onLoginSuccess(Bundle b) {
            bundle = b;
            events.add("onLoginSuccess");
        }

        public void onLoginFail(String msg) {
            events.add("onLoginFail:" + msg);
        }

        public void onSwitchSuccess(Bundle b) {
            bundle = b;
            events.add("onSwitchSuccess");
        }

        public void onSwitchFail(String msg) {
            events.add("onSwitchFail:" + msg);
        }

        public void onPaySuccess(Bundle b) {
            events.add("onPaySuccess");
        }

        public void onPayFail(String msg) {
            events.add("onPayFail:" + msg);
        }
    }
}
