/*
 * Shows one non-cancelable progress dialog held in a static field, so close and progress calls act
 * on the dialog opened last; opening again replaces the reference without dismissing the earlier
 * dialog.
 */
package com.garvenor.swanapp.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class CoverLayerDialog {

    private static ProgressDialog dialog;

    public static void openProgressDialogForLoading(Context context,
                                                    String message) {
        openProgressDialogForLoading(context, message, 4);
    }

    public static void openProgressDialogForLoading(Context context,
                                                    String message, int dialogStyle) {
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setProgressStyle(dialogStyle);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 关闭对话框
     */
    public static void closeProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 设置对话框显示进度
     *
     * @param fileLength
     * @param downloadedLength
     */
    public static void setProgress(long fileLength, long downloadedLength) {
        dialog.setMax(100);
        // Scales bytes received to the 0–100 range set by setMax: 512 of 2048 gives 0.25 × 100 =
        // 25. The float cast keeps the division from truncating to zero.
        int progress = (int) (((float) downloadedLength) / fileLength * 100);
        dialog.setProgress(progress);
    }
}
