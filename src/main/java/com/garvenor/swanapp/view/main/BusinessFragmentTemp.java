/*
 * Fragment that lists sellers in an XListView from a store search. onCreateView starts
 * getStoreData, then finds the list and turns off pull refresh, pull load and auto load. It then
 * attaches a StoreListAdapter over the still empty sellerData. When the reply arrives, page 1
 * replaces that adapter and later pages append to the current list. Both the "see more" link and
 * item clicks set MainActivity.RETURN_INDEX to BUSINESS before starting another activity.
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
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.adapter.StoreListAdapter;
import com.garvenor.swanapp.constant.GlobalParameter;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.Product;
import com.garvenor.swanapp.model.Region;
import com.garvenor.swanapp.model.Seller;
import com.garvenor.swanapp.model.SellerCategory;
import com.garvenor.swanapp.view.SearchListActivity;
import com.garvenor.swanapp.view.custom.XListView;
import com.garvenor.swanapp.view.main.shop.ShopDtsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BusinessFragmentTemp#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BusinessFragmentTemp extends Fragment implements AdapterView.OnItemClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Keys under which newInstance stores its two arguments and onCreate reads them back.
     */
    private static final String ARG_PARAM2 = "param2";
    private View view;
    /**
     * Only the three enable flags and loadComplete of XListView are used here.
     */
    private XListView listView;
    private StoreListAdapter storeListAdapter;
    private Handler handler=new Handler();
    /**
     * Nothing in this class changes pageNo, so getStoreData asks for page 1 unless another object
     * sets it first.
     */
    public  int pageNo=1;
    private List<Product> data=new ArrayList<Product>();
    /**
     * Empty until the first reply; page 1 replaces it with a new list and later pages append to
     * it.
     */
    private List<Seller> sellerData=new ArrayList<Seller>();
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public BusinessFragmentTemp() {
        // Required empty public constructor

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BusinessFragmentTemp.
     */
    public static BusinessFragmentTemp newInstance(String param1, String param2) {
        BusinessFragmentTemp fragment = new BusinessFragmentTemp();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_business_temp, container, false);
        // The request goes out before listView is assigned. Its callback uses listView, so it
        // relies on the reply arriving after onCreateView has finished.
        getStoreData();
        listView = (XListView)view.findViewById(R.id.listView);
        // All three loading modes are off, so this list only ever shows what getStoreData
        // delivers.
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        listView.setPullRefreshEnable(false);
        //查询条件跳转  点击参数传递到搜索页面
        TextView seeMore=(TextView)view.findViewById(R.id.seeMore);
        seeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),SearchListActivity.class);
                intent.putExtra("categoryId", "");
                // "seller_search" tells the search screen that this is a seller query.
                intent.putExtra("seller_search","商家查询");
                // Records BUSINESS in MainActivity's static RETURN_INDEX before the search screen
                // opens.
                MainActivity.RETURN_INDEX=MainActivity.BUSINESS;
                BusinessFragmentTemp.this.startActivity(intent);
            }
        });
        listView.setOnItemClickListener(BusinessFragmentTemp.this);
        // Until the reply arrives, this adapter over the empty sellerData is shown.
        StoreListAdapter businessFragmentAdapter=new StoreListAdapter(getActivity(),sellerData);
        listView.setAdapter(businessFragmentAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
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

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    private String getTime(){
        return  new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new java.util.Date());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    /**
     * 加载商家数据
     */
    private void getStoreData(){
        // Same paging fields as the goods search, but with an empty category and other fixed
        // coordinates.
        RequestParams params=new RequestParams();
        params.addBodyParameter("keyword","");
        params.addBodyParameter("pageSize","10");
        params.addBodyParameter("pageNo",String.valueOf(pageNo));
        params.addBodyParameter("regionId", GlobalParameter.DEFAULT_CITY);
        params.addBodyParameter("sellerCategoryId", "");
        params.addBodyParameter("longitude", "125.356616");
        params.addBodyParameter("latitude", "43.89188");
        final HttpUtils http=new HttpUtils();
        // The random number in s makes each request URL differ.
        http.send(HttpRequest.HttpMethod.POST,getString(R.string.basePath)+"/app/search/storeSearch.json?s="+Math.random(),params,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ObjectMapper objectMapper = new ObjectMapper();
                try {
                    AjaxResponse ajaxResponse = objectMapper.readValue(responseInfo.result, AjaxResponse.class);
                    if (ajaxResponse.isOk()) {
                        Map<String,Object> map=ajaxResponse.getReturnData();
                        // If sellerList, sellerCategoryList or regionList is absent, its loop
                        // throws, and the empty catch leaves the list as it was.
                        List<Map> sellerList= (List<Map>)map.get("sellerList");
                        List<Seller> sellerList1=new ArrayList<>();
                        Gson gson = new Gson();
                        for(Map map1:sellerList){
                            Seller seller = gson.fromJson(gson.toJson(map1), Seller.class);
                            sellerList1.add(seller);
                        }
                        List<Map> categoryList= (List<Map>)map.get("sellerCategoryList");
                        List<SellerCategory> sellerCategories=new ArrayList<>();
                        for(Map category:categoryList){
                            SellerCategory sellerCategory=gson.fromJson(gson.toJson(category), SellerCategory.class);
                            sellerCategories.add(sellerCategory);
                        }

                        List<Map> regionMaps= (List<Map>)map.get("regionList");
                        List<Region> regionList=new ArrayList<>();
                        for(Map regionMap:regionMaps){
                            Region region= gson.fromJson(gson.toJson(regionMap), Region.class);
                            regionList.add(region);
                        }
                        // Page 1 swaps in a new adapter over the fresh list. Later pages append
                        // and notify storeListAdapter, which an earlier page 1 must have set.
                        if (pageNo == 1) {
                            sellerData = sellerList1;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    storeListAdapter = new StoreListAdapter(getActivity(),sellerData);
                                    listView.setAdapter(storeListAdapter);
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
                        // An empty page tells the XListView that loading is complete.
                        if(sellerList1.size()==0){
                            listView.loadComplete();
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure only prints the stack trace; the list keeps its rows.
                e.printStackTrace();
            }
        });
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (id != -1) {
            // Set before leaving, as the "see more" link also does.
            MainActivity.RETURN_INDEX=MainActivity.BUSINESS;
            // The position is shifted down by one, so position 1 opens sellerData index 0.
            Long sellerId=Long.valueOf(sellerData.get(position-1).getId());
            Intent intent=new Intent(getActivity(), ShopDtsActivity.class);
            intent.putExtra("sellerId", sellerId);
            startActivity(intent);
        }
    }


    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
