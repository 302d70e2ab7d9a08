/*
 * Progress dialog preset with a loading message that touches outside it do not dismiss.
 */
package com.garvenor.swanapp.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中的对话框
 */
public class LoadingProgressDialog extends ProgressDialog {

    public LoadingProgressDialog(Context context) {
        super(context);
        setMessage("加载中...");
        setCanceledOnTouchOutside(false);
    }
}
