// Stand-in for the channel SDK's sign-in and billing service (not the real one). It keeps what init
// is given, signs in the account it was handed (none: a failure code), answers pay as unpaid unless
// a test's own call sets payCode, and answers exit with exitCode (1, confirm, unless told otherwise).
package com.meizu.gamesdk.online.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.meizu.gamesdk.model.callback.MzExitListener;
import com.meizu.gamesdk.model.callback.MzLoginListener;
import com.meizu.gamesdk.model.callback.MzPayListener;
import com.meizu.gamesdk.model.model.MzAccountInfo;

public class MzGameCenterPlatform {
	public static final int CODE_SUCCESS = 0;
	public static final int CODE_FAIL = 1;
	public static final int CODE_CANCEL = 2;
	public static String appId;
	public static String appKey;
	/** the account the user signs in with; null: sign-in fails */
	public static MzAccountInfo account;
	public static boolean loginCanceled;
	public static int payCode = CODE_FAIL;
	public static Bundle lastBuyInfo;
	public static int exitCode = 1;

	public static void init(Context context, String id, String key) {
		appId = id;
		appKey = key;
	}

	public static void login(Activity activity, MzLoginListener listener) {
		if (loginCanceled) {
			listener.onLoginResult(CODE_CANCEL, null, "login canceled");
		} else if (account == null) {
			listener.onLoginResult(CODE_FAIL, null, "no account signed in");
		} else {
			listener.onLoginResult(CODE_SUCCESS, account, "");
		}
	}

	public static void payOnline(Activity activity, Bundle buyInfo, MzPayListener listener) {
		lastBuyInfo = buyInfo;
		String msg = payCode == CODE_SUCCESS ? "paid" : payCode == CODE_CANCEL ? "pay canceled" : "unpaid";
		listener.onPayResult(payCode, buyInfo, msg);
	}

	public static void exitSDK(Activity activity, MzExitListener listener) {
		listener.callback(exitCode, exitCode == 1 ? "exit" : "stay");
	}
}
