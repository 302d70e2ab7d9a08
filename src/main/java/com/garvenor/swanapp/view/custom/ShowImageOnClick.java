/*
 * Click listener that opens ViewPageActivity on a list of image strings at a given start index.
 * The context, list and index are fixed at construction and sent with every click.
 */
package com.garvenor.swanapp.view.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garvenor.swanapp.view.ViewPageActivity;

import java.io.Serializable;
import java.util.List;

public class ShowImageOnClick implements View.OnClickListener{
    private Context context;
    private List<String> imageList;
    private int index;
    public ShowImageOnClick(Context context,List<String> list,int i){
         this.context=context;
         this.imageList=list;
        this.index=i;
    }
    @Override
    public void onClick(View v) {
          Intent intent=new Intent(context,ViewPageActivity.class);
          Bundle bundle=new Bundle();
          // The list travels in a Bundle under "imageData", so it must be a Serializable List or
          // this cast throws.
          bundle.putSerializable("imageList",(Serializable) imageList);
          intent.putExtra("imageData",bundle);
          intent.putExtra("index",index);
          context.startActivity(intent);
    }
}
