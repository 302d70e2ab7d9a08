/*
 * Full-screen image pager that reads a serializable string list from the launching intent and
 * opens at a given index.
 */
package com.garvenor.swanapp.view;

import android.app.Activity;
import android.os.Bundle;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.adapter.GoodsImageAdapter;
import com.garvenor.swanapp.view.custom.HackyViewPager;

import java.util.List;

/**
 * 全屏查看图片：imageData 里的 imageList，从第 index 张开始
 */
public class ViewPageActivity extends Activity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_page);
        // The intent must carry a bundle under imageData, holding the list under imageList.
        // Without the bundle, this line throws.
        List<String> imageList = (List<String>) getIntent().getBundleExtra("imageData").getSerializable("imageList");
        HackyViewPager viewPager = (HackyViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new GoodsImageAdapter(imageList));
        // The index defaults to 0 when the extra is absent.
        viewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
    }
}
