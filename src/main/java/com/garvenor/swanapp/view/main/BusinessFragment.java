/*
 * Fragment that shows a seller list. onCreateView first fills the list with seven placeholder rows
 * built in the constructor and wires "see more" to SearchListActivity. getGoodsData posts a paged
 * goods search. For page 1 it swaps in a StoreListAdapter over the returned sellers; for later
 * pages it appends to the current list. pageNo is public and is read while each request is built,
 * so it must hold the wanted page before getGoodsData runs.
 */
package com.garvenor.swanapp.view.main;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.adapter.BusinessFragmentAdapter;
import com.garvenor.swanapp.adapter.StoreListAdapter;
import com.garvenor.swanapp.constant.GlobalParameter;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.Product;
import com.garvenor.swanapp.model.Region;
import com.garvenor.swanapp.model.Seller;
import com.garvenor.swanapp.model.SellerCategory;
import com.garvenor.swanapp.view.SearchListActivity;
import com.garvenor.swanapp.view.main.shop.ShopDtsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BusinessFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BusinessFragment extends Fragment implements AdapterView.OnItemClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Keys under which newInstance stores its two string arguments and onCreate reads them back.
     */
    private static final String ARG_PARAM2 = "param2";
    private View view;
    private ListView listView;
    private StoreListAdapter storeListAdapter;
    /**
     * Sellers behind the StoreListAdapter: page 1 replaces this list, later pages append to it,
     * and onItemClick indexes into it.
     */
    private List<Seller> sellerData=new ArrayList<>();
    /**
     * Built with the fragment, so posted runnables run on the looper of the thread that
     * constructed it.
     */
    private Handler handler=new Handler();
    /**
     * Page to request, starting at 1; whether it equals 1 decides between replacing and appending
     * the seller data.
     */
    public  int pageNo=1;
    private List<Product> data=new ArrayList<Product>();
    /**
     * Placeholder rows for BusinessFragmentAdapter, filled by the constructor.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public BusinessFragment() {
        // 填充占位的商家列表数据
        for(int i=0;i<7;i++){
            // Every row has the same keys: "imgpic" holds the index, and each text field holds the
            // fixed label followed by the index, so row 2 ends in "2".
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("imgpic", i);
            map.put("text", "商家" + i);
            map.put("area", "商家" + i);
            map.put("price", "商家" + i);
            map.put("goodsType", "商家" + i);
            map.put("productTitle", "商家" + i);
            map.put("distance", "商家" + i);
            list.add(map);
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BusinessFragment.
     */
    public static BusinessFragment newInstance(String param1, String param2) {
        BusinessFragment fragment = new BusinessFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments set through setArguments are kept when the system recreates the fragment,
        // unlike values passed to a constructor.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built without newInstance has no arguments, and both parameters stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_business, container, false);
        listView = (ListView)view.findViewById(R.id.listView);
        TextView seeMore=(TextView)view.findViewById(R.id.seeMore);
        seeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),SearchListActivity.class);
                // An empty categoryId asks the search screen for no particular category.
                intent.putExtra("categoryId", "");
                BusinessFragment.this.startActivity(intent);
            }
        });

        // The list starts on the placeholder rows, and page 1 of getGoodsData replaces this
        // adapter.
        BusinessFragmentAdapter businessFragmentAdapter=new BusinessFragmentAdapter(getActivity(),list);
        listView.setAdapter(businessFragmentAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change hides the soft keyboard while the input method is
                // active.
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0 ); //强制隐藏键盘
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        return view;
    }

    /**
     * Forwards the uri only when a listener is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    private String getTime(){
        // Formats the current time as month-day hour:minute with the Chinese locale.
        return  new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new java.util.Date());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    public void getGoodsData(){
        //  加载最新数据
        final HttpUtils http=new HttpUtils();
        com.lidroid.xutils.http.RequestParams params=new com.lidroid.xutils.http.RequestParams();
        params.addBodyParameter("keyword","");
        params.addBodyParameter("pageSize","10");
        params.addBodyParameter("pageNo",String.valueOf(pageNo));
        params.addBodyParameter("regionId", GlobalParameter.DEFAULT_CITY);
        params.addBodyParameter("sellerCategoryId", "1");
        // The same fixed coordinates, region and seller category "1" go with every page.
        params.addBodyParameter("longitude","125.353742");
        params.addBodyParameter("latitude","43.881901");
        http.send(HttpRequest.HttpMethod.POST, getString(R.string.basePath) + "/app/search/goods.json?s=", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ObjectMapper objectMapper = new ObjectMapper();
                try {
                    AjaxResponse ajaxResponse = objectMapper.readValue(responseInfo.result, AjaxResponse.class);
                    if (ajaxResponse.isOk()) {
                        Map<String,Object> map = ajaxResponse.getReturnData();
                        // sellerList, sellerCategoryList and regionList are all read from
                        // returnData; if one is absent, its loop throws and the catch shows the
                        // exception message.
                        List<Map> sellerList= (List<Map>)map.get("sellerList");
                        List<Seller> sellerList1=new ArrayList<>();
                        Gson gson = new Gson();
                        for(Map map1:sellerList){
                            // Each map is written back to JSON and parsed by Gson into the typed
                            // model.
                            Seller seller = gson.fromJson(gson.toJson(map1), Seller.class);
                            sellerList1.add(seller);
                        }
                        List<Map> categoryList= (List<Map>)map.get("sellerCategoryList");
                        List<SellerCategory> sellerCategories=new ArrayList<>();
                        for(Map category:categoryList){
                            SellerCategory sellerCategory=gson.fromJson(gson.toJson(category), SellerCategory.class);
                            sellerCategories.add(sellerCategory);
                        }

                        List<Map> regionMaps = (List<Map>) map.get("regionList");
                        List<Region> regionList = new ArrayList<>();
                        for (Map regionMap : regionMaps) {
                            Region region = gson.fromJson(gson.toJson(regionMap), Region.class);
                            regionList.add(region);
                        }

                        // Page 1 builds a new adapter over the new list and registers this
                        // fragment for item clicks. Later pages append in place and only notify,
                        // so they need storeListAdapter from an earlier page 1.
                        if (pageNo == 1) {
                            sellerData = sellerList1;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    storeListAdapter = new StoreListAdapter(getActivity(),sellerData);
                                    listView.setAdapter(storeListAdapter);
                                    listView.setOnItemClickListener(BusinessFragment.this);
                                }
                            });

                        } else {
                            sellerData.addAll(sellerList1);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    storeListAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                        if(sellerList1.size()==0){
                        }
                    }
                } catch (Exception e) {
                    // Any parse or cast failure is shown as a short toast carrying the exception
                    // message.
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "网络连接超时，请重试", Toast.LENGTH_LONG).show();
            }
        });
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows with id -1, which ListView reports for header and footer rows, are skipped.
        if (id != -1) {
            // The position is shifted down by one before indexing, so position 1 opens sellerData
            // index 0.
            Long sellerId = Long.valueOf(sellerData.get(position - 1).getId());
            Intent intent = new Intent(getActivity(), ShopDtsActivity.class);
            // The seller id is sent as a Long extra under "sellerId".
            intent.putExtra("sellerId", sellerId);
            startActivity(intent);
        }

    }


    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
