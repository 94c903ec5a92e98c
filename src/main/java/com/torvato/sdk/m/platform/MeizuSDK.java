/*
 * Adapts the generic PlatformCore lifecycle to the MzGameCenterPlatform channel SDK. Each m*
 * override calls super, logs, then hands off to a detail* method. mInit must run first, because it
 * stores the context (which is cast to Activity throughout) and creates the game bar that the
 * resume, pause and destroy hooks use. Login opens the channel login on the UI thread, then posts
 * the channel uid and session to MReqPublic.mLogin and routes the server reply through
 * mLoginSuccess to the shared login or switch callbacks, with isPlatformSwitch choosing which one.
 * Payment parses the order_cch_data JSON into an MzBuyInfo bundle and maps the channel result code
 * to onPaySuccess or onPayFail.
 */
package com.torvato.sdk.m.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.torvato.sdk.framework.http.HttpCallBack;
import com.torvato.sdk.m.controller.PlatformCore;
import com.torvato.sdk.m.controller.PlatformManager;
import com.torvato.sdk.core.http.MReqPublic;
import com.torvato.sdk.m.interfaces.MLoginCallback;
import com.meizu.gamesdk.model.callback.MzExitListener;
import com.meizu.gamesdk.model.callback.MzLoginListener;
import com.meizu.gamesdk.model.callback.MzPayListener;
import com.meizu.gamesdk.model.model.MzAccountInfo;
import com.meizu.gamesdk.online.core.MzGameBarPlatform;
import com.meizu.gamesdk.online.core.MzGameCenterPlatform;
import com.meizu.gamesdk.online.model.model.MzBuyInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 魅族SDK
 **/
public class MeizuSDK extends PlatformCore {
    private static final String PlatformName = "魅族SDK";
    /**
     * Stored by mInit and cast to Activity for login, pay, exit and the game bar, so the context
     * passed to mInit must be an Activity.
     */
    private Context mContext;// 上下文
    /**
     * Set by mUserLogin and mUserSwitch before the login flow starts, and read only inside the
     * login result callbacks. A second call made before the first finishes therefore changes how
     * the first result is reported.
     */
    private boolean isPlatformSwitch = false; // 是否是切换账号登录
    /**
     * Created in detailInit. mOnResume, mOnPause and mOnDestroy call it without a null check, so
     * they rely on mInit having run first.
     */
    MzGameBarPlatform mzGameBarPlatform; // 游戏中心快捷入口
    /**
     * pToken, pUid and isMZLoginSuccess are written only when a channel login succeeds.
     */
    private String pToken; // 渠道返回TokenString
    private String pUid; // 渠道返回Uid
    private boolean isMZLoginSuccess = false; // 渠道是否登陆成功


    @Override
    public void mInit(Context context) {
        super.mInit(context);
        mContext = context;
        sendLog(PlatformName + "mInit");
        detailInit();
    }

    @Override
    public void mUserLogin(Context context) {
        super.mUserLogin(context);
        sendLog(PlatformName + "mUserLogin");
        isPlatformSwitch = false;
        detailUserLogin();
    }

    @Override
    public void mUserSwitch(Context context) {
        super.mUserSwitch(context);
        sendLog(PlatformName + "mUserSwitch");
        isPlatformSwitch = true;
        detailUserLogin();
    }

    @Override
    public void mUserPay(Context context, HashMap<String, String> params) {
        super.mUserPay(context, params);
        sendLog(PlatformName + "mUserPay");
        detailUserPay(params);
    }

    @Override
    public void mExitGame(Context context) {
        super.mExitGame(context);
        sendLog(PlatformName + "mExitGame");
        detailExitGame();
    }

    @Override
    public void mRoleCreate(HashMap<String, String> params) {
        super.mRoleCreate(params);
        sendLog(PlatformName + "mRoleCreate");
        detailRoleCreate(params);
    }

    @Override
    public void mRoleEnterGame(HashMap<String, String> params) {
        super.mRoleEnterGame(params);
        sendLog(PlatformName + "mRoleEnterGame");
        detailRoleEnterGame(params);
    }

    @Override
    public void mRoleUpgrade(HashMap<String, String> params) {
        super.mRoleUpgrade(params);
        sendLog(PlatformName + "mRoleUpgrade");
        detailRoleUpgrade(params);
    }

    @Override
    public void mOnRestart() {
        super.mOnRestart();
        sendLog(PlatformName + "mOnRestart");
    }

    @Override
    public void mOnStart() {
        super.mOnStart();
        sendLog(PlatformName + "mOnStart");
    }

    @Override
    public void mOnResume() {
        super.mOnResume();
        sendLog(PlatformName + "mOnResume");
        // Keeps the game bar in step with the activity lifecycle. Pause and destroy follow the
        // same pattern below.
        mzGameBarPlatform.onActivityResume();
    }

    @Override
    public void mOnPause() {
        super.mOnPause();
        sendLog(PlatformName + "mOnPause");
        mzGameBarPlatform.onActivityPause();
    }

