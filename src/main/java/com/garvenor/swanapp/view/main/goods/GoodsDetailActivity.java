/*
 * Shows one product's detail page, whose id comes from the "productId" intent extra. Each onResume
 * or pull-down refresh sets loadingFlag to 3, shows the shared loading dialog and starts three
 * requests in parallel: DataThread for the product and its sellers, CommentDataThread for the
 * first comment page, and getIsFavorite for the follow state. Each successful load counts
 * loadingFlag down, and the last one to finish closes the dialog and the refresh header through
 * onLoad. Failures close them at once. onClick then works from the sellerList and product fields
 * that DataThread fills: it opens login, the order form, the map, the shop list, the dialer or the
 * comment list, and the favorite icon sends add or delete requests that flip the favorite flag.
 */
package com.garvenor.swanapp.view.main.goods;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.adapter.GoodsCommentAdapter;
import com.garvenor.swanapp.adapter.GoodsImageAdapter;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.model.GoodsDetail;
import com.garvenor.swanapp.model.Product;
import com.garvenor.swanapp.model.Seller;
import com.garvenor.swanapp.service.SearchListService;
import com.garvenor.swanapp.utils.ImageLoader;
import com.garvenor.swanapp.utils.ScorllListViewHeightCalculate;
import com.garvenor.swanapp.utils.StringUtil;
import com.garvenor.swanapp.view.LoadingProgressDialog;
import com.garvenor.swanapp.view.LoginActivity;
import com.garvenor.swanapp.view.OrderSubmitActivity;
import com.garvenor.swanapp.view.custom.HackyViewPager;
import com.garvenor.swanapp.view.custom.RichText;
import com.garvenor.swanapp.view.custom.WheelView;
import com.garvenor.swanapp.view.custom.XScrollView;
import com.garvenor.swanapp.view.main.MapActivity;
import com.garvenor.swanapp.view.main.shop.ShopListActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Handles every tap target through one onClick switch on view ids, and gets pull-down refresh and
 * pull-up load callbacks from XScrollView through IXScrollViewListener.
 */
public class GoodsDetailActivity extends Activity implements View.OnClickListener, XScrollView.IXScrollViewListener {
    private HackyViewPager viewPager;
    private TextView price, averageScore, commentCount, address, productName, sellerCount, productTitle;
    private RichText groupPurcheseDetail, productDetail, buyInformation;
    private ListView commentListView;
    private ImageView goBack, favorableProduct;
    /**
     * After each detail load this holds the last seller of the parsed list; the page itself reads
     * sellerList.get(0).
     */
    private Seller seller;
    /**
     * Null until the first successful detail load, then replaced with a new list on every load.
     * Its first entry supplies the store name, address, star image, phone numbers and map
     * coordinates.
     */
    private List<Seller> sellerList;
    private ImageView starLevel;
    /**
     * Mirrors the server's follow state for this product. getIsFavorite, addFavorite and
     * deleteFavorite set it, and the favorite icon's tap reads it to choose between adding and
     * deleting.
     */
    private boolean favorite = false;

    /**
     * Comment page number sent by CommentDataThread. It starts at 1, onLoadMore increments it, and
     * both exit paths reset it. Only a response that arrives while it is 1 replaces the shown
     * comments.
     */
    private int pageNo = 1;

    private XScrollView scrollView;

    private Button buyBtn;

    private RelativeLayout moreInternetComments;
    private RelativeLayout getShopList;
    private RelativeLayout addressPosition;
    /**
     * Null until DataThread succeeds. Buying waits until it is set.
     */
    private Product product;
    private TextView storeText;

    private String productId;

    /**
     * Picture URLs of the last detail load, in server order, handed to the image pager.
     */
    private List<String> productPictureUrls;
    private String commentQuantity, averageScoreStr, sellerNum;

    /**
     * goodsDetailList is the list bound to the comment adapter. goodsDetailList2 receives each
     * parsed page first, and the posted Runnable copies it across.
     */
    private List<GoodsDetail> goodsDetailList;
    private List<GoodsDetail> goodsDetailList2 = new ArrayList<GoodsDetail>();
    private RelativeLayout noHaveComments;
    private GoodsCommentAdapter goodsCommentAdapter;
    /**
     * One dialog shared by all three loads and by the favorite actions. Whichever path finishes
     * last, or fails, dismisses it.
     */
    private LoadingProgressDialog dialog;

