/*
 * Pages through a list of image URLs. A full-size ImageView is created for a page when the pager
 * asks for it and removed when the pager drops that page.
 */
package com.garvenor.swanapp.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvenor.swanapp.utils.ImageLoader;

import java.util.List;

/**
 * 商品图片翻页
 */
public class GoodsImageAdapter extends PagerAdapter {

	private List<String> imageUrls;

	public GoodsImageAdapter(List<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the view itself, so an identity check is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(container.getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// A new loader is created for each page instantiated.
		new ImageLoader(container.getContext()).loadImage(imageView, imageUrls.get(position));
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
