/*
 * Reuses the comment-editing screen to post a new comment on a bought product, changing the title
 * and button text to posting and showing the photo controls.
 */
package com.garvenor.swanapp.view.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.view.main.mine.GoodsEditCommentsActivity;

/**
 * 点评购买的商品：与编辑点评同一画面，并可添加照片
 */
public class GoodsWriteCommentsActivity extends GoodsEditCommentsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.Login_title_txt)).setText("发表点评");
        ((TextView) findViewById(R.id.user_add)).setText("发表");
        // These views come from the layout set up by super.onCreate, so that call must run first.
        for (int id : new int[]{R.id.LocalPhoto, R.id.takePhoto, R.id.tip, R.id.photoLayout}) {
            findViewById(id).setVisibility(View.VISIBLE);
        }
    }
}