    @Override
    public void mOnStop() {
        super.mOnStop();
        sendLog(PlatformName + "mOnStop");
    }

    @Override
    public void mOnDestroy() {
        super.mOnDestroy();
        sendLog(PlatformName + "mOnDestroy");
        mzGameBarPlatform.onActivityDestroy();
    }

    @Override
    public void mOnActivityResult(int requestCode, int resultCode, Intent intent) {
        super.mOnActivityResult(requestCode, resultCode, intent);
        sendLog(PlatformName + "mOnActivityResult");
    }

    @Override
    public void mOnNewIntent(Intent intent) {
        super.mOnNewIntent(intent);
        sendLog(PlatformName + "mOnNewIntent");
    }

    @Override
    public void mOnConfigurationChanged(Configuration newConfig) {
        super.mOnConfigurationChanged(newConfig);
        sendLog(PlatformName + "mOnConfigurationChanged");
    }


    /**
     * 详细实现初始化
     */
    private void detailInit() {
        // The app id and key come from the platform config, and only the id is logged.
        String mAppId = getPlatformConfig().getmAppId();
        String mAppKey = getPlatformConfig().getmAppKey();
        sendLog("appId=" + mAppId);
        MzGameCenterPlatform.init(mContext, mAppId, mAppKey);
        // The game bar is built on the stored context, which must be an Activity, and it is told
        // the activity was created right away.
        mzGameBarPlatform = new MzGameBarPlatform((Activity) mContext, 3);
        mzGameBarPlatform.onActivityCreate();
        // Init success is reported as soon as these calls return, without waiting for any result
        // from the channel.
        getPlatformCallBack().onInitSuccess(); // 初始化结束回调
    }


    /**
     * 详细实现登录
     */
    private void detailUserLogin() {
        // The channel login runs through runOnUiThread. Login and switch share this path and
        // differ only in isPlatformSwitch.
        runOnUiThread(mContext, new Runnable() {
            @Override
            public void run() {
                MzLogin();
            }
        });
    }


    /**
     * 详细实现支付
     */
    private void detailUserPay(final HashMap<String, String> hashMap) {
        runOnUiThread(mContext, new Runnable() {
            @Override
            public void run() {
                MZUserPay(mContext, hashMap);
            }
        });
    }


    /**
     * 详细实现游戏退出
     */
    private void detailExitGame() {
        // Only code 1 finishes the activity. Any other code leaves the game running, and no
        // platform callback is made.
        MzGameCenterPlatform.exitSDK((Activity) mContext, new MzExitListener() {
            @Override
            public void callback(int code, String info) {
                // 1 表示确认退出
                if (code == 1) {
                    ((Activity) mContext).finish();
                }
            }
        });
    }


    /**
     * 详细实现创建角色
     */
    private void detailRoleCreate(HashMap<String, String> params) {

    }


    /**
     * 详细实现进入游戏
     */
    private void detailRoleEnterGame(HashMap<String, String> params) {

    }


    /**
     * 详细实现升级等级
     */
    private void detailRoleUpgrade(HashMap<String, String> params) {

    }


    /**
     * 登陆魅族SDK
     */
    private void MzLogin() {
        // Code 0 means success, 2 means cancel, and anything else means failure. The channel
        // message is passed on only in the failure case.
        MzGameCenterPlatform.login((Activity) mContext, new MzLoginListener() {
            @Override
            public void onLoginResult(int code, MzAccountInfo mzAccountInfo, String message) {
                // code: 0-成功，2-取消，其余-失败
                switch (code) {
                    case 0: //成功
                        isMZLoginSuccess = true;
                        pUid = mzAccountInfo.getUid(); // 用户ID
                        pToken = mzAccountInfo.getSession(); // 用户Token
                        // The game bar is shown and the channel login event is posted before the
                        // SDK server confirms the login, so both happen even if the server step
                        // fails.
                        mzGameBarPlatform.showGameBar(); // 显示悬浮球
                        // post 渠道登录成功事件
                        postEventPlatformLoginSuccess();
                        // The channel uid and session are sent as JSON built from a map with the
                        // keys uid and session.
                        HashMap<String, String> dataMap = new HashMap<String, String>();
                        dataMap.put("uid", pUid);
                        dataMap.put("session", pToken);
                        String pData = PlatformManager.mapToJson(dataMap);
                        MReqPublic.mLogin(mContext, pData, new HttpCallBack() {
                            @Override
                            public void onSuccess(String paramString) {
                                // The server reply goes to mLoginSuccess, which decides between
                                // success, failure and switch. A switch pauses the game bar.
                                mLoginSuccess(paramString, new MLoginCallback() {
                                    @Override
                                    public void onSwitch() {
                                        // 切换账号
                                        mzGameBarPlatform.onActivityPause();
                                    }

                                    @Override
                                    public void onSuccess(Bundle bundle) {
                                        // 登陆/切换登陆统一回调
                                        handleLoginAndSwitchCallbackBundle(isPlatformSwitch, bundle);
                                    }

                                    @Override
                                    public void onFail(String msg) {
                                        // 登陆失败/切换失败统一回调
                                        handleLoginAndSwitchCallbackFail(isPlatformSwitch, msg);
                                    }
                                });
                            }

                            // A server-side failure takes the same fail path as a channel failure,
                            // and its code is dropped.
                            @Override
                            public void onFail(int code, String msg) {
                                // 登陆失败
                                handleLoginAndSwitchCallbackFail(isPlatformSwitch, msg);
                            }
                        }, false);
                        break;
                    case 2://取消
                        handleLoginAndSwitchCallbackCancel(isPlatformSwitch); // 渠道取消登录/切换
                        break;
                    default: //失败
                        handleLoginAndSwitchCallbackFail(isPlatformSwitch, message); // 渠道登录/切换失败
                        break;
                }
            }
        });
    }


