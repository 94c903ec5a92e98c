/*
 * Parses the JSON bodies returned by the SDK's HTTP requests, hands the outcome to an HttpCallBack
 * or MsdkCallback, and stores parts of the data locally along the way. handleResult only checks
 * the top-level code and passes the whole body on when it is 200. The other handlers read into a
 * data object and build a string or Bundle result. Initialisation is a chain: handleInit records
 * the new-device flags, then either shows a web dialog whose UpdateCheckCallback resumes at
 * checkUpdate, or calls checkUpdate directly. checkUpdate may show an update dialog and, unless
 * the update is forced, calls completeInit, which stores the common and channel data and reports
 * success.
 */
package com.torvato.sdk.core.http;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.torvato.sdk.confuse.model.UserInfo;
import com.torvato.sdk.confuse.storage.UserDataStore;
import com.torvato.sdk.framework.http.HttpCallBack;
import com.torvato.sdk.framework.utils.JsonUtils;
import com.torvato.sdk.m.controller.UpdateDialog;
import com.torvato.sdk.m.interfaces.MsdkCallback;
import com.torvato.sdk.m.model.MConfigManager;
import com.torvato.sdk.m.utils.DataCipherUtils;
import com.torvato.sdk.m.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe api接口解析  http分发处理  规则如下：
 * code:200  表示成功
 * 200以外表示失败
 */
public class ApiResponseParser {
    /**
     * Every decrypt, config, user-data and dialog call in this class is given this context.
     */
    private Context context;

    public ApiResponseParser(Context context){
        this.context = context;
    }

