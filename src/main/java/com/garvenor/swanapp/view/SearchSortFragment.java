/*
 * Shows the region choices for the search list as a drop-down panel of SearchListActivity. Regions
 * come from the fragment arguments, with a "not sure" entry inserted first. When that entry is
 * picked, the location saved in the "locationSave" preferences is used instead. Selecting a row
 * closes the host's panels, sets the region and page on the host, reruns the search, then updates
 * the title and highlight.
 */
package com.garvenor.swanapp.view;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.garvenor.swanapp.adapter.SearchSortAdapter;
import com.garvenor.swanapp.constant.GlobalParameter;
import com.garvenor.swanapp.model.Region;

import java.util.List;

/**
 * 区域筛选 Fragment
 */
public class SearchSortFragment extends Fragment {
    private View view;

    private ListView sortList;

    private List<Region> regionList;

    private String sortType;

    private SearchSortAdapter adapter;
    private SharedPreferences sharedPreferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search_sort, container, false);
        sortList = (ListView) view.findViewById(R.id.sortList);
        // Opened once here but read on every click, so a location saved after the panel was built
        // is still picked up.
        sharedPreferences=getActivity().getSharedPreferences("locationSave",Context.MODE_PRIVATE);
        Bundle data = getArguments();
        // Arguments must carry "regionList" and "sortType", and the list must accept add for the
        // placeholder below.
        regionList = (List<Region>) data.get("regionList");
        sortType = data.getString("sortType");
        Region region = new Region();
        region.setId("-2");
        region.setRegionName(getString(R.string.not_sure));
        regionList.add(0, region); //添加“不确定”一项
        loadData();

        sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchListActivity activity = (SearchListActivity) getActivity();
                TextView title = (TextView) getActivity().findViewById(R.id.auto_sort);
                FrameLayout sort = (FrameLayout) getActivity().findViewById(R.id.sort);
                FrameLayout cover = (FrameLayout) getActivity().findViewById(R.id.cover);
                FrameLayout category = (FrameLayout) getActivity().findViewById(R.id.category);
                cover.setVisibility(View.GONE);
                sort.setVisibility(View.GONE);
                category.setVisibility(View.GONE);
                // Same shortening as the category panel: more than three characters become the
                // first two plus "..", so a four-character region name shows as two characters and
                // "..".
                String _str = adapter.getItem(position).getRegionName();
                if (_str.length() > 3) {
                    _str = _str.substring(0, 2) + "..";
                }
                //执行搜素 切换之前将页码置回第一页
                activity.pageNo=1;
                // For the placeholder row (id -2), the region falls back to the stored
                // "locationId", or GlobalParameter.DEFAULT_CITY if none was saved. Otherwise the
                // region is looked up by position in regionList, which matches because the adapter
                // was built from the same list with the placeholder at index 0.
                if(id==-2){
                    activity.regionId=sharedPreferences.getString("locationId",GlobalParameter.DEFAULT_CITY);
                }else {
                    activity.regionId=regionList.get(position).getId();
                }
                activity.changSearch();
                title.setText(_str);
                adapter.setSelectItem(position);
                adapter.notifyDataSetChanged();
            }
        });

        return view;
    }

    private void loadData() {
        adapter = new SearchSortAdapter(getActivity().getApplicationContext(), regionList, sortType);
        sortList.setAdapter(adapter);
    }
}
