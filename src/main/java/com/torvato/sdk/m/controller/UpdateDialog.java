/*
 * Shows an update prompt whose positive button opens the given URL through a view intent. With
 * force true the dialog cannot be canceled and gets no negative button, so the update button is
 * the only way out; otherwise back or 取消 closes it.
 */
package com.torvato.sdk.m.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 更新提示框：强制更新只有更新按钮且不可取消
 */
public class UpdateDialog {

    public static void show(final Context context, boolean force, String desc, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(desc)
                .setCancelable(!force)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An implicit intent; if no app handles the URL, startActivity throws
                        // ActivityNotFoundException.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                });
        if (!force) {
            builder.setNegativeButton("取消", null);
        }
        builder.show();
    }
}
