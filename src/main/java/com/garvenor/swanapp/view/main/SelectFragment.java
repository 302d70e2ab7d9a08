/*
 * Shows a product list handed in at creation and opens the product detail screen for a tapped row.
 * newInstance stores the list in the fragment arguments. onCreateView reads it back into
 * searchList and feeds the same list to the adapter, and onItemClick maps the row position
 * straight into that list.
 */
package com.garvenor.swanapp.view.main;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.adapter.ChoiceRecommendGoodsListAdapter;
import com.garvenor.swanapp.model.SearchList;
import com.garvenor.swanapp.utils.StringUtil;
import com.garvenor.swanapp.view.main.goods.GoodsDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 精选：首页加载的精选商品，点击打开商品详情
 */
public class SelectFragment extends Fragment implements AdapterView.OnItemClickListener {

    private List<SearchList> searchList;

    public static SelectFragment newInstance(List<SearchList> searchList) {
        SelectFragment fragment = new SelectFragment();
        Bundle args = new Bundle();
        // Copied into an ArrayList because the argument bundle takes a Serializable and the List
        // interface is not one; the arguments outlive the fragment instance when the system
        // recreates it.
        args.putSerializable("searchList", new ArrayList<SearchList>(searchList));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select, container, false);
        searchList = (List<SearchList>) getArguments().getSerializable("searchList");
        ListView selectList = (ListView) view.findViewById(R.id.selectList);
        selectList.setAdapter(new ChoiceRecommendGoodsListAdapter(getActivity(), searchList));
        selectList.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
        // The position indexes searchList directly, as no header view is added to the list here;
        // the id is sent as a string under productId.
        intent.putExtra("productId", StringUtil.getToStringOrEmpty(searchList.get(position).getId()));
        startActivity(intent);
    }
}
