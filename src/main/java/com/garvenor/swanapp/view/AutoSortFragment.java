/*
 * Builds the sort-option list for a search results screen and applies the user's pick to the host
 * SearchListActivity. onCreateView reads "initType" and "sortType" from the fragment arguments,
 * and initListView fills the list and wires its click handler. That handler closes the activity's
 * overlay panels and shows the chosen label as the title. It then writes sortField, sortOrder and
 * pageNo straight into the activity's fields before calling changSearch, so the activity must
 * expose those fields and that method.
 */
package com.garvenor.swanapp.view;

import android.app.Fragment;
import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

public class AutoSortFragment extends Fragment{
    private View view;
    private Context context;
    private ListView listView;
    private List<String> dataList;//列表数据
    private SearchFilterAdapter adapter;

    /**
     * Overwritten in onCreateView by the "initType" argument. Any value other than 1 or 2 matches
     * no case in initListView, so dataList is never assigned.
     */
    private int initType = 1;//默认为1，商品搜索
    /**
     * Passed unchanged to SearchFilterAdapter; this class does not read it.
     */
    private String sortType = "";

    private final int SEARCH_GOODS = 1;
    private final int SEARCH_SELLER = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_auto_sort,container,false);
        listView = (ListView) view.findViewById(R.id.autoSortListView);
        // The application context is kept for string lookups and for the adapter.
        context = getActivity().getApplicationContext();

        // Arguments must be set before the fragment is shown, because data is dereferenced without
        // a null check.
        Bundle data = getArguments();
        initType = data.getInt("initType");
        sortType = data.getString("sortType");

        initListView();

        return view;
    }

    private void initListView(){
        // Both lists share positions 0 and 1 (auto sort, near me); only positions 2 and 3 differ
        // between goods and seller search.
        switch (initType){
            case SEARCH_GOODS:
                dataList = new ArrayList<String>();
                dataList.add(0,context.getString(R.string.auto_sort));
                dataList.add(1,context.getString(R.string.near_of_me));
                dataList.add(2,context.getString(R.string.price_asc));
                dataList.add(3,context.getString(R.string.price_desc));
                break;
            case SEARCH_SELLER:
                dataList = new ArrayList<String>();
                dataList.add(0,context.getString(R.string.auto_sort));
                dataList.add(1,context.getString(R.string.near_of_me));
                dataList.add(2,context.getString(R.string.good_comment_lot));
                dataList.add(3,context.getString(R.string.comments_lot));
                break;
        }

        adapter = new SearchFilterAdapter(context,dataList,sortType);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row as selected and redraws the list so the highlight moves.
                adapter.setSelectItem(position);
                adapter.notifyDataSetChanged();

                // The cast assumes the host activity is a SearchListActivity.
                SearchListActivity activity = (SearchListActivity) getActivity();
                TextView title = (TextView) getActivity().findViewById(R.id.autoSort);
                FrameLayout sort = (FrameLayout) getActivity().findViewById(R.id.sort);
                FrameLayout cover = (FrameLayout) getActivity().findViewById(R.id.cover);
                FrameLayout filter = (FrameLayout)getActivity().findViewById(R.id.filter);
                FrameLayout category = (FrameLayout)getActivity().findViewById(R.id.category);
                FrameLayout autoSort = (FrameLayout)getActivity().findViewById(R.id.autoSortFrame);

                // Hides the cover and every dropdown frame, which closes the sort panel after a
                // pick.
                cover.setVisibility(View.GONE);
                sort.setVisibility(View.GONE);
                category.setVisibility(View.GONE);
                filter.setVisibility(View.GONE);
                autoSort.setVisibility(View.GONE);

                title.setText(adapter.getItem(position).toString());

                // Matching on the displayed text rather than on position lets one handler serve
                // both lists. For example, position 1 is "near me" in both lists, giving sortField
                // "distance" and an empty sortOrder.
                String selectText = adapter.getItem(position).toString();
                if(selectText.equals(getString(R.string.auto_sort))){
                    // Auto sort clears only sortField and leaves sortOrder as it was.
                    activity.sortField = null;
                }
                if(selectText.equals(getString(R.string.near_of_me))){
                    activity.sortField = "distance";
                    activity.sortOrder = "";
                }
                if(selectText.equals(getString(R.string.good_comment_lot))){
                    activity.sortField = "goodCommentCount";
                    activity.sortOrder = "";
                }
                if(selectText.equals(getString(R.string.comments_lot))){
                    activity.sortField = "commentCount";
                    activity.sortOrder = "";
                }
                if(selectText.equals(getString(R.string.price_asc))){
                    activity.sortField = "productPrice";
                    activity.sortOrder = "asc";
                }
                if(selectText.equals(getString(R.string.price_desc))){
                    activity.sortField = "productPrice";
                    activity.sortOrder = "desc";
                }

                // Resets to page 1 before re-running the search, so results start from the top
                // under the new ordering.
                activity.pageNo = 1;
                activity.changSearch();
            }
        });

    }
}
