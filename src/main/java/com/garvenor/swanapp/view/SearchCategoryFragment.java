/*
 * Shows the category choices for the search list as a drop-down panel inside SearchListActivity.
 * onCreateView reads the category list and sort type from the fragment arguments, puts a "not
 * sure" entry with id "-2" at the top, and binds them to a SearchCategoryAdapter. Picking a row
 * closes the host's panels, writes the new category into the host's search state, reruns the
 * search and marks the row as selected.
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
import com.garvenor.swanapp.adapter.SearchCategoryAdapter;
import com.garvenor.swanapp.model.SellerCategory;

import java.util.List;

/**
 * 分类 Fragment
 */
public class SearchCategoryFragment extends Fragment {
    private View view;

    private ListView categoryList;

    private List<SellerCategory> sellerCategoryList;

    private String sortType;

    private SearchCategoryAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search_category, container, false);
        categoryList = (ListView) view.findViewById(R.id.categoryList);

        Bundle data = getArguments();
        // Arguments must hold "categoryList" and "sortType". The list must also accept add,
        // because the placeholder is inserted into it.
        sellerCategoryList = (List<SellerCategory>) data.get("categoryList");
        sortType = data.getString("sortType");

        // Inserted at index 0, so it becomes the first row and every real category moves down one
        // position.
        SellerCategory sellerCategory = new SellerCategory();
        sellerCategory.setId("-2");
        sellerCategory.setCategoryName(getString(R.string.not_sure));
        sellerCategoryList.add(0,sellerCategory);

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The host must be SearchListActivity, or this cast throws ClassCastException.
                SearchListActivity activity = (SearchListActivity) getActivity();
                TextView title = (TextView) getActivity().findViewById(R.id.auto_category);
                FrameLayout sort = (FrameLayout) getActivity().findViewById(R.id.sort);
                FrameLayout cover = (FrameLayout) getActivity().findViewById(R.id.cover);
                FrameLayout category = (FrameLayout) getActivity().findViewById(R.id.category);
                cover.setVisibility(View.GONE);
                sort.setVisibility(View.GONE);
                category.setVisibility(View.GONE);
                String cName = adapter.getItem(position).getCategoryName();
                // Names over three characters are cut to two plus "..". For example, "家用电器" shows
                // as "家用..", while a three-character name stays whole.
                if (cName.length() > 3) {
                    cName = cName.substring(0, 2) + "..";
                }

                activity.pageNo=1;
                // When the row id is -2, as expected for the placeholder, categoryId is set to
                // empty; otherwise it takes the chosen item's id.
                if(id==-2){
                    activity.categoryId = "";
                }else {
                    activity.categoryId = adapter.getItem(position).getId();
                }
                // The host state is set before changSearch, so the new query sees page 1 and the
                // new category. The title and highlight are updated afterwards.
                activity.changSearch();
                title.setText(cName);
                adapter.setSelectItem(position);
                adapter.notifyDataSetChanged();
            }
        });
        // Runs in the same call that attaches the listener, before the view is returned, so
        // adapter is set by the time any row can be clicked.
        loadData();
        return view;
    }

    private void loadData() {
        adapter = new SearchCategoryAdapter(getActivity().getApplicationContext(),sellerCategoryList,sortType);
        categoryList.setAdapter(adapter);
    }
}
