/*
 * Shows one seller's detail page. It reads a seller id from the launching intent, and on each
 * resume shows a loading dialog and starts two requests: one for the seller header, products and
 * images, and one for the newest comments. Both success paths post their UI work to the
 * main-thread handler and count dialogFlag down, so the dialog waits for both loads before
 * closing. The header, contact rows, product list and comment list live in a layout inflated
 * separately and handed to the XScrollView. One click handler routes taps to the map, dialer,
 * login, comment writing, favorite toggling and the more-products and more-comments screens, and
 * the address row needs the seller field that the seller load fills.
 */
package com.garvenor.swanapp.view.main.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.adapter.ShopCommentListAdapter;
import com.garvenor.swanapp.adapter.ShopGroupShopperListAdapter;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.model.Product;
import com.garvenor.swanapp.model.Seller;
import com.garvenor.swanapp.model.SellerCommentApp;
import com.garvenor.swanapp.model.SellerImage;
import com.garvenor.swanapp.utils.ImageLoader;
import com.garvenor.swanapp.utils.ScorllListViewHeightCalculate;
import com.garvenor.swanapp.utils.StringUtil;
import com.garvenor.swanapp.view.LoadingProgressDialog;
import com.garvenor.swanapp.view.LoginActivity;
import com.garvenor.swanapp.view.custom.WheelView;
import com.garvenor.swanapp.view.custom.XScrollView;
import com.garvenor.swanapp.view.main.MapActivity;
import com.garvenor.swanapp.view.main.goods.GoodsDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShopDtsActivity extends Activity implements View.OnClickListener, XScrollView.IXScrollViewListener {

    /**
     * Sellers parsed from the last seller load; only the first entry feeds the header and the
     * seller field. It is cleared when the user leaves through key code 4 or the back row.
     */
    private List<Seller> sellerDtsList = new ArrayList<Seller>();
    /**
     * Comments from the first-page comment load; the parsed list object itself is adopted here,
     * not copied.
     */
    private List<SellerCommentApp> commentsList = new ArrayList<SellerCommentApp>();
    /**
     * Parse target of each comment reply before it is assigned to commentsList.
     */
    private List<SellerCommentApp> commentList2 = new ArrayList<SellerCommentApp>();
    /**
     * All products from the last seller load, in reply order. Item clicks index into this list,
     * which works because showProduct is always set to a prefix of it.
     */
    private List<Product> productList = new ArrayList<>();
    /**
     * Products the adapter shows: a copy of the first two when there are more than two, otherwise
     * the same list object as productList. The more button expands it to all products.
     */
    private List<Product> showProduct = new ArrayList<>();
    /**
     * Comments the comment adapter shows, at most the first two of commentsList.
     */
    private List<SellerCommentApp> showCommentList = new ArrayList<>();
    /**
     * Images parsed from the last seller load; only the first one is loaded into pic.
     */
    private List<SellerImage> imageList = new ArrayList<SellerImage>();
    private ShopGroupShopperListAdapter groupShopperListAdapter;
    private ShopCommentListAdapter commentListAdapter;
    /**
     * Page number sent with the seller request and tested by both load callbacks; nothing in this
     * class assigns it again, so each load takes the first-page branches that rebuild the
     * adapters.
     */
    private int pageNo = 1;
    /**
     * Page size sent with the seller request; the comment request sends its own fixed size of 2.
     */
    private int pageSize = 15;
    private ImageView pic;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * where views may be touched.
     */
    private Handler handler = new Handler();
    private LoadingProgressDialog dialog;
    /**
     * Loads still to finish before the dialog closes: one for the seller, one for comments. Each
     * first-page success decrements it and dismisses at zero or below, while error paths dismiss
     * directly.
     */
    private int dialogFlag = 2;

    private XScrollView scrollView;

    private TextView sellerName;
    private TextView description;
    private TextView sellerCategoryName;
    private TextView regionName;
    private LinearLayout shopBack;
    private ImageView comments;
    private ImageView starLevel;
    private ImageView Shop_details_off;

    private RelativeLayout phone;
    private RelativeLayout address;
    private TextView detailAddress;
    private TextView phoneNumber;
    private ListView groupShopperList;

    private LinearLayout groupShopping;
    private Button moreGroup;
    private RelativeLayout moreShopper;
    private RelativeLayout comment;
    private RelativeLayout moreComment;
    private ListView commentListView;
    private RelativeLayout noHaveComments;

    /**
     * First seller of the last successful load; null until then, which the address case checks
     * before reading coordinates.
     */
    private Seller seller;
    /**
     * Number the dial button uses; it starts as the first split number and then follows the
     * wheel's selection.
     */
    private String phoneNum;

    private Button noGroup;

    /**
     * Seller id from the launching intent; sent with every request and passed on to each screen
     * opened from here.
     */
    private Long sellerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_dts);
        // Bundle.getLong yields 0 when the key is absent; an intent with no extras makes getExtras
        // return null and this call throw.
        sellerId = getIntent().getExtras().getLong("sellerId");
        scrollView = (XScrollView) this.findViewById(R.id.scrollView);
        sellerName = (TextView) this.findViewById(R.id.sellerName);
        description = (TextView) this.findViewById(R.id.description);
        sellerCategoryName = (TextView) this.findViewById(R.id.sellerCategoryName);
        regionName = (TextView) this.findViewById(R.id.regionName);
        scrollView.setPullRefreshEnable(false);
        scrollView.setPullLoadEnable(false);
        scrollView.setIXScrollViewListener(this);
        shopBack = (LinearLayout) this.findViewById(R.id.shopBack);
        comments = (ImageView) this.findViewById(R.id.comments);
        starLevel = (ImageView) this.findViewById(R.id.starLevel);
        Shop_details_off = (ImageView) this.findViewById(R.id.Shop_details_off);
        pic = (ImageView) this.findViewById(R.id.pic);
        dialog = new LoadingProgressDialog(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        dialog.show();
        getData();
        // Comments load in parallel with getData and the two finish in no fixed order, which is
        // why dialogFlag counts both.
        new CommentDataThread().start();
    }

    /**
     * Inflates the body layout with no parent and looks up its views before handing it to the
     * scroll view. Lists and buttons start hidden until the loads decide what to show.
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.shop_dts_layout, null);
        if (view != null) {
            phone = (RelativeLayout) view.findViewById(R.id.phone);
            address = (RelativeLayout) view.findViewById(R.id.address);
            detailAddress = (TextView) view.findViewById(R.id.detailAddress);
            phoneNumber = (TextView) view.findViewById(R.id.telephone);
            groupShopperList = (ListView) view.findViewById(R.id.groupShopperList);
            groupShopping = (LinearLayout) view.findViewById(R.id.groupShopping);
            moreShopper = (RelativeLayout) view.findViewById(R.id.moreShopper);
            comment = (RelativeLayout) view.findViewById(R.id.comment);
            moreComment = (RelativeLayout) view.findViewById(R.id.MoreComment);
            commentListView = (ListView) view.findViewById(R.id.commentList);
            noHaveComments = (RelativeLayout) view.findViewById(R.id.noHaveComments);
            // Hidden until the comment load reports an empty list.
            noHaveComments.setVisibility(View.GONE);

            shopBack.setOnClickListener(this);
            phone.setOnClickListener(this);
            address.setOnClickListener(this);
            comments.setOnClickListener(this);

            comment.setOnClickListener(this);
            moreComment.setOnClickListener(this);

            Shop_details_off.setOnClickListener(this);
            moreShopper.setOnClickListener(this);

            moreGroup = (Button) view.findViewById(R.id.moreGroup);
            moreGroup.setOnClickListener(this);
            noGroup = (Button) view.findViewById(R.id.noGroup);
            noGroup.setOnClickListener(this);
            // Both product buttons and the product list stay hidden until getData knows whether
            // products exist.
            moreGroup.setVisibility(View.GONE);
            noGroup.setVisibility(View.GONE);
            groupShopperList.setVisibility(View.GONE);
        }
        // Runs even when inflate returned null; the scroll view then receives null and the body
        // fields stay unset.
        scrollView.setView(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == 4) {
            sellerDtsList.clear();
            setResult(102);
            this.finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shopBack:
                sellerDtsList.clear();
                this.finish();
                break;
            case R.id.address:
                // Opens the map only once getData has loaded a seller that has both coordinates.
                if (seller == null || StringUtil.isNullOrEmpty(seller.getLongitude()) || StringUtil.isNullOrEmpty(seller.getLatitude())) {
                    break;
                }
                Intent intentMap = new Intent(this, MapActivity.class);
                // Coordinates arrive as strings, and Double.parseDouble throws on text that is not
                // a number; this case does not catch that.
                intentMap.putExtra("longitude", Double.parseDouble(seller.getLongitude()));
                intentMap.putExtra("latitude", Double.parseDouble(seller.getLatitude()));
                intentMap.putExtra("sellerName", seller.getSellerName());
                startActivity(intentMap);
                break;
            case R.id.phone:
                // The telephone text may hold several numbers separated by spaces. For example,
                // "12 34" gives the list ["12", "34"], a wheel offset of 2 and "12" preselected.
                // Empty text gives a one-item list holding an empty string.
                String num = phoneNumber.getText().toString().trim();
                String[] str = num.split(" ");
                ArrayList<String> list = new ArrayList<String>();
                for (int i = 0; i < str.length; i++) {
                    list.add(str[i]);
                }
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.dialog_phone_select, null);
                WheelView phoneSelect = (WheelView) view.findViewById(R.id.phoneWheelView);
                // The offset is set to the number of items, so it grows with the count of numbers.
                phoneSelect.setOffset(list.size());
                phoneSelect.setItems(list);
                phoneSelect.setSeletion(0);
                // Preset to the first item because the wheel listener reports changes only;
                // confirming without scrolling dials this number.
                phoneNum = list.get(0);
                phoneSelect.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        phoneNum = item;
                    }
                });

                new AlertDialog.Builder(this)
                        .setTitle("选择联系方式")
                        .setView(view)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ACTION_DIAL opens the dialer with the number filled in rather
                                // than placing the call.
                                Uri uri = Uri.parse("tel:" + phoneNum);
                                Intent it = new Intent(Intent.ACTION_DIAL, uri);
                                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(it);
                            }
                        })
                        .show();
                break;
            case R.id.comments://写评论
                // Without a logged-in member the user is sent to login and this screen finishes;
                // nothing here reopens it.
                if (Cookie.StoreMember == null){
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    Intent intentWriteComments = new Intent(this, ShopWriteCommentsActivity.class);
                    intentWriteComments.putExtra("sellerId", sellerId);
                    startActivity(intentWriteComments);
                }
                break;
            case R.id.Shop_details_off://收藏或取消
                // The dialog is shown before the login check, so the no-member branch has to
                // dismiss it again at once.
                dialog.show();
                HttpUtils http = new HttpUtils();
                RequestParams params = new RequestParams();
                params.addBodyParameter("sellerId", sellerId.toString());
                if (Cookie.StoreMember == null) {
                    dialog.dismiss();
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    params.addBodyParameter("memberId", Cookie.StoreMember.getId());
                    // One endpoint toggles the favorite, and the reply status tells which way it
                    // went: ok means now favorited, warning means removed, and anything else shows
                    // the server's message and leaves the icon as it was.
                    http.send(HttpRequest.HttpMethod.POST, getString(R.string.basePath) + "/app/getFavoriteSellerList", params, new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> info) {
                            try {
                                ObjectMapper mapper = new ObjectMapper();
                                String json = info.result;
                                AjaxResponse ajaxResponse = mapper.readValue(json, AjaxResponse.class);
                                if (ajaxResponse.isOk()) {
                                    // Only the icon changes here; seller's favorite flag is not
                                    // updated until the next getData.
                                    Shop_details_off.setImageDrawable(getResources().getDrawable(R.drawable.favorite));
                                    Toast.makeText(ShopDtsActivity.this, "已收藏，请在我的收藏中查看", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                } else if (ajaxResponse.isWarning()) {
                                    Shop_details_off.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_favorite_off_normal));
                                    Toast.makeText(ShopDtsActivity.this, "已取消", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(ShopDtsActivity.this, ajaxResponse.getReturnMsg(), Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                                // A reply that fails to parse lands here and shows the same
                                // network-error toast as a lost connection.
                                e.printStackTrace();
                                Toast.makeText(ShopDtsActivity.this, "网络连接错误，请重试", Toast.LENGTH_LONG).show();
                                Log.e("tag", "ShopDtsActivity.Shop_details_off.onClick onSuccess 数据错误" + e.getMessage());
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            e.printStackTrace();
                            Log.e("tag", "ShopDtsActivity.Shop_details_off.onClick onSuccess 数据错误" + e.getMessage());
                            Toast.makeText(ShopDtsActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }
                    });
                }
                break;
            case R.id.moreShopper:
                // Opens the fuller seller screen for the same seller id.
                Intent moreDtsIntent = new Intent(this, MoreShopDtsActivity.class);
                moreDtsIntent.putExtra("sellerId", sellerId);
                startActivity(moreDtsIntent);
                break;
            case R.id.moreGroup:
                // Acts only when showProduct is the two-item prefix copy. With two or fewer
                // products, showProduct is productList itself, the sizes match and the tap does
                // nothing.
                if (showProduct.size() != productList.size()) {
                    showProduct.clear();
                    // A copy rather than an alias, so the productList.clear() at the start of the
                    // next getData does not empty the shown rows before the adapter is rebuilt.
                    showProduct.addAll(new ArrayList<Product>(productList));
                    groupShopperListAdapter.notifyDataSetChanged();
                    // The list sits inside a scroll view, so its height is recomputed from its
                    // rows after each data change.
                    new ScorllListViewHeightCalculate().setListViewHeightBasedOnChildren(groupShopperList);
                    if (showProduct.size() == productList.size()) {
                        moreGroup.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.comment:
                // The comment header and the more-comments row open the same screen with the same
                // extra.
                Intent intent = new Intent(this, MoreInternetCommentsActivity.class);
                intent.putExtra("sellerId", sellerId);
                startActivity(intent);
                break;
            case R.id.MoreComment:
                Intent intentMore = new Intent(this, MoreInternetCommentsActivity.class);
                intentMore.putExtra("sellerId", sellerId);
                startActivity(intentMore);
                break;
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Stops the refresh and load-more indicators of the scroll view together.
     */
    private void onLoad() {
        scrollView.stopRefresh();
        scrollView.stopLoadMore();
    }

    /**
     * Requests the seller page as JSON. On success it fills sellerDtsList, productList and
     * imageList from three lists in the reply data, sets the header, favorite icon, star image and
     * product visibility, then posts the adapter setup to the handler. Failures and error replies
     * show a toast and dismiss the dialog without touching dialogFlag.
     */
    private void getData() {

        HttpUtils http = new HttpUtils();
        // An anonymous visitor is sent with an empty memberId parameter rather than none.
        String memberId = "";
        if (Cookie.StoreMember == null){
            memberId = "";
        }else {
            memberId = Cookie.StoreMember.getId();
        }
        // A random s value makes each request URL differ. sellerId, memberId, pageNo and pageSize
        // follow as plain query parameters.
        http.send(HttpRequest.HttpMethod.GET, getString(R.string.basePath)
                        + "/app/seller.json?s=" + Math.random() + "&sellerId=" + sellerId + "&memberId=" + memberId + "&pageNo="
                        + pageNo + "&pageSize=" + pageSize,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        e.printStackTrace();
                        Log.e("tag", "ShopDtsActivity.getData onFailure 网络连接超时"+ e.getMessage());
                        Toast.makeText(ShopDtsActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> infoVal) {
                        try {
                            ObjectMapper mapper = new ObjectMapper();
                            // 将网络请求回来的数据，转成相应的java对象
                            String json = infoVal.result;
                            AjaxResponse ajaxResponse = mapper.readValue(json, AjaxResponse.class);

                            if (ajaxResponse.isOk()) {
                                List<Seller> temp = new ArrayList<Seller>();
                                // Each of the three casts expects a list of maps. A missing key
                                // gives null, and the for-each that reads it throws; the outer
                                // catch turns that into the network-error toast.
                                List<Map> mapList = (List<Map>) ajaxResponse.getReturnData().get("sellerList");
                                List<Map> mapProduct = (List<Map>) ajaxResponse.getReturnData().get("sellerProductList");
                                List<Map> mapImage = (List<Map>) ajaxResponse.getReturnData().get("sellerImageList");
                                sellerDtsList.clear();
                                for (Map map : mapList) {
                                    Seller seller = new Seller();
                                    seller.setId(StringUtil.getToStringOrEmpty(map.get("id")));
                                    seller.setSellerName(StringUtil.getToStringOrEmpty(map.get("sellerName")));
                                    seller.setStarLevel(StringUtil.getToStringOrEmpty(map.get("starLevel")));
                                    seller.setRegionName(StringUtil.getToStringOrEmpty(map.get("regionName")));
                                    seller.setSellerCategoryName(StringUtil.getToStringOrEmpty(map.get("categoryName")));
                                    seller.setDescription(StringUtil.getToStringOrEmpty(map.get("description")));
                                    seller.setTelephone(StringUtil.getToStringOrEmpty(map.get("telephone")));
                                    seller.setDetailAddress(StringUtil.getToStringOrEmpty(map.get("detailAddress")));
                                    seller.setFavoriteFlag(StringUtil.getToStringOrEmpty(map.get("favoriteFlag")));
                                    seller.setLongitude(StringUtil.getToStringOrEmpty(map.get("longitude")));
                                    seller.setLatitude(StringUtil.getToStringOrEmpty(map.get("latitude")));
                                    // Each load replaces the sellers, so the header shows the
                                    // seller as this load returned it.
                                    sellerDtsList.add(seller);
                                }

                                // With an empty seller list the header and the seller field keep
                                // their earlier values.
                                if (sellerDtsList.size() > 0) {
                                    seller = sellerDtsList.get(0);
                                    // Any non-empty favoriteFlag counts as favorited; its actual
                                    // value is not inspected.
                                    if (!"".equals(StringUtil.getToStringOrEmpty(seller.getFavoriteFlag()))) {
                                        Shop_details_off.setImageDrawable(getResources().getDrawable(R.drawable.favorite));
                                    } else {
                                        Shop_details_off.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_favorite_off_normal));
                                    }
                                    sellerName.setText(seller.getSellerName());
                                    sellerCategoryName.setText(seller.getSellerCategoryName());
                                    description.setText(seller.getDescription());
                                    regionName.setText(seller.getRegionName());
                                    phoneNumber.setText(seller.getTelephone());
                                    detailAddress.setText(seller.getDetailAddress());
//									星级
                                    double star = Double.parseDouble(StringUtil.getStringOr0(seller.getStarLevel()));
                                    double starVal = 0;
                                    // a fractional part above 0.25 rounds up to the next star
                                    if (!(0.0 <= star - (int) star && star - (int) star <= 0.25)) {
                                        starVal = 1;
                                    }
                                    String mod = String.valueOf((int) star + (int) starVal);
                                    // Only sums 0 to 5 have an image. A rating above 5.25 gives 6,
                                    // matches no case, and the previous star image stays.
                                    switch (mod) {
                                        case "0":
                                            starLevel.setImageDrawable(getResources().getDrawable(R.drawable.star0));
                                            break;
                                        case "1":
                                            starLevel.setImageDrawable(getResources().getDrawable(R.drawable.star1));
                                            break;
                                        case "2":
                                            starLevel.setImageDrawable(getResources().getDrawable(R.drawable.star2));
                                            break;
                                        case "3":
                                            starLevel.setImageDrawable(getResources().getDrawable(R.drawable.star3));
                                            break;
                                        case "4":
                                            starLevel.setImageDrawable(getResources().getDrawable(R.drawable.star4));
                                            break;
                                        case "5":
                                            starLevel.setImageDrawable(getResources().getDrawable(R.drawable.star5));
                                            break;
                                    }
                                }

                                // Products are rebuilt from scratch on each load, like sellers
                                // and images.
                                productList.clear();
                                for (Map map : mapProduct) {
                                    Product product = new Product();
                                    product.setId(StringUtil.getToStringOrEmpty(map.get("id")));
                                    product.setProductName(StringUtil.getToStringOrEmpty(map.get("productName")));
                                    product.setProductTitle(StringUtil.getToStringOrEmpty(map.get("productTitle")));
                                    product.setProductPrice(StringUtil.getToStringOrEmpty(map.get("productPrice")));
                                    product.setPictureUrl(StringUtil.getToStringOrEmpty(map.get("pictureUrl")));

                                    productList.add(product);
                                }

                                // An empty product list shows the no-group button instead of the
                                // list. A non-empty one shows the more button even when it holds
                                // only one or two products.
                                if (productList.isEmpty()) {
                                    groupShopperList.setVisibility(View.GONE);
                                    noGroup.setVisibility(View.VISIBLE);
                                    moreGroup.setVisibility(View.GONE);
                                } else {
                                    noGroup.setVisibility(View.GONE);
                                    moreGroup.setVisibility(View.VISIBLE);
                                    groupShopperList.setVisibility(View.VISIBLE);
                                }

                                imageList.clear();
                                for (Map map : mapImage) {
                                    SellerImage sellerImage = new SellerImage();
                                    sellerImage.setId(StringUtil.getToStringOrEmpty(map.get("id")));
                                    sellerImage.setPictureUrl(StringUtil.getToStringOrEmpty(map.get("pictureUrl")));
                                    // Only the first image in imageList is ever loaded into pic,
                                    // and only when its URL is non-empty.
                                    imageList.add(sellerImage);

                                    if (imageList.size() > 0) {
                                        SellerImage image = imageList.get(0);
                                        ImageLoader imageLoader = new ImageLoader(ShopDtsActivity.this);
                                        if (!StringUtil.getToStringOrEmpty(image.getPictureUrl()).equals("")) {
                                            imageLoader.loadImage(pic, image.getPictureUrl());
                                        }
                                    }


                                }

                                // The first page builds a new product adapter; any other page only
                                // counts dialogFlag down.
                                if (pageNo == 1) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // At most two products show at first. With five
                                            // products the adapter gets a new list of the first
                                            // two, which moreGroup later expands; with two or
                                            // fewer, showProduct becomes productList itself.
                                            if (productList.size() > 2) {
                                                showProduct = new ArrayList<>(productList.subList(0, 2));
                                            } else {
                                                showProduct = productList;
                                            }
                                            groupShopperListAdapter = new ShopGroupShopperListAdapter(ShopDtsActivity.this, showProduct);
                                            groupShopperList.setAdapter(groupShopperListAdapter);
                                            new ScorllListViewHeightCalculate().setListViewHeightBasedOnChildren(groupShopperList);
                                            // Item clicks look up productList by position, which
                                            // matches the rows because they are the first rows of
                                            // productList.
                                            groupShopperList.setOnItemClickListener(new GroupShopperListItemCilckListener());
                                            // Returns to the top after the list height has changed
                                            // the content.
                                            scrollView.smoothScrollTo(0, 0);
                                            // This runs on the main looper, as does the comment
                                            // load's decrement, so the two counts never
                                            // interleave.
                                            dialogFlag--;
                                            if (dialogFlag <= 0) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialogFlag--;
                                            if (dialogFlag <= 0) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                                }
                            } else if (ajaxResponse.isError()) {
                                // An error reply shows a toast and dismisses the dialog directly
                                // instead of counting down.
                                Toast.makeText(ShopDtsActivity.this, "店铺信息错误", Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("tag", "ShopDtsActivity.getData onSuccess 数据错误"+e.getMessage());
                            Toast.makeText(ShopDtsActivity.this, "网络连接错误，请重试", Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }
                    }
                }
        );
    }

    /**
     * Opens the product detail screen for the tapped row, passing the product id as a string.
     */
    private class GroupShopperListItemCilckListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes productList, not showProduct; the two agree because showProduct
            // holds the first rows of productList.
            String productId = StringUtil.getToStringOrEmpty(productList.get(position).getId());
            Intent intent = new Intent(ShopDtsActivity.this, GoodsDetailActivity.class);
            intent.putExtra("productId", productId);
            startActivity(intent);
        }
    }

    /**
     * Sends one POST for this seller's comments, page 1 with size 2, newest first. The reply is
     * read with Jackson for its status, then the comment part is converted to typed objects with
     * Gson, and all view changes are posted to the handler.
     */
    class CommentDataThread extends Thread {

        @Override
        public void run() {
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("sellerId", "" + String.valueOf(sellerId));
            params.addBodyParameter("pageSize", "2");
            params.addBodyParameter("pageNo", "1");
            // Sorting by the creation time column in descending order makes the two returned
            // comments the most recent ones.
            params.addBodyParameter("sortField", "s.create_time");
            params.addBodyParameter("sortOrder", "desc");
            http.send(HttpRequest.HttpMethod.POST, getString(R.string.basePath) + "/app/seller/getCommentList.json?s=" + Math.random(), params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> info) {
                            try {
                                ObjectMapper mapper = new ObjectMapper();
                                String sellerImageString = info.result;
                                AjaxResponse ajaxResponse = mapper.readValue(sellerImageString, AjaxResponse.class);

                                if (ajaxResponse.isOk()) {
                                    Gson gson = new Gson();
                                    // The comment list arrives from Jackson as generic maps. Gson
                                    // writes it back to JSON and parses it again into
                                    // SellerCommentApp objects through the TypeToken's generic
                                    // type.
                                    commentList2 = gson.<List<SellerCommentApp>>fromJson(gson.toJson(ajaxResponse.getReturnData().get("sellerCommentList")), new TypeToken<List<SellerCommentApp>>() {
                                    }.getType());

                                    // Only the first page replaces commentsList, and it adopts the
                                    // parsed list object itself.
                                    if (pageNo == 1) {
                                        commentsList = commentList2;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The request asks for two comments, but this trim
                                                // still caps the display at two if the server sends
                                                // more.
                                                if (commentsList.size() > 2) {
                                                    showCommentList = new ArrayList<>(commentsList.subList(0, 2));
                                                } else {
                                                    showCommentList = commentsList;
                                                }
                                                commentListAdapter = new ShopCommentListAdapter(ShopDtsActivity.this, showCommentList, true);
                                                commentListView.setAdapter(commentListAdapter);
                                                new ScorllListViewHeightCalculate().setListViewHeightBasedOnChildren(commentListView);
                                                // Every scroll event resets the list to its first
                                                // row, so it stays pinned inside the outer scroll
                                                // view.
                                                commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                                    @Override
                                                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                                                    }

                                                    @Override
                                                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                                        commentListView.setSelection(0);
                                                    }
                                                });

                                                // An empty comment list shows the no-comments
                                                // placeholder and hides the link to more comments;
                                                // a list with comments undoes both.
                                                noHaveComments.setVisibility(commentsList.size() == 0 ? View.VISIBLE : View.GONE);
                                                moreComment.setVisibility(commentsList.size() == 0 ? View.GONE : View.VISIBLE);
                                                // An empty list also turns pull loading off again.
                                                if (commentsList.size() == 0) {
                                                    scrollView.setPullLoadEnable(false);
                                                }
                                                // Counts down together with the seller load;
                                                // whichever of the two finishes second dismisses the
                                                // dialog.
                                                dialogFlag--;
                                                if (dialogFlag <= 0) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                                    }
                                } else if (ajaxResponse.isError()) {
                                    // An error reply dismisses the dialog at once, bypassing
                                    // dialogFlag, so it can close while the seller load is still
                                    // running.
                                    dialog.dismiss();
                                    Toast.makeText(ShopDtsActivity.this, "加载评论数据错误", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                // Parse failures are logged and toasted here without printing the
                                // stack trace.
                                Log.e("tag", "ShopDtsActivity.CommentDataThread onSuccess 数据错误"+e.getMessage());
                                Toast.makeText(ShopDtsActivity.this, "网络连接错误，请重试", Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            e.printStackTrace();
                            Log.e("tag", "ShopDtsActivity.CommentDataThread onFailure 网络连接超时"+e.getMessage());
                            dialog.dismiss();
                            Toast.makeText(ShopDtsActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

}