    /**
     * Both the code and msg keys are required, so a body missing either one, or one that is not
     * JSON, ends in onFail(-1, ...) no matter what code it holds. For example
     * {"code":200,"msg":"ok"} reaches onSuccess as the unchanged string, while
     * {"code":403,"msg":"x"} gives onFail(403, "x"). The catch also covers exceptions thrown from
     * inside onSuccess, and in that case onFail is called as well.
     */
    public void handleResult(String params, HttpCallBack httpCallBack) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code == 200) {
                httpCallBack.onSuccess(params);
            } else {
                httpCallBack.onFail(code, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            httpCallBack.onFail(-1, "数据解析错误");
        }
    }

    /**
     * 初始化接口接口数据处理
     */
    public void handleInit(String response, HttpCallBack callBack) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject data = jsonObject.getJSONObject("data");
            JSONObject common = data.getJSONObject("common");
            //处理new login
            if (common.has("device")) {
                // The device value is a string that goes through DataCipherUtils.decrypt and is
                // then parsed as JSON with the required keys is and type. A missing key or a
                // failed parse drops to the outer catch and fails the whole init.
                String device = common.getString("device");
                String result = DataCipherUtils.decrypt(context, device);
                LogUtils.debug("device=" + result);
                JSONObject deviceObject = new JSONObject(result);
                boolean is = deviceObject.getBoolean("is");
                String type = deviceObject.getString("type"); //1-渠道前新设备 2-渠道后新设备
                // Each of the first two branches sets only one flag to true and leaves the other
                // as it was stored. Both flags are cleared only when is is false or type is
                // neither "1" nor "2". For example, is=true with type="2" sets the after-channel
                // flag, which handleLogin reads later, and leaves the earlier new-login value
                // untouched.
                if (is && "1".equals(type)) {
                    MConfigManager.setIsNewLogin(context, true);
                } else if (is && "2".equals(type)) {
                    MConfigManager.setIsNewLoginAfterChannel(context, true);
                } else {
                    MConfigManager.setIsNewLogin(context, false);
                    MConfigManager.setIsNewLoginAfterChannel(context, false);
                }
            }

            //获取弹窗配置，并请求
            if (common.has("dialogInit")) {
                String dialogInit = common.getString("dialogInit");
                // dialogInit is a JSON string nested inside common, which is why it is parsed a
                // second time.
                JSONObject dialogObject = new JSONObject(dialogInit);
                String isAllowBackKey = getJsonString(dialogObject,"touch_back_close");
                String targetUrl = getJsonString(dialogObject,"target_url");
                // Any value other than "2", including an absent key, lets the back key close the
                // dialog.
                boolean is_dialog_allow_backkey_exit = !"2".equals(isAllowBackKey); // 2 不可以退出
                LogUtils.info("初始化弹窗是否可退出：" + is_dialog_allow_backkey_exit);
                // The update check waits until the dialog reports back through
                // UpdateCheckCallback, which calls checkUpdate on either success or failure. The
                // callback is given data rather than common because checkUpdate looks up common
                // itself.
                DataCipherUtils.showWebDialog(context, targetUrl, is_dialog_allow_backkey_exit, true, new UpdateCheckCallback(this, data, callBack));
            } else {
                // Without a dialog config the update check runs at once.
                checkUpdate(data, callBack);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onFail(-1, "初始化时发生错误");
        }
    }

    /**
     * @describe 判断更新信息
     */
    void checkUpdate(JSONObject json, HttpCallBack httpCallBack) {
        // Package-private so that UpdateCheckCallback can call it. It expects the data object that
        // holds a common child, not the whole response.
        try {
            JSONObject common = json.getJSONObject("common");
            JSONObject up = getJsonObject(common, "up");
            // With no up object there is no update prompt and initialisation goes straight on.
            if (up != null) {
                String state = getJsonString(up, "state");
                String desc = getJsonString(up, "desc");
                String url = getJsonString(up, "url");
                // State "1" shows a forced update dialog and stops here, so completeInit is not
                // run and httpCallBack gets no result. Any other state, including an empty one,
                // shows an optional dialog and then finishes init.
                if ("1".equals(state)) {
                    //强制更新
                    UpdateDialog.show(context, true, desc, url);
                } else {
                    UpdateDialog.show(context, false, desc, url);
                    completeInit(json, httpCallBack);
                }
            } else {
                completeInit(json, httpCallBack);
            }
        } catch (Exception e) {
            e.printStackTrace();
            httpCallBack.onFail(-1, "更新数据解析失败");
        }
    }

    /**
     * @describe API接口初始化 结果处理  最终数据处理以及回调结果处理
     */
    private void completeInit(JSONObject json, HttpCallBack httpCallBack) {
        try {
            // The common object goes to InitDataHandler for general settings and passive network
            // setup before the channel data is handled.
            JSONObject common = getJsonObject(json, "common");
            InitDataHandler.initCommonData(common);
            InitDataHandler.initPassiveNetwork(common);
            JSONObject channel = getJsonObject(json, "channel"); //存到本地
            InitDataHandler.handleChannelData(channel);
            // The channel object is kept as its JSON text. The success message passed on is a
            // fixed string, not response data.
            UserDataStore.setInitGameData(context, channel.toString());
            httpCallBack.onSuccess("初始化完成");
        } catch (Exception e) {
            e.printStackTrace();
            httpCallBack.onFail(-1, "API接口解析失败");
        }
    }

    /**
     * @describe 逻辑判断-查询游戏应用激活状态
     */
    public void parseGameActive(String responseString, HttpCallBack callBack) {
        // The value is reported as text: an active value of 1 reaches onSuccess as "1". The read
        // goes through getJsonInt, so what a missing key yields is decided by JsonUtils.
        int gameActive = 0;
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            JSONObject data = jsonObject.getJSONObject("data");
            gameActive = getJsonInt(data, "active");
            if (callBack != null) {
                callBack.onSuccess(gameActive + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callBack.onFail(-1, "获取游戏激活状态失败");
        }
    }

    /**
     * @describe 逻辑判断-查询用户激活码数据
     */
    public void parseUserActive(String responseString, HttpCallBack callBack) {
        int userActive = 0;
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            JSONObject data = jsonObject.getJSONObject("data");
            // Unlike parseGameActive, this reads active with data.getInt, so a missing key throws
            // and ends in onFail.
            userActive = data.getInt("active");
            if (callBack != null) {
                callBack.onSuccess(userActive + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callBack.onFail(-1, "获取用户激活码数据失败");
        }
    }

    /**
     * 批量激活码回调结果处理
     */
    public void parseActivationCode(String responseString, MsdkCallback mSdkCallback) {
        try {
            // The keys are read from the top level of the body, not from a data object.
            JSONObject object = new JSONObject(responseString);
            String state = getJsonString(object, "state");
            // Only state "1" produces a Bundle, in which the server's target_url is stored under
            // the key url. Every other state is reported as a failure.
            if ("1".equals(state)) {
                String targetUrl = getJsonString(object, "target_url");
                String aQQGroupKey = getJsonString(object, "a_qq_group_key");
                String codeId = getJsonString(object, "code_id");
                Bundle bundle = new Bundle();
                bundle.putString("url", targetUrl);
                bundle.putString("a_qq_group_key", aQQGroupKey);
                bundle.putString("code_id", codeId);
                mSdkCallback.onSuccess(bundle);
            } else {
                mSdkCallback.onFail("不需要激活码");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse error is reported with an empty message.
            mSdkCallback.onFail("");
        }
    }

    /**
     * 登录结果回调处理
     */
    public void handleLogin(String result, MsdkCallback mCallback) {

        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject data = getJsonObject(jsonObject, "data");

            // uinfo is passed through DataCipherUtils.decrypt and parsed as JSON. uid, uname,
            // vname and pwd are each written to UserDataStore in turn before access_token, so a
            // failure partway leaves the earlier values already stored.
            String uinfo = getJsonString(data, "uinfo");
            String dataJsonString = DataCipherUtils.decrypt(context, uinfo);
            //赋值
            JSONObject uJson = new JSONObject(dataJsonString);
            String uid = getJsonString(uJson, "uid");//本地缓存uid
            UserDataStore.setUserId(context, uid);
            String uname = getJsonString(uJson, "uname");
            UserDataStore.setUserName(context, uname);
            String vname = getJsonString(uJson, "vname");
            UserDataStore.setUserVname(context, vname);
            String pwd = getJsonString(uJson, "pwd");
            UserDataStore.setUserPassword(context, pwd);

            String accessToken = getJsonString(data, "access_token");//本地缓存accessToken
            UserDataStore.setUserToken(context, accessToken);


            //是否是新登录
            String type = "old";
            // UserInfo is filled by reading back the values just stored, not from uJson.
            UserInfo userInfo = new UserInfo();
            userInfo.setUserName(UserDataStore.getUserName(context));
            userInfo.setUserVname(UserDataStore.getUserVname(context));
            userInfo.setPassword(UserDataStore.getUserPassword(context));
            DataCipherUtils.saveUserInfo(context, userInfo);
            // Reads the after-channel flag set in handleInit. When it is set, the login is
            // reported as "new" and the general new-login flag is also set, but the after-channel
            // flag itself is not cleared here.
            if (MConfigManager.getIsNewLoginAfterChannel(context)) {
                type = "new"; //渠道后新设备
                MConfigManager.setIsNewLogin(context, true);
            }
            String dialog = getJsonString(data, "dialog");
            String cchData = getJsonString(data, "cch_data");
            String appActive = getJsonString(data, "app_active");
            // The callback receives the token and type, while dialog, cch_data and app_active are
            // passed on unchanged from data.
            Bundle bundle = new Bundle();
            bundle.putString("token", accessToken);
            bundle.putString("type", type);
            bundle.putString("dialog", dialog);
            bundle.putString("cch_data", cchData);
            bundle.putString("app_active", appActive);
            mCallback.onSuccess(bundle);
        } catch (Exception e) {
            e.printStackTrace();
            mCallback.onFail("登录时解析数据发生错误.");
        }
    }

    /**
     * 支付结果回调处理
     */
    public void handlePay(String result, MsdkCallback mCallback) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject data = getJsonObject(jsonObject, "data");
            // A response with no data object is reported as a failure.
            if (data != null) {
                String orderNo = getJsonString(data, "my_order_no");
                String cp = getJsonString(data, "partner_data");
                String status = getJsonString(data, "status");//提示
                String type = "old";
                String url = "";
                // An empty or absent status keeps type "old" and an empty url. Otherwise status is
                // Base64-decoded with the DEFAULT flag into the url text, and type becomes "new".
                if (TextUtils.isEmpty(status)) {
                    //老提示逻辑
                } else {
                    type = "new";//新的提示逻辑
                    url = new String(Base64.decode(status.getBytes(), Base64.DEFAULT));
                }
                if (mCallback != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("no", orderNo);
                    bundle.putString("cch_data", cp);
                    bundle.putString("type", type);
                    bundle.putString("url", url);
                    mCallback.onSuccess(bundle);
                }
            } else {
                mCallback.onFail("支付数据为空");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mCallback.onFail("支付时发生错误");
        }
    }

    /**
     * These wrappers send each lookup through JsonUtils, whose handling of a missing key decides
     * whether the callers above get a default value or an exception.
     */
    private JSONObject getJsonObject(JSONObject jsonObject, String key) throws JSONException {
        return JsonUtils.getJSONObject(jsonObject, key);
    }

    private String getJsonString(JSONObject jsonObject, String key) throws JSONException {
        return JsonUtils.getString(jsonObject, key);
    }

    public static int getJsonInt(JSONObject jsonObject, String key) throws JSONException {
        return JsonUtils.getInt(jsonObject, key);
    }

}
