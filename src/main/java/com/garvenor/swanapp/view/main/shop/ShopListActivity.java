/*
 * Lists the sellers passed in the launching intent under sellerList and opens the shop detail
 * screen for a tapped seller, sending its id as sellerId.
 */
package com.garvenor.swanapp.view.main.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.adapter.ShopListAdapter;
import com.garvenor.swanapp.model.Seller;

import java.util.ArrayList;
import java.util.List;

/**
 * 出售该商品的商家，点击打开店铺
 */
public class ShopListActivity extends Activity implements AdapterView.OnItemClickListener {

    private List<Seller> sellerList;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);
        sellerList = (List<Seller>) getIntent().getSerializableExtra("sellerList");
        // Without the extra the list is empty rather than null, so the adapter shows no rows and
        // onItemClick has no row to index.
        if (sellerList == null) {
            sellerList = new ArrayList<Seller>();
        }
        ListView shopList = (ListView) findViewById(R.id.shopList);
        shopList.setAdapter(new ShopListAdapter(this, sellerList));
        shopList.setOnItemClickListener(this);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ShopDtsActivity.class);
        // The id is boxed as a Long, so the extra is stored as a long and can be read back with
        // getLongExtra.
        intent.putExtra("sellerId", Long.valueOf(sellerList.get(position).getId()));
        startActivity(intent);
    }
}