    private ImageLoader imageLoader;

    /**
     * Countdown of loads still outstanding. For example, it is set to 3, the detail load takes it
     * to 2, the first comment page to 1 and the favorite check to 0. That last step dismisses the
     * dialog and calls onLoad, in whatever order the three finish.
     */
    private int loadingFlag = 3;

    private ImageView phoneImage;
    /**
     * Number the dial dialog will use. It starts as the first option and follows the wheel's
     * selection.
     */
    private String phoneNum;

    /**
     * Created with the activity, so Runnables posted from the request callbacks run on its thread
     * and may touch views.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        Intent intent = getIntent();
        productId = intent.getStringExtra("productId");
        goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(this);
        favorableProduct = (ImageView) findViewById(R.id.favorableProduct);
        favorableProduct.setOnClickListener(this);
        imageLoader = new ImageLoader(GoodsDetailActivity.this);
        scrollView = (XScrollView) findViewById(R.id.scrollView);
        // Pull-down refresh is enabled and pull-up load is disabled below. The pause listener
        // stops image loading while the page scrolls or flings.
        scrollView.setRefreshTime(getTime());
        scrollView.setPullRefreshEnable(true);// 设置下拉刷新可用
        scrollView.setPullLoadEnable(false);// 设置上拉刷新不可用
        scrollView.setIXScrollViewListener(this);
        scrollView.setOnScrollListener(new PauseOnScrollListener(imageLoader.getImageLoader(), true, true));
        dialog = new LoadingProgressDialog(this);
        loadingFlag = 3;
        initView();
    }

    /**
     * Refresh time label, with month-day and a 24-hour hour:minute, taken from the current clock.
     */
    private String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }


    /**
     * Inflates the scrollable body as its own layout and hands it to XScrollView. For that reason
     * every body view is looked up on scrollLayout rather than on the activity.
     */
    private void initView() {
        /** 实例化ScrollView */
        View scrollLayout = LayoutInflater.from(this).inflate(
                R.layout.goods_detail_scroll_layout, null);
        if (scrollLayout != null) {
            viewPager = (HackyViewPager) scrollLayout.findViewById(R.id.viewPager);
            price = (TextView) scrollLayout.findViewById(R.id.price);
            averageScore = (TextView) scrollLayout.findViewById(R.id.favorable_rate);
            commentCount = (TextView) scrollLayout.findViewById(R.id.commentCount);
            address = (TextView) scrollLayout.findViewById(R.id.address);
            groupPurcheseDetail = (RichText) scrollLayout.findViewById(R.id.groupPurcheseDetail);
            productDetail = (RichText) scrollLayout.findViewById(R.id.productDetail);
            buyInformation = (RichText) scrollLayout.findViewById(R.id.buyInformation);
            productName = (TextView) scrollLayout.findViewById(R.id.productName);
            productTitle = (TextView) scrollLayout.findViewById(R.id.productTitle);
            storeText = (TextView) scrollLayout.findViewById(R.id.store_text);
            sellerCount = (TextView) scrollLayout.findViewById(R.id.sellerCount);
            starLevel = (ImageView) scrollLayout.findViewById(R.id.starLevel);
            commentListView = (ListView) scrollLayout.findViewById(R.id.commentList);
            moreInternetComments = (RelativeLayout) scrollLayout.findViewById(R.id.MoreInternetComments);
            moreInternetComments.setOnClickListener(this);
            noHaveComments = (RelativeLayout) scrollLayout.findViewById(R.id.noHaveComments);
            // Hidden until the first comment page comes back. The comment callback then shows it
            // only when that page is empty.
            noHaveComments.setVisibility(View.GONE);
            buyBtn = (Button) scrollLayout.findViewById(R.id.buy_btn);
            buyBtn.setOnClickListener(this);
            getShopList = (RelativeLayout) scrollLayout.findViewById(R.id.getShopList);
            getShopList.setOnClickListener(this);
            phoneImage = (ImageView) scrollLayout.findViewById(R.id.phone_image);
            phoneImage.setOnClickListener(this);
            addressPosition = (RelativeLayout) scrollLayout.findViewById(R.id.address_position);
            addressPosition.setOnClickListener(this);
        }

        // Gives the inflated body to XScrollView and then starts it scrolled to the top.
        scrollView.setView(scrollLayout);
        scrollView.setContentView((ViewGroup) scrollLayout);
        scrollView.fullScroll(View.FOCUS_UP);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Result code 102 goes back to the caller, the same as the hardware back key in
            // onKeyDown. pageNo returns to 1.
            case R.id.goBack:
                pageNo = 1;
                setResult(102);
                finish();
                break;
            // 添加或取消收藏
            case R.id.favorableProduct:
                // The current favorite value picks the request. addFavorite sends a user without a
                // member to login instead.
                if (favorite)
                    deleteFavorite();
                else
                    addFavorite();
                break;
            // Without a member, opens login. With a member but before the detail load has set
            // product, the tap does nothing.
            case R.id.buy_btn:
                Intent intent4 = new Intent();
                if (Cookie.StoreMember == null) {
                    intent4.setClass(GoodsDetailActivity.this, LoginActivity.class);
                    startActivity(intent4);
                } else if (product != null) { // the product has loaded
                    intent4.setClass(GoodsDetailActivity.this, OrderSubmitActivity.class);
                    intent4.putExtra("productId", productId);
                    // Name and price are taken from the texts DataThread put on screen, while the
                    // discount comes from the parsed Product.
                    intent4.putExtra("productName", StringUtil.getToStringOrEmpty(productName.getText()));
                    intent4.putExtra("productPrice", StringUtil.getToStringOrEmpty(price.getText()));
                    intent4.putExtra("discount", product.getDiscount());
                    startActivity(intent4);
                }
                break;
            case R.id.getShopList:
                Intent intent2 = new Intent();
                intent2.setClass(GoodsDetailActivity.this, ShopListActivity.class);
                // Sends the seller list as a Serializable extra. Before the first detail load this
                // is null.
                intent2.putExtra("sellerList", (Serializable) sellerList);
                startActivity(intent2);
                break;
            case R.id.phone_image:
                if (sellerList != null && sellerList.size() > 0) { // null until the product has loaded
                    // Each space-separated token of the first seller's telephone field becomes one
                    // wheel option. For example, "111 222" gives the options "111" and "222". Two
                    // spaces in a row produce an empty option between them.
                    String[] str = sellerList.get(0).getTelephone().toString().trim().split(" ");
                    List<String> list = new ArrayList<String>();
                    for (int i = 0; i < str.length; i++) {
                        list.add(str[i]);
                    }
                    LayoutInflater inflater = LayoutInflater.from(GoodsDetailActivity.this);
                    final View outerView = inflater.inflate(R.layout.dialog_phone_select, null);

                    WheelView phoneSelect = (WheelView) outerView.findViewById(R.id.phoneWheelView);
                    phoneSelect.setOffset(list.size());
                    phoneSelect.setItems(list);
                    phoneSelect.setSeletion(0);
                    // Preselects the first option, so confirming without turning the wheel dials
                    // that number.
                    phoneNum = list.get(0);
                    phoneSelect.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(int selectedIndex, String selectedItem) {
                            phoneNum = selectedItem;
                        }
                    });
                    new AlertDialog.Builder(GoodsDetailActivity.this)
                            .setTitle("选择联系方式")
                            .setView(outerView)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // ACTION_DIAL with a tel: URI opens the dialer with the number
                                    // filled in. The user still has to place the call.
                                    Uri uri = Uri.parse("tel:" + phoneNum);
                                    Intent it = new Intent(Intent.ACTION_DIAL, uri);
                                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(it);
                                }
                            }).show();
                }
                break;

            case R.id.address_position:
                if (sellerList == null || sellerList.size() == 0) { // null until the product has loaded
                    break;
                }
                Intent intent1 = new Intent(GoodsDetailActivity.this, MapActivity.class);
                // The first seller, whose address the page shows. Non-numeric coordinates make
                // parseDouble throw here.
                intent1.putExtra("latitude", Double.parseDouble(sellerList.get(0).getLatitude()));
                intent1.putExtra("longitude", Double.parseDouble(sellerList.get(0).getLongitude()));
                intent1.putExtra("sellerName", sellerList.get(0).getSellerName());
                startActivity(intent1);
                break;

            case R.id.MoreInternetComments:
                // Only the product id is passed. The comments screen loads its own data.
                Intent intentMoreComments = new Intent(GoodsDetailActivity.this, GoodsMoreInternetCommentsActivity.class);
                intentMoreComments.putExtra("productId", productId);
                startActivity(intentMoreComments);
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        loadingFlag = 3;
        dialog.show();
        new DataThread().start();
        new CommentDataThread().start();
        getIsFavorite();
    }

    // 手机后退事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            pageNo = 1;
            setResult(102);
            finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    // 添加收藏
    private void addFavorite() {
        // Following needs a member id, so a user without one is sent to login and no request is
        // sent.
        if (Cookie.StoreMember == null) {
            Intent intent = new Intent(GoodsDetailActivity.this, LoginActivity.class);
            startActivity(intent);

        } else {
            dialog.show();
            HttpUtils http = new HttpUtils();
            // POST with no body. The member and product ids go in the query string, and the
            // trailing Math.random() value gives every call a different URL.
            http.send(
                    HttpRequest.HttpMethod.POST,
                    getString(R.string.basePath) + "/app/getFavoriteSellerList/" +
                            "getFavoriteProduct?memberId=" + Cookie.StoreMember.getId() +
                            "&productId=" + productId + "&" + Math.random(),
                    null,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Gson gson = new Gson();
                            AjaxResponse ajaxResponse = gson.fromJson(responseInfo.result, AjaxResponse.class);
                            // Only an ok response changes the icon. Any other response leaves it
                            // as it was, shows the server's message and dismisses the dialog.
                            if (ajaxResponse.isOk()) {
                                favorite = true;
                                // The icon change is posted to handler.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        favorableProduct.setImageDrawable(getResources().getDrawable(R.drawable.favorite));
                                        Toast.makeText(GoodsDetailActivity.this, "已收藏，请在我的收藏中查看", Toast.LENGTH_SHORT).show();
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                dialog.dismiss();
                                Toast.makeText(GoodsDetailActivity.this, ajaxResponse.getReturnMsg(), Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            dialog.dismiss();
                            Toast.makeText(GoodsDetailActivity.this, "网络连接超时，请重试", Toast.LENGTH_SHORT).show();
                        }

                    }
            );
        }
    }

    // 取消收藏
    private void deleteFavorite() {
        // Reads Cookie.StoreMember.getId() directly. onClick reaches this method only while
        // favorite is true, and favorite becomes true only after a request made with a member.
        dialog.show();
        HttpUtils http = new HttpUtils();
        http.send(
                HttpRequest.HttpMethod.POST,
                getString(R.string.basePath) + "/app/getFavoriteSellerList/" +
                        "deleteFavorite?memberId=" + Cookie.StoreMember.getId() +
                        "&productId=" + productId + "&" + Math.random(),
                null,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Gson gson = new Gson();
                        AjaxResponse ajaxResponse = gson.fromJson(responseInfo.result, AjaxResponse.class);
                        if (ajaxResponse.isOk()) {
                            // The flag changes at once. The matching icon, dialog and toast
                            // updates run later through handler.
                            favorite = false;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    favorableProduct.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_favorite_off_normal));
                                    dialog.dismiss();
                                    Toast.makeText(GoodsDetailActivity.this, "已取消", Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            dialog.dismiss();
                            Toast.makeText(GoodsDetailActivity.this, ajaxResponse.getReturnMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Toast.makeText(GoodsDetailActivity.this, "网络连接超时，请重试", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                }
        );
    }

    // 查询此商品是否为收藏商品
    private void getIsFavorite() {
        if (Cookie.StoreMember != null) {
            HttpUtils http = new HttpUtils();
            http.send(
                    HttpRequest.HttpMethod.POST,
                    getString(R.string.basePath) + "/app/getFavoriteSellerList/" +
                            "checkIsFavorite?memberId=" + Cookie.StoreMember.getId() +
                            "&productId=" + productId + "&" + Math.random(),
                    null,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Gson gson = new Gson();
                            AjaxResponse ajaxResponse = gson.fromJson(responseInfo.result, AjaxResponse.class);
                            if (ajaxResponse.isOk()) {
                                // The "favorite" entry of returnData is turned into text and
                                // parsed. Only "true", in any letter case, gives true, and any
                                // other value gives false.
                                favorite = Boolean.parseBoolean(ajaxResponse.getReturnData().get("favorite").toString());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        favorableProduct.setImageDrawable(getResources().getDrawable(favorite ? R.drawable.favorite : R.drawable.ic_action_favorite_off_normal));
                                    }
                                });
                            }
                            // A non-ok response still counts down, so the other loads can close
                            // the dialog. It leaves favorite and the icon as they were.
                            loadingFlag--;
                            if (loadingFlag <= 0) {
                                dialog.dismiss();
                                onLoad();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            dialog.dismiss();
                            onLoad();
                            Toast.makeText(GoodsDetailActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
                        }
                    }
            );
        } else {
            favorite = false; // no member, nothing followed: a tap on the icon asks to log in
            favorableProduct.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_favorite_off_normal));
            // No request is made without a member, so this load counts itself done right away.
            loadingFlag--;
            if (loadingFlag <= 0) {
                dialog.dismiss();
                onLoad();
            }
        }
    }

    @Override
    public void onRefresh() {
        scrollView.setRefreshTime(getTime());
        loadingFlag = 3;
        dialog.show();
        new DataThread().start();
        new CommentDataThread().start();
        getIsFavorite();
    }

    @Override
    public void onLoadMore() {
        pageNo++;
        dialog.show();
        new CommentDataThread().start();
    }

    /**
     * Ends both pull animations of XScrollView and updates its time label. Every path that
     * finishes loading, whether it succeeds or fails, calls it.
     */
    private void onLoad() {
        scrollView.stopRefresh();
        scrollView.stopLoadMore();
        scrollView.setRefreshTime(getTime());
    }

    /**
     * The thread only makes the send call. HttpUtils runs the request itself, and the results
     * arrive through the callback below.
     */
    class CommentDataThread extends Thread {
        @Override
        public void run() {
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("productId", productId);
            // Asks for two comments per page, so at most two are shown here.
            params.addBodyParameter("pageSize", "2");
            params.addBodyParameter("pageNo", pageNo + "");

            http.send(HttpRequest.HttpMethod.POST,
                    getString(R.string.basePath) + "/app/getGoodsDetail/getComment.json?s=" + Math.random(),
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                ObjectMapper objectMapper = new ObjectMapper();
                                // Jackson reads the outer AjaxResponse. Gson then turns
                                // returnData's "goodsCommentList" back into JSON and parses it
                                // with a TypeToken into typed GoodsDetail objects.
                                AjaxResponse ajaxResponse = objectMapper.readValue(responseInfo.result, AjaxResponse.class);
                                if (ajaxResponse.isOk()) {
                                    Gson gson = new Gson();
                                    goodsDetailList2 = gson.fromJson(gson.toJson(
                                            ajaxResponse.getReturnData().get("goodsCommentList")),
                                            new TypeToken<List<GoodsDetail>>() {
                                            }.getType()
                                    );
                                    // Only page 1 is bound. It replaces the adapter outright
                                    // rather than appending, so a refresh never shows duplicates
                                    // of earlier comments.
                                    if (pageNo == 1) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                goodsDetailList = goodsDetailList2;
                                                goodsCommentAdapter = new GoodsCommentAdapter(GoodsDetailActivity.this, goodsDetailList, true);
                                                commentListView.setAdapter(goodsCommentAdapter);
                                                // Called after setAdapter so it works from the rows
                                                // of the new adapter.
                                                new ScorllListViewHeightCalculate().setListViewHeightBasedOnChildren(commentListView);
                                                commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                                    @Override
                                                    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                                                    }

                                                    @Override
                                                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                                        // Any scroll the inner list reports snaps it back to
                                                        // its first row, so the list itself stays put and
                                                        // only the outer page scrolls.
                                                        commentListView.setSelection(0);
                                                    }
                                                });
                                                // A fresh page sends the outer scroll view back to
                                                // the top.
                                                scrollView.smoothScrollTo(0, 0);
                                                // An empty first page shows the no-comments panel
                                                // and keeps pull-up off; a page with comments hides it.
                                                noHaveComments.setVisibility(goodsDetailList.size() == 0 ? View.VISIBLE : View.GONE);
                                                if (goodsDetailList.size() == 0) {
                                                    scrollView.setPullLoadEnable(false);
                                                }
                                                // The comment load's share of the countdown happens
                                                // inside the posted Runnable, after the list is
                                                // bound.
                                                loadingFlag--;
                                                if (loadingFlag <= 0) {
                                                    dialog.dismiss();
                                                    onLoad();
                                                }
                                            }
                                        });
                                    }

                                } else if (ajaxResponse.isError()) {
                                    dialog.dismiss();
                                    onLoad();
                                    Toast.makeText(GoodsDetailActivity.this, "加载数据错误", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                dialog.dismiss();
                                onLoad();
                                Log.e("tag", "GoodsDetailActivity.CommentDataThread onSuccess 数据错误" + e.getMessage());
                                Toast.makeText(GoodsDetailActivity.this, "网络连接错误，请重试", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            e.printStackTrace();
                            Log.e("tag", "GoodsDetailActivity.CommentDataThread onFailure 网络连接超时" + e.getMessage());
                            dialog.dismiss();
                            onLoad();
                            Toast.makeText(GoodsDetailActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
                        }
                    }
            );
        }
    }


    class DataThread extends Thread {
        @Override
        public void run() {
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("productId", productId);
            // The instance is created and dropped at once. Nothing in this method uses it.
            new SearchListService();

            http.send(HttpRequest.HttpMethod.POST,
                    getString(R.string.basePath) + "/app/getGoodsDetail.json?s=" + Math.random(),
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                ObjectMapper objectMapper = new ObjectMapper();
                                AjaxResponse ajaxResponse = objectMapper.readValue(responseInfo.result, AjaxResponse.class);
                                if (ajaxResponse.isOk()) {
                                    Gson gson = new Gson();
                                    // Each seller arrives as a Map, and Gson turns it into JSON
                                    // and back into a Seller. A response without "sellerList"
                                    // makes list null, and the for-each then throws into the catch
                                    // below.
                                    List<Map> list = (List<Map>) ajaxResponse.getReturnData().get("sellerList");
                                    // Rebuilt on every load. After the loop, seller holds the last
                                    // seller.
                                    sellerList = new ArrayList<Seller>();
                                    for (Map m : list) {
                                        seller = gson.fromJson(gson.toJson(m), Seller.class);
                                        sellerList.add(seller);
                                    }

                                    // product is set before any view is filled. A Buy tap works
                                    // once this line has run, even if a later step throws.
                                    product = gson.fromJson(gson.toJson(ajaxResponse.getReturnData().get("product")), Product.class);
                                    commentQuantity = StringUtil.getToStringOrEmpty(ajaxResponse.getReturnData().get("commentQuantity"));
                                    averageScoreStr = StringUtil.getToStringOrEmpty(ajaxResponse.getReturnData().get("averageScore"));
                                    List<Map> products = (List<Map>) ajaxResponse.getReturnData().get("productPicture");
                                    productPictureUrls = new ArrayList<String>();
                                    // Inside this loop, product is each picture's Map, which hides
                                    // the field. After the loop, product again means the parsed
                                    // Product.
                                    for (Map product : products) {
                                        productPictureUrls.add(product.get("pictureUrl").toString());
                                    }
                                    // The pager gets a new adapter on every load, so the pictures
                                    // always match the latest response.
                                    viewPager.setAdapter(new GoodsImageAdapter(productPictureUrls));
                                    sellerNum = StringUtil.getToStringOrEmpty(ajaxResponse.getReturnData().get("sellerNum"));
                                    price.setText(StringUtil.getToStringOrEmpty(product.getProductPrice()));
                                    commentCount.setText("共" + commentQuantity);
                                    productName.setText(StringUtil.getToStringOrEmpty(product.getProductName()));
                                    productTitle.setText(StringUtil.getToStringOrEmpty(product.getProductTitle()));
                                    sellerCount.setText(StringUtil.getToStringOrEmpty(sellerNum));
                                    // The star image follows the first seller's level: "0" to "5"
                                    // pick star0 to star5, and any other text falls back to star0.
                                    // A null level makes the String switch throw
                                    // NullPointerException, which the catch below handles, and the
                                    // views after it stay as they were.
                                    if (sellerList.size() > 0) {
                                        storeText.setText(StringUtil.getToStringOrEmpty(sellerList.get(0).getSellerName()));
                                        address.setText(StringUtil.getToStringOrEmpty(sellerList.get(0).getDetailAddress()));
                                        switch (sellerList.get(0).getLevel()) {
                                            case "0":
                                                starLevel.setImageResource(R.drawable.star0);
                                                break;
                                            case "1":
                                                starLevel.setImageResource(R.drawable.star1);
                                                break;
                                            case "2":
                                                starLevel.setImageResource(R.drawable.star2);
                                                break;
                                            case "3":
                                                starLevel.setImageResource(R.drawable.star3);
                                                break;
                                            case "4":
                                                starLevel.setImageResource(R.drawable.star4);
                                                break;
                                            case "5":
                                                starLevel.setImageResource(R.drawable.star5);
                                                break;
                                            default:
                                                starLevel.setImageResource(R.drawable.star0);
                                                break;
                                        }
                                    } else {
                                        // With no sellers, the store name, address and stars keep
                                        // their old values, and the rest of the page still loads.
                                        Toast.makeText(GoodsDetailActivity.this, "商户信息错误！", Toast.LENGTH_LONG).show();
                                    }
                                    // An empty score shows a no-ratings label. Otherwise it is
                                    // shown with one decimal: for example, "3.66" becomes "3.7". A
                                    // value that is not a number throws NumberFormatException into
                                    // the catch.
                                    if ("".equals(averageScoreStr)) {
                                        averageScore.setText("暂无评价");
                                    } else {
                                        averageScore.setText(String.format("%.1f", Double.parseDouble(averageScoreStr)));
                                    }
                                    // The group purchase HTML is reduced to plain text with
                                    // Html.fromHtml(...).toString() before display. The
                                    // description and purchase notes below are passed to
                                    // setRichText unchanged.
                                    groupPurcheseDetail.setRichText(Html.fromHtml(product.getGroupPurchaseDetails()).toString());
                                    groupPurcheseDetail.setMovementMethod(LinkMovementMethod.getInstance());
                                    //商品详情
                                    productDetail.setRichText(product.getDescription());
                                    buyInformation.setRichText(product.getPurchaseNotes());
                                    // Counts the detail load as done. It is reached only when
                                    // every step above succeeded, so a failed step never counts
                                    // down.
                                    loadingFlag--;
                                    if (loadingFlag <= 0) {
                                        dialog.dismiss();
                                        onLoad();
                                    }
                                } else if (ajaxResponse.isError()) {
                                    Toast.makeText(GoodsDetailActivity.this, "加载数据错误", Toast.LENGTH_LONG).show();
                                    dialog.dismiss();
                                    onLoad();
                                }
                            } catch (Exception e) {
                                dialog.dismiss();
                                onLoad();
                                Log.e("tag", "GoodsDetailActivity.DataThread onSuccess 数据错误" + e.getMessage());
                                Toast.makeText(GoodsDetailActivity.this, "网络连接错误，请重试", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            e.printStackTrace();
                            Log.e("error", s);
                            dialog.dismiss();
                            onLoad();
                            Log.e("tag", "GoodsDetailActivity.DataThread onFailure 网络连接超时" + e.getMessage());
                            Toast.makeText(GoodsDetailActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
                        }
                    }
            );
        }
    }

}
