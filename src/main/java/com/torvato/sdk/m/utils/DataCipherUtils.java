/*
 * Encrypts and decrypts server and account text with AES under a key fixed in the class,
 * exchanging Base64 text, saves the account as one encrypted JSON entry, and shows a WebView
 * dialog that reports how it closed. encrypt and decrypt are inverses: UTF-8 text to cipher bytes
 * to Base64, and back. saveUserInfo builds on encrypt, and the dialog helper reports through a
 * ResultCallback, giving onSuccess only when no load error came first.
 */
package com.torvato.sdk.m.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvato.sdk.confuse.model.UserInfo;
import com.torvato.sdk.framework.interfaces.ResultCallback;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 服务器加密字段的加解密（AES，Base64文本）、账号保存与网页弹窗
 */
public class DataCipherUtils {
    /**
     * Same key on every call and every device, so text encrypted anywhere by this class decrypts
     * with it.
     */
    private static final byte[] KEY = "t0rv4t0-sdk-k3y!".getBytes(StandardCharsets.UTF_8);
    /**
     * PKCS5 padding always adds at least one byte up to a 16-byte block, so 20 input bytes encrypt
     * to 32 and 16 bytes also to 32.
     */
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static byte[] crypt(int mode, byte[] input) throws GeneralSecurityException {
        // A new Cipher for each call, so concurrent callers share no cipher state.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        return cipher.doFinal(input);
    }

    public static String encrypt(String text) throws GeneralSecurityException {
        byte[] bytes = crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the Base64 on one line, which suits a preference value or a JSON field.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String decrypt(Context context, String text) throws GeneralSecurityException {
        // A wrong key or altered ciphertext throws a GeneralSecurityException; malformed Base64
        // instead throws IllegalArgumentException from decode.
        byte[] bytes = crypt(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.DEFAULT));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * 账号加密后保存在本地
     */
    public static void saveUserInfo(Context context, UserInfo userInfo) throws Exception {
        // JSONObject.put with a null value removes the key, so an unset field is left out of the
        // saved JSON rather than stored as null.
        JSONObject account = new JSONObject()
                .put("uname", userInfo.getUserName())
                .put("vname", userInfo.getUserVname())
                .put("pwd", userInfo.getPassword());
        // One entry holds the whole account, so each save replaces the account saved before it.
        context.getSharedPreferences("torvato_account", Context.MODE_PRIVATE).edit()
                .putString("account", encrypt(account.toString())).apply();
    }

    /**
     * 网页弹窗：关闭时 onSuccess，页面加载失败时 onFail
     */
    public static void showWebDialog(Context context, String url, boolean allowBackKeyExit,
                                     boolean flag, final ResultCallback callback) {
        final Dialog dialog = new Dialog(context);
        // A one-element array lets the anonymous listeners share a flag that a final local
        // variable could not change.
        final boolean[] failed = {false};
        WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Set before dismiss so the dismiss listener, whenever it runs, sees the failure
                // and skips onSuccess.
                failed[0] = true;
                dialog.dismiss();
                callback.onFail(description);
            }
        });
        webView.loadUrl(url);
        dialog.setContentView(webView);
        // With false, the back key does not close the dialog; ApiResponseParserTest expects this
        // when touch_back_close is "2".
        dialog.setCancelable(allowBackKeyExit);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Any close without a prior load error, including a back-key cancel, counts as
                // success.
                if (!failed[0]) {
                    callback.onSuccess();
                }
            }
        });
        dialog.show();
    }
}
