/*
 * TextView that renders an HTML string as styled text.
 */
package com.garvenor.swanapp.view.custom;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示 HTML 文本（商品详情、购买须知）
 */
public class RichText extends TextView {

    public RichText(Context context) {
        super(context);
    }

    public RichText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRichText(String text) {
        // Null gives empty text rather than passing null to the HTML parser.
        setText(text == null ? "" : Html.fromHtml(text));
    }
}
