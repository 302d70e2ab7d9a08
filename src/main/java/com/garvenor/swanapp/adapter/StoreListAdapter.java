/*
 * Shows Seller search results as rows of the activity_search_list_store_item layout, with picture,
 * name, average spend, region, category, description, distance and star rating. Rows are recycled
 * through a ViewHolder stored as the row's tag, the same way as in the shop list adapter. The
 * picture is fetched by an ImageLoader only when the seller has a non-empty URL. The star image
 * comes from a numeric starLevel that is divided by ten and rounded. The Context is kept so star
 * drawables can be read from resources.
 */
package com.garvenor.swanapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.Seller;
import com.garvenor.swanapp.utils.ImageLoader;
import com.garvenor.swanapp.utils.StringUtil;

import java.util.List;

public class StoreListAdapter extends BaseAdapter {
    private List<Seller> list; 
	 private LayoutInflater mInflater;
	 private Context context;
	
     public StoreListAdapter(Context context, List<Seller> list) {
            this.mInflater = LayoutInflater.from(context);
            this.list = list;
            this.context = context;
    }
	     
   @Override
        public int getCount() {
            return list.size();
    }
	
	    @Override
	        public Object getItem(int position) {
	            return list.get(position);
	    }
	
    @Override
        public long getItemId(int position) {
            // The seller id must be decimal text: Long.parseLong throws NumberFormatException for
            // null or for non-numeric text such as "s12".
            return Long.parseLong(list.get(position).getId());
    }
	    @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            ViewHolder holder;
	            if(convertView==null){
	            	convertView = mInflater.inflate(R.layout.activity_search_list_store_item, null);
	                holder = new ViewHolder();
	                holder.convertView = convertView;
	                holder.pic=(ImageView)convertView.findViewById(R.id.pic);
	                holder.text=(TextView)convertView.findViewById(R.id.text);
	                holder.starLevel=(ImageView)convertView.findViewById(R.id.starLevel);
	                holder.area=(TextView)convertView.findViewById(R.id.area);
	                holder.referencePrice=(TextView)convertView.findViewById(R.id.referencePrice);
	                holder.goodsType = (TextView)convertView.findViewById(R.id.goodsType);
	                holder.productTitle = (TextView)convertView.findViewById(R.id.productTitle);
	                holder.distance = (TextView)convertView.findViewById(R.id.distance);
	                convertView.setTag(holder);
	            }else{		         
	                holder = (ViewHolder)convertView.getTag();
	            }
	            
	            Seller item = list.get(position);
	            holder.text.setText(item.getSellerName());
	              // An empty average spend shows the placeholder "暂无参考" (no reference yet).
	              // Otherwise the value gets a yen sign, so "45" is shown as "￥45".
	              if ("".equals(StringUtil.getToStringOrEmpty(item.getAverageSpend()))) {
	            	  holder.referencePrice.setText("暂无参考");
				}else {
					  holder.referencePrice.setText("￥"+item.getAverageSpend());
				}
	              
	              holder.area.setText(item.getRegionName());
	              holder.pic.setTag(item.getPictureUrl());
	              holder.goodsType.setText(item.getSellerCategoryName());
	              // A null distance is treated as empty, and longer text is cut to its first five
	              // characters, so "1234.567" is shown as "1234.".
	              String dis= item.getDistance();
	              if (dis == null)dis="";
	              if(dis.length()>5){
	            	  dis= dis.substring(0, 5);
	              }
	              holder.distance.setText(dis);
	              // A new ImageLoader is created, using the row's own context, each time a row is
	              // bound.
	              ImageLoader imageLoader = new ImageLoader(convertView.getContext());
	              holder.productTitle.setText(item.getDescription());
	              // The picture is requested only when the URL is not empty.
	              if(!StringUtil.getToStringOrEmpty(item.getPictureUrl()).equals("")){
	            	  imageLoader.loadImage(holder.pic, item.getPictureUrl());

	              }
	              // FIT_XY stretches the image to the view's bounds without keeping its aspect
	              // ratio. It is set again on every bind.
	              holder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
	              // A level that StringUtil.isNullOrEmpty reports as missing shows zero stars, and
	              // no number is parsed.
	              if(StringUtil.isNullOrEmpty(item.getStarLevel())){
	            	  holder.starLevel.setImageDrawable(context.getResources().getDrawable(R.drawable.star0));
	              }else{
	            	  // starLevel is read as a number out of fifty. For example, "34" becomes 3.4
	            	  // and rounds to 3, and "45" becomes 4.5 and rounds up to 5. The rounded long
	            	  // is turned into text to match a case. Text that is not a number makes
	            	  // parseDouble throw NumberFormatException.
	            	  switch (StringUtil.getToStringOrEmpty(
	         			 Math.round(Double.parseDouble(item.getStarLevel())/10)))
	                 {
	                     case "0":
	                         holder.starLevel.setImageDrawable(context.getResources().getDrawable(R.drawable.star0));
	                         break;
	                     case "1":
	                         holder.starLevel.setImageDrawable(context.getResources().getDrawable(R.drawable.star1));
	                         break;
	                     case "2":
	                         holder.starLevel.setImageDrawable(context.getResources().getDrawable(R.drawable.star2));
	                         break;
	                     case "3":
	                         holder.starLevel.setImageDrawable(context.getResources().getDrawable(R.drawable.star3));
	                         break;
	                     case "4":
	                         holder.starLevel.setImageDrawable(context.getResources().getDrawable(R.drawable.star4));
	                         break;
	                         
	                     case "5":
	                         holder.starLevel.setImageDrawable(context.getResources().getDrawable(R.drawable.star5));
	                         break;
	                 }             
	              }
	            
	           
	            
	            return convertView;
	    }
	
	    /**
	     * Holds one row's child views so they are looked up only once per inflated row.
	     */
	    class ViewHolder{
	            public ImageView pic;
	            public TextView text;
	            public TextView referencePrice;
	            public TextView area;
	            public View convertView;
	            public ImageView starLevel;
	            public TextView goodsType;
	            public TextView productTitle;
	            public TextView distance;
	    }
}
