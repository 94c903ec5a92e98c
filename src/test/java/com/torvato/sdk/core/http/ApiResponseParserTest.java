/*
 * Drives ApiResponseParser with hand-built JSON replies on a Robolectric activity and checks its
 * callbacks, the preferences it writes and the dialogs it shows. One Result object implements both
 * HttpCallBack and MsdkCallback and keeps only the last text or bundle, so each assertion reads
 * the outcome of the call just before it. Helpers build an init reply from a common object plus a
 * fixed channel object, and a device field encrypted with DataCipherUtils.
 */
package com.torvato.sdk.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.torvato.sdk.framework.http.HttpCallBack;
import com.torvato.sdk.m.interfaces.MsdkCallback;
import com.torvato.sdk.m.utils.DataCipherUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ApiResponseParserTest {
    private Activity activity;
    private ApiResponseParser parser;
    /**
     * Shared by all calls in a test; text and bundle keep their last values, so a call that sets
     * only bundle leaves the old text in place.
     */
    private final Result result = new Result();

    @Before
    public void setUp() {
        // setup brings the activity to the resumed state, so dialogs can be shown on it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parser = new ApiResponseParser(activity);
    }

    @Test
    public void handleResultPassesOnlyCode200() {
        // Code 200 hands the whole raw reply to onSuccess, not just its data field.
        String ok = "{\"code\":200,\"msg\":\"ok\",\"data\":{}}";
        parser.handleResult(ok, result);
        assertEquals("success:" + ok, result.text);
        parser.handleResult("{\"code\":403,\"msg\":\"denied\"}", result);
        assertEquals("fail:403:denied", result.text);
        parser.handleResult("<html>", result);
        // Text that is not JSON fails with code -1 and the parse error message.
        assertEquals("fail:-1:数据解析错误", result.text);
    }

    @Test
    public void handleInitSetsTheNewLoginFlagsAndCompletes() throws Exception {
        // is true with type "1" sets only is_new_login; type "2" also sets
        // is_new_login_after_channel; is false clears both.
        parser.handleInit(init(device(true, "1")), result);
        assertTrue(prefs("torvato_config").getBoolean("is_new_login", false));
        assertFalse(prefs("torvato_config").getBoolean("is_new_login_after_channel", false));
        parser.handleInit(init(device(true, "2")), result);
        assertTrue(prefs("torvato_config").getBoolean("is_new_login_after_channel", false));
        parser.handleInit(init(device(false, "2")), result);
        assertFalse(prefs("torvato_config").getBoolean("is_new_login", true));
        assertFalse(prefs("torvato_config").getBoolean("is_new_login_after_channel", true));
        // Every init without a dialog or update ends in success with this same text.
        assertEquals("success:初始化完成", result.text);
        // The channel object is saved as JSON text under init_game_data.
        assertEquals("{\"game\":\"g1\"}", prefs("torvato_user_data").getString("init_game_data", null));
        // With no dialogInit or up in common, no dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void handleInitShowsTheWebDialogThenChecksForUpdates() throws Exception {
        // dialogInit is itself JSON text inside common; touch_back_close "2" maps to a dialog that
        // back cannot cancel.
        JSONObject dialogInit = new JSONObject().put("touch_back_close", "2").put("target_url", "http://127.0.0.1:1/notice");
        parser.handleInit(init(new JSONObject().put("dialogInit", dialogInit.toString())), result);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        // Init waits on the web dialog: no callback until it closes.
        assertNull(result.text);
        dialog.dismiss();
        // The dismiss listener runs through the main looper, so the looper must be idled before
        // init can finish.
        shadowOf(Looper.getMainLooper()).idle();
        // Closing without a load error counts as success, and with no up field the update step
        // lets init complete.
        assertEquals("success:初始化完成", result.text);
    }

    @Test
    public void forcedUpdateStopsInitAndOptionalUpdateGoesOn() throws Exception {
        // state "1" gives a forced update.
        JSONObject up = new JSONObject().put("state", "1").put("desc", "v2").put("url", "http://127.0.0.1:1/v2.apk");
        parser.handleInit(init(new JSONObject().put("up", up)), result);
        AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(forced.isShowing());
        assertFalse(shadowOf(forced).isCancelable());
        // The negative button exists in the layout but is hidden because none was set.
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // A forced update holds back the init callback.
        assertNull(result.text);

        // up.put changes the same object in place, so this reply carries state "0".
        parser.handleInit(init(new JSONObject().put("up", up.put("state", "0"))), result);
        AlertDialog optional = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(optional).isCancelable());
        assertEquals("取消", optional.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // An optional update shows its dialog yet lets init complete at once.
        assertEquals("success:初始化完成", result.text);
    }

    @Test
    public void activeStatesAreGivenAsText() {
        // active is reported as text; a missing game value gives "0".
        parser.parseGameActive("{\"data\":{\"active\":1}}", result);
        assertEquals("success:1", result.text);
        parser.parseGameActive("{\"data\":{}}", result);
        assertEquals("success:0", result.text);
        parser.parseUserActive("{\"data\":{\"active\":2}}", result);
        assertEquals("success:2", result.text);
        // A missing user value fails instead, unlike the game value.
        parser.parseUserActive("{\"data\":{}}", result);
        assertEquals("fail:-1:获取用户激活码数据失败", result.text);
    }

    @Test
    public void activationCodeOnlyForState1() {
        // State "1" puts target_url in the bundle under the key url; the other two fields keep
        // their own names.
        parser.parseActivationCode("{\"state\":\"1\",\"target_url\":\"u\",\"a_qq_group_key\":\"k\",\"code_id\":\"c\"}", result);
        assertEquals("u k c", result.bundle.getString("url") + " " + result.bundle.getString("a_qq_group_key")
                + " " + result.bundle.getString("code_id"));
        parser.parseActivationCode("{\"state\":\"0\"}", result);
        // Any other state fails with a message and gives no bundle.
        assertEquals("fail:不需要激活码", result.text);
    }

    @Test
    public void handleLoginStoresTheUserAndGivesTheBundle() throws Exception {
        // uinfo is encrypted the same way the parser decrypts it.
        JSONObject uinfo = new JSONObject().put("uid", "42").put("uname", "mz_42").put("vname", "V").put("pwd", "p");
        JSONObject data = new JSONObject().put("uinfo", DataCipherUtils.encrypt(uinfo.toString()))
                .put("access_token", "t-42").put("dialog", "d").put("cch_data", "c").put("app_active", "1");
        String login = new JSONObject().put("code", 200).put("data", data).toString();
        parser.handleLogin(login, result);
        // No init has set is_new_login_after_channel yet, so the login type is old.
        assertEquals("t-42 old d c 1", result.bundle.getString("token") + " " + result.bundle.getString("type") + " "
                + result.bundle.getString("dialog") + " " + result.bundle.getString("cch_data") + " "
                + result.bundle.getString("app_active"));
        // The uid is saved as plain text in user data, while the account goes through
        // DataCipherUtils as encrypted JSON.
        assertEquals("42", prefs("torvato_user_data").getString("uid", null));
        String account = DataCipherUtils.decrypt(activity, prefs("torvato_account").getString("account", null));
        assertEquals("mz_42", new JSONObject(account).getString("uname"));

        // After an init with type "2" sets is_new_login_after_channel, the same login reports new
        // and sets is_new_login.
        parser.handleInit(init(device(true, "2")), result);
        parser.handleLogin(login, result);
        assertEquals("new", result.bundle.getString("type"));
        assertTrue(prefs("torvato_config").getBoolean("is_new_login", false));

        // uinfo that fails to decrypt gives onFail with the login parse error text.
        parser.handleLogin("{\"data\":{\"uinfo\":\"bad\"}}", result);
        assertEquals("fail:登录时解析数据发生错误.", result.text);
    }

    @Test
    public void handlePayReadsTheStatusUrl() {
        // status carries a Base64-encoded URL; when present the type is new and the decoded text
        // becomes url.
        String status = Base64.encodeToString("http://127.0.0.1:1/tip".getBytes(), Base64.NO_WRAP);
        parser.handlePay("{\"data\":{\"my_order_no\":\"o1\",\"partner_data\":\"p\",\"status\":\"" + status + "\"}}", result);
        assertEquals("o1 p new http://127.0.0.1:1/tip", result.bundle.getString("no") + " "
                + result.bundle.getString("cch_data") + " " + result.bundle.getString("type") + " " + result.bundle.getString("url"));
        // Without status the type is old.
        parser.handlePay("{\"data\":{\"my_order_no\":\"o2\"}}", result);
        assertEquals("old", result.bundle.getString("type"));
        // A reply with no data field fails.
        parser.handlePay("{\"code\":200}", result);
        assertEquals("fail:支付数据为空", result.text);
    }

    /**
     * The channel object is always {"game":"g1"}, which handleInit saves.
     */
    private String init(JSONObject common) throws Exception {
        JSONObject data = new JSONObject().put("common", common).put("channel", new JSONObject().put("game", "g1"));
        return new JSONObject().put("code", 200).put("data", data).toString();
    }

    private JSONObject device(boolean is, String type) throws Exception {
        String device = new JSONObject().put("is", is).put("type", type).toString();
        // The device JSON is turned into Base64 ciphertext by DataCipherUtils.encrypt.
        return new JSONObject().put("device", DataCipherUtils.encrypt(device));
    }

    private SharedPreferences prefs(String name) {
        return activity.getSharedPreferences(name, Activity.MODE_PRIVATE);
    }

    /**
     * Implements both callback types so one instance records any parser outcome; text gets a
     * success: or fail: prefix for the assertions.
     */
    private static class Result implements HttpCallBack, MsdkCallback {
        String text;
        Bundle bundle;

        public void onSuccess(String s) {
            text = "success:" + s;
        }

        public void onFail(int code, String msg) {
            text = "fail:" + code + ":" + msg;
        }

        public void onSuccess(Bundle b) {
            bundle = b;
        }

        public void onFail(String msg) {
            text = "fail:" + msg;
        }
    }
}
