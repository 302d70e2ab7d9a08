/*
 * Shows a paged list of sellers the current member follows, inside a pull-to-refresh scroll view
 * whose content is a list view inflated on its own. Each load posts the member id, a page size of
 * five and the current page number to the server, and turns each returned map into a Seller. Page
 * 1 replaces the list and builds a new adapter; later pages append to it. Both updates are posted
 * through the handler. Resume and pull-down reset the page to 1, pull-up advances it first, and
 * tapping a row opens that seller's detail screen.
 */
package com.garvenor.swanapp.view.main.mine;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.adapter.SellerListAdapter;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.model.Seller;
import com.garvenor.swanapp.utils.ScorllListViewHeightCalculate;
import com.garvenor.swanapp.utils.StringUtil;
import com.garvenor.swanapp.view.LoadingProgressDialog;
import com.garvenor.swanapp.view.custom.XScrollView;
import com.garvenor.swanapp.view.main.shop.ShopDtsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own row-click listener and as the scroll view's refresh and load-more listener.
 */
public class ShopFragment extends Fragment implements AdapterView.OnItemClickListener, XScrollView.IXScrollViewListener{

    private View view;
    /**
     * Backs the adapter: replaced on page 1 and extended by later pages.
     */
    private List<Seller> sellers;
    /**
     * Rows parsed from the latest response; the posted runnables read this field when they run,
     * not when they are posted.
     */
    private ArrayList<Seller> sellers1;
    private ListView listView;
    private SellerListAdapter adapter;
    private Context context;
    private Seller seller;
    private LoadingProgressDialog dialog;
    /**
     * One-based page sent with each request: reset to 1 by onResume and onRefresh, incremented by
     * onLoadMore.
     */
    private int pageNo = 1;
    private XScrollView scrollView;
    private RelativeLayout noMoreComments;
    /**
     * Bound to the looper of the thread that constructs the fragment; list changes are posted
     * through it.
     */
    Handler handler = new Handler();

