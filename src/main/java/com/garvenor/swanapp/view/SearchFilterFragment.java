/*
 * Offers a two-item choice between goods search and seller search in a drop-down panel of
 * SearchListActivity. The host may call setSortType before the view is created to pass a value
 * into the adapter. Choosing a row closes every panel and shows the choice as the title. It then
 * resets the host's page, region, category and sort to defaults, along with their titles, and
 * reruns the search.
 */
package com.garvenor.swanapp.view;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.adapter.SearchFilterAdapter;
import com.garvenor.swanapp.constant.GlobalParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索条件筛选
 */
public class SearchFilterFragment extends Fragment{
    private View view;

    private ListView sortList;

    private SearchFilterAdapter adapter;

    /**
     * Defaults to empty. setSortType only has an effect if called before onCreateView, because
     * loadData reads this value once when it builds the adapter.
     */
    private String sortType = "";

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search_filter, container, false);
        sortList = (ListView)view.findViewById(R.id.filerList);
        // loadData runs before the listener is attached, so adapter exists for any click.
        loadData();
        sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchListActivity activity = (SearchListActivity) getActivity();
                TextView title = (TextView) getActivity().findViewById(R.id.auto_filter);
                FrameLayout sort = (FrameLayout) getActivity().findViewById(R.id.sort);
                FrameLayout cover = (FrameLayout) getActivity().findViewById(R.id.cover);
                FrameLayout filter = (FrameLayout) getActivity().findViewById(R.id.filter);
                FrameLayout category = (FrameLayout) getActivity().findViewById(R.id.category);
                cover.setVisibility(View.GONE);
                sort.setVisibility(View.GONE);
                category.setVisibility(View.GONE);
                filter.setVisibility(View.GONE);
                // The row's own text becomes the title, since the items are plain strings.
                title.setText(adapter.getItem(position).toString());
                adapter.setSelectItem(position);
                adapter.notifyDataSetChanged();

                activity.pageNo=1; //置为第一页
                activity.regionId= GlobalParameter.DEFAULT_CITY;  //重置区域范围
                activity.categoryId="";//重置分类
                activity.sortField=null; //重置排序规则
                ((TextView)activity.findViewById(R.id.auto_sort)).setText(R.string.region);
                ((TextView)activity.findViewById(R.id.auto_category)).setText(R.string.category);
                ((TextView)activity.findViewById(R.id.autoSort)).setText(R.string.auto_sort);
                // Runs after every reset, so the new search uses page 1, the default city, no
                // category and no sort. The other three panel titles are restored to their default
                // labels first so the header matches that state.
                activity.changSearch();


            }
        });
        return view;
    }

    private void loadData() {
        List<String> data = new ArrayList<String>();
        data.add(getString(R.string.goods_search));
        // The insertion order fixes the positions: 0 is goods search and 1 is seller search.
        data.add(getString(R.string.seller_search));

        adapter = new SearchFilterAdapter(getActivity().getApplicationContext(),data,sortType);
        sortList.setAdapter(adapter);

    }
}