    /**
     * 魅族SDK支付
     */
    private void MZUserPay(final Context context, final HashMap<String, String> hashMap) {
        // All pay data comes from the order_cch_data entry as a JSON string. Without that entry
        // the payment is refused with the same parse-failure message used below.
        String pay_order_data = hashMap.get("order_cch_data");  // 渠道支付数据
        String app_id = ""; // 游戏appid
        String cp_order_id = ""; // CP订单号
        String uid = ""; // 用户魅族UID
        String product_id = ""; // 商品ID
        String product_subject = ""; // 商品名称
        String product_body = ""; // 商品描述
        String product_unit = ""; // 商品单位
        // These defaults are only placeholders, because the method returns before use if any key
        // is missing.
        int buy_amount = 0; // 购买数量
        String product_per_price = ""; // 商品单价
        String total_price = ""; // 商品总价
        long create_time = 0; // 时间戳
        int pay_type = 0; // 支付方式
        String user_info = ""; // 透传信息
        String sign_type = ""; // 签名方式
        String sign = ""; // 支付签名


        if (pay_order_data != null) {
            try {
                // Every key is required, and any missing one throws JSONException, which is
                // reported through onPayFail before returning. buy_amount arrives as a string and
                // is converted with Integer.parseInt, while create_time and pay_type are read as
                // numbers.
                JSONObject data = new JSONObject(pay_order_data);
                app_id = data.getString("app_id");
                cp_order_id = data.getString("cp_order_id");
                uid = data.getString("uid");
                product_id = data.getString("product_id");
                product_subject = data.getString("product_subject");
                product_body = data.getString("product_body");
                product_unit = data.getString("product_unit");
                buy_amount = Integer.parseInt(data.getString("buy_amount"));
                product_per_price = data.getString("product_per_price");
                total_price = data.getString("total_price");
                create_time = data.getLong("create_time");
                pay_type = data.getInt("pay_type");
                user_info = data.getString("user_info");
                sign_type = data.getString("sign_type");
                sign = data.getString("sign");
            } catch (JSONException e) {
                e.printStackTrace();
                getPlatformCallBack().onPayFail("渠道支付参数解析失败");
                return;
            }

            // Only the two price strings are logged.
            sendLog("product_per_price=" + product_per_price + "\n" + "total_price=" + total_price);

            // Each parsed value is copied one to one into MzBuyInfo, which is turned into the
            // Bundle that payOnline takes.
            Bundle buyInfo = new MzBuyInfo()
                    .setAppid(app_id) // 游戏appid
                    .setOrderId(cp_order_id) // CP订单号
                    .setUserUid(uid) // 用户魅族UID
                    .setProductId(product_id) // 商品ID
                    .setProductSubject(product_subject) // 商品名称
                    .setProductBody(product_body) // 商品描述
                    .setProductUnit(product_unit) // 商品单位
                    .setBuyCount(buy_amount) // 购买数量
                    .setPerPrice(product_per_price) // 商品单价
                    .setOrderAmount(total_price) // 商品总价
                    .setCreateTime(create_time) // 时间戳
                    .setPayType(pay_type) // 支付方式
                    .setCpUserInfo(user_info) // 透传信息
                    .setSignType(sign_type) // 签名方式
                    .setSign(sign) // 支付签名
                    .toBundle();
            MzGameCenterPlatform.payOnline((Activity) mContext, buyInfo, new MzPayListener() {
                @Override
                public void onPayResult(int code, Bundle buyInfo, String msg) {
                    // code: 0-成功，2-取消，其余-失败
                    switch (code) {
                        // Success reports an empty Bundle. A cancel is reported through onPayFail
                        // with the fixed text pay_cancel, so callers can tell it apart from
                        // channel failures, which pass on the channel message.
                        case 0: // 支付成功
                            getPlatformCallBack().onPaySuccess(new Bundle());
                            break;
                        case 2: // 支付取消
                            getPlatformCallBack().onPayFail("pay_cancel");
                            break;
                        default: // 支付失败
                            getPlatformCallBack().onPayFail(msg);
                            break;
                    }
                }
            });
        } else {
            getPlatformCallBack().onPayFail("渠道支付参数解析失败");
        }

    }
}