    public ShopFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_mywatch_shop, container, false);
        scrollView = (XScrollView)view.findViewById(R.id.scrollView);
        // The header's last-refresh label starts at the current time.
        scrollView.setRefreshTime(getTime());
        scrollView.setPullRefreshEnable(true);
        scrollView.setPullLoadEnable(true);
        scrollView.setIXScrollViewListener(this);
        // Empty until the first page arrives; no adapter is set before then.
        sellers = new ArrayList<Seller>();
        // Must come after scrollView is found, since initView hands its content to it.
        initView();
        // Created here so it exists before onResume's first loadData shows it.
        dialog = new LoadingProgressDialog(context);
        return view;
    }

    private String getTime(){
        // Two-digit month and day, then 24-hour hour and minute, for the refresh label.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    private void initView(){
        // Inflated with no parent; setView below makes it the scroll view's content.
        View contentView = LayoutInflater.from(ShopFragment.this.getActivity()).inflate(R.layout.fragment_mywatch_shop_scroll_layout, null);
        if(contentView!=null){
            listView = (ListView)contentView.findViewById(R.id.watch_shop_listview);
            noMoreComments = (RelativeLayout)contentView.findViewById(R.id.noMoreCommentsShop);
            noMoreComments.setVisibility(View.GONE);
        }
        scrollView.setView(contentView);
    }

    @Override
    public void onResume() {
        super.onResume();
        pageNo = 1;
        loadData();
    }

   /**
    * Shows the dialog, sends one page request and dismisses the dialog in the callbacks.
    */
   private void loadData(){
       dialog.show();
       RequestParams params = new RequestParams();
       params.addBodyParameter("memberId",Cookie.StoreMember.getId());
       // Kept equal to the short-page check below: fewer than five rows means there is no further
       // page.
       params.addBodyParameter("pageSize","5");
       params.addBodyParameter("pageNo",pageNo+"");
       HttpUtils httpUtils = new HttpUtils();
       // The random s parameter gives every request a distinct URL.
       httpUtils.send(HttpRequest.HttpMethod.POST,this.getString(R.string.basePath) + "/app/getFavoriteSellerList/getFavoriteSellerListPage.json?s="+ Math.random(),
               params,
               new RequestCallBack<String>() {
                   @Override
                   public void onSuccess(ResponseInfo<String> responseInfo) {
                       try {
                           //将后台发送过来的json数据转为ajaxResponse对象
                           AjaxResponse ajaxResponse = new ObjectMapper().readValue(responseInfo.result, AjaxResponse.class);
                           if(ajaxResponse.isOk()){
                               //获取后台传过来的ajaxResponse中的key值为favoriteSellerList的集合
                               ArrayList myCollectList = (ArrayList)(ajaxResponse.getReturnData().get("favoriteSellerList"));
                               sellers1 = new ArrayList<Seller>();
                               for( Object obj : myCollectList){
                                   //sellerMap此时是一个map对象
                                   Map sellerMap = (Map)obj;
                                   seller = new Seller();
                                   seller.setId(StringUtil.getToStringOrEmpty(sellerMap.get("id")));
                                   seller.setLevel(StringUtil.getToStringOrEmpty(sellerMap.get("starLevel")));
                                   seller.setPictureUrl(StringUtil.getToStringOrEmpty(sellerMap.get("pictureUrl")));
                                   seller.setSellerName(StringUtil.getToStringOrEmpty(sellerMap.get("sellerName")));
                                   seller.setRegionName(StringUtil.getToStringOrEmpty(sellerMap.get("regionName")));
                                   seller.setSellerCategoryName(StringUtil.getToStringOrEmpty(sellerMap.get("categoryName")));
                                   //将对象添加到集合中
                                   sellers1.add(seller);
                               }
                               // Page 1 rebuilds the adapter around the new list; other pages
                               // reuse the adapter from an earlier page-1 load.
                               if(pageNo == 1){
                                   handler.post(new Runnable() {
                                       @Override
                                       public void run() {
                                           // sellers keeps pointing at the old list until the main
                                           // thread runs this.
                                           sellers = sellers1;
                                           adapter = new SellerListAdapter(context,sellers);
                                           listView.setAdapter(adapter);
                                           // An empty first page shows the no-more view and turns
                                           // off pull-up loading; a first page with rows undoes both.
                                           noMoreComments.setVisibility(sellers.size() == 0 ? View.VISIBLE : View.GONE);
                                           scrollView.setPullLoadEnable(sellers.size() != 0);
                                           new ScorllListViewHeightCalculate().setListViewHeightBasedOnChildren(listView);
                                           // The click listener is set only once a first page has
                                           // arrived.
                                           listView.setOnItemClickListener(ShopFragment.this);
                                           // Returns to the top after the content is replaced.
                                           scrollView.smoothScrollTo(0, 0);
                                       }
                                   });
                               }else {
                                   handler.post(new Runnable() {
                                       @Override
                                       public void run() {
                                           // Needs adapter from an earlier page-1 load, since it
                                           // only notifies the existing one.
                                           sellers.addAll(sellers1);
                                           adapter.notifyDataSetChanged();
                                           new ScorllListViewHeightCalculate().setListViewHeightBasedOnChildren(listView);
                                       }
                                   });
                               }
                               // onLoad and the size check run right away, without waiting for the
                               // posted runnable.
                               onLoad();
                               // A short page, e.g. 3 rows against a page size of 5, is treated as
                               // the last and reported through loadComplete.
                               if (sellers1.size() < 5) {
                                   scrollView.loadComplete();
                               }
                               dialog.dismiss();
                           } else if (ajaxResponse.isError()) {
                               dialog.dismiss();
                               Toast.makeText(getActivity(), "数据错误", Toast.LENGTH_LONG).show();
                           }
                       } catch (Exception e) {
                           e.printStackTrace();
                           dialog.dismiss();
                           Log.e("tag", "ShopFragment.loadData onSuccess 数据错误" + e.getMessage());
                           Toast.makeText(getActivity(), "网络连接错误，请重试", Toast.LENGTH_LONG).show();
                       }
                   }

                   @Override
                   public void onFailure(HttpException e, String s) {
                       e.printStackTrace();
                       Log.e("tag", "ShopFragment.loadData onFailure 网络连接超时" + e.getMessage());
                       dialog.dismiss();
                       Toast.makeText(getActivity(), "网络连接超时，请重试", Toast.LENGTH_LONG).show();
                   }
               });
   }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes sellers directly; Long.valueOf throws NumberFormatException if the id
        // string is not a whole number.
        Long sellerId = Long.valueOf(sellers.get(position).getId());
        Intent intent = new Intent(getActivity(),ShopDtsActivity.class);
        intent.putExtra("sellerId",sellerId);
        startActivity(intent);
        // Sets a static field on MyWatchActivity to 1 after the detail screen is started.
        MyWatchActivity.Flag = 1;
    }

    @Override
    public void onRefresh() {
        // Pull-down behaves like a resume: page 1 again, adapter rebuilt.
        pageNo = 1;
        loadData();
    }

    /**
     * Ends both the refresh and load-more states and stamps the label with the current time.
     */
    private void onLoad(){
        scrollView.stopRefresh();
        scrollView.stopLoadMore();
        scrollView.setRefreshTime(getTime());
    }

    @Override
    public void onLoadMore() {
        // pageNo moves forward before the request is sent.
        pageNo++;
        loadData();
    }
}
