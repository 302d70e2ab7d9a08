/*
 * Shows a list of Seller objects as rows of the shop_show_item layout, each with a name, an
 * address and a star image. getView reuses a recycled row when the list view passes one in and
 * reaches its child views through a ViewHolder kept as the row's tag, so findViewById runs only
 * when a row is first inflated. The adapter keeps the caller's list object itself, so getCount and
 * getItem see any later changes to that list.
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
import com.garvenor.swanapp.utils.StringUtil;

import java.util.List;

public class ShopListAdapter extends BaseAdapter {
    private List<Seller> list; 
	 private LayoutInflater mInflater;
	
     public ShopListAdapter(Context context, List<Seller> list) {
            this.mInflater = LayoutInflater.from(context);
            this.list = list;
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
        	// Every position reports id 0, so ids cannot tell rows apart.
        	return 0;
    }
	    @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            ViewHolder holder;
	           
	            // A null convertView means there is no recycled row to reuse, so a new row is
	            // inflated and its child views are looked up once and cached.
	            if(convertView==null){
	            	convertView = mInflater.inflate(R.layout.shop_show_item, null);
	                holder = new ViewHolder();
	                holder.convertView = convertView;
	               
	                holder.store_text =(TextView)convertView.findViewById(R.id.store_text);
	                holder.starLevel = (ImageView)convertView.findViewById(R.id.starLevel);
	                holder.address = (TextView)convertView.findViewById(R.id.address);
	                // Storing the holder as the tag lets the else branch rebuild the holder from a
	                // recycled row without searching the view tree again.
	                convertView.setTag(holder);
	            }else{
	                holder = (ViewHolder)convertView.getTag();
	            }
	            
	            final Seller item  = list.get(position);
	           
	            // An empty level is written back as "0" into the Seller itself, so drawing a
	            // row changes the caller's list.
	            if (StringUtil.getToStringOrEmpty(item.getLevel()).equals("")) {
	            	item.setLevel("0");			
				}
	            holder.store_text.setText(StringUtil.getToStringOrEmpty(item.getSellerName()));
	            holder.address.setText(StringUtil.getToStringOrEmpty(item.getDetailAddress()));
	            
	            // After the write-back above, an empty level reads "0". The values "0" to "5" pick
	            // the matching star image, and any other string takes the default branch, so "3"
	            // shows star3 and "7" shows star0.
	            switch (item.getLevel())
				{
				case "0":
					holder.starLevel.setImageResource(R.drawable.star0);
					break;
				case "1":
					holder.starLevel.setImageResource(R.drawable.star1);
					break;
				case "2":
					holder.starLevel.setImageResource(R.drawable.star2);
					break;
				case "3":
					holder.starLevel.setImageResource(R.drawable.star3);
					break;
				case "4":
					holder.starLevel.setImageResource(R.drawable.star4);
					break;
				case "5":
					holder.starLevel.setImageResource(R.drawable.star5);
					break;
				default:
					holder.starLevel.setImageResource(R.drawable.star0);
					break;
				}
	      
	            
	            return convertView;
	    }
	
	    class ViewHolder{
	            public TextView store_text;
	            public TextView address;
	            public View convertView;
	            public ImageView starLevel;
	            
	    }

}
