/*
 * Shows the signed-in member's own product comments in a paged list that supports pull-to-refresh
 * and pull-up loading. Each resume resets pageNo to 1 and calls run(), which fetches ten comments
 * for the member in Cookie.StoreMember. The response callback parses the JSON with Jackson and
 * builds Comment objects, turning replies into Comment objects through a Gson round trip. Page 1
 * replaces dataList and rebinds the adapter, while later pages are appended to it; a failed
 * request steps pageNo back. CommentsListAdapter draws each row from dataList, and the back button
 * and back key both return result 102.
 */
package com.garvenor.swanapp.view.main.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.rey.material.widget.Button;
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.Comment;
import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.model.Member;
import com.garvenor.swanapp.utils.ImageLoader;
import com.garvenor.swanapp.utils.StringUtil;
import com.garvenor.swanapp.view.LoadingProgressDialog;
import com.garvenor.swanapp.view.custom.CircleImageView;
import com.garvenor.swanapp.view.custom.ShowImageOnClick;
import com.garvenor.swanapp.view.custom.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 我的评论
 */
public class MyCommentsActivity extends Activity implements XListView.IXListViewListener {
	/**
	 * Empty notice, looked up and hidden again on every resume; it is made visible only when page
	 * 1 comes back with no comments.
	 */
	private RelativeLayout noMoreComments;
    @ViewInject(R.id.MyCommentsListView)
    private XListView commentsListview;  //评论列表
    /**
     * Serves the member avatar in each row and the pause-on-scroll listener; the pictures in a row
     * use a separate loader created in getView.
     */
    ImageLoader imageLoader ;

    /**
     * Created once in onCreate and set on the list again each time a page 1 response arrives.
     */
    private CommentsListAdapter commentsListAdapter; //评论列表适配器

    private final int INIT_DATA = 1;
    private final int RELOAD = 2;
    /**
     * A new dialog is created and shown on each resume, and every response path (success, server
     * error, parse error, network failure) dismisses it.
     */
    private LoadingProgressDialog dialog;
    /**
     * After bindData the adapter holds this same list object, so appending later pages in place is
     * enough for notifyDataSetChanged; a page 1 response swaps in a new list and must rebind.
     */
    private List<Comment> dataList = new ArrayList<Comment>();
    /**
     * The page sent with the next request. onLoadMore advances it before the request and onFailure
     * rolls it back, so if page 3 fails it returns to 2 and the next pull-up asks for page 3
     * again.
     */
    public int pageNo = 1;           //第几页
    /**
     * Created with the activity, so posted runnables run on the activity's thread, where adapter
     * and list changes happen.
     */
    private Handler handler = new Handler();            //向主线程投递界面更新
    private ImageView myGoBackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_mycomments);
        imageLoader  = new ImageLoader(this);
        ViewUtils.inject(this);
        commentsListAdapter = new CommentsListAdapter(this);

        //为其自定义框架中的XListview也设定几个属性
        commentsListview.setRefreshTime(getTime());
        commentsListview.setPullLoadEnable(true);
        commentsListview.setPullRefreshEnable(true);
        commentsListview.setAutoLoadEnable(true);
        commentsListview.setXListViewListener(this);//注册监听器，
        // Both flags false mean image loading carries on during scrolling and flinging.
        commentsListview.setOnScrollListener(new PauseOnScrollListener(imageLoader.getImageLoader(), false, false));
        commentsListview.setOverScrollMode(View.OVER_SCROLL_NEVER);    //关闭listView阴影
        myGoBackButton = (ImageView)findViewById(R.id.MyGoBackButton);
        myGoBackButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Result code 102 goes back to the calling screen, as it does for the hardware
                // back key.
                setResult(102);
                finish();
            }
        });
    }

	@Override
	protected void onResume() {
		super.onResume();
        // The list is reloaded from page 1 on every resume, including after returning from the
        // edit screen.
        pageNo = 1;
        // The dialog and the empty notice are prepared right after the request is sent; the
        // response callback dismisses the dialog and may show the notice.
        run();
        noMoreComments = (RelativeLayout)findViewById(R.id.noMoreComments);
        noMoreComments.setVisibility(View.GONE);
        dialog = new LoadingProgressDialog(this);
        dialog.show();
	}
    /**
     * 返回键
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key is consumed here and returns result 102; every other key gets the default
    	// handling.
    	boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(102);
			finish();
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
    }
    @Override 
    public void onWindowFocusChanged(boolean hasFocus) { 
        super.onWindowFocusChanged(hasFocus);
    } 

    //下拉刷新
    @Override
    public void onRefresh() {
        // Going back to page 1 makes the next response replace dataList instead of appending to
        // it.
        pageNo = 1;
        setPageNo();
    }

    //上拉加载更多
    @Override
    public void onLoadMore() {
        // The page is advanced before the request, and onFailure undoes this if the request fails.
        pageNo++;
        setPageNo();
    }

    //自动停止刷新
    private void onLoad() {
        // Both indicators are stopped whatever started the load, so one method ends either
        // gesture.
        commentsListview.stopRefresh();
        commentsListview.stopLoadMore();
        commentsListview.setRefreshTime(getTime());
    }

    //获取时间
    private String getTime() {
        // Month-day followed by 24-hour time, used only as the "last refreshed" label.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    //设置页码
    public void setPageNo() {
        // Only re-sends the request; the caller must set pageNo first.
        run();
    }

    //程序装载数据
    public void run() {
        // The member must be non-null, since its id goes into the URL.
        Member member = Cookie.StoreMember;
        HttpUtils http = new HttpUtils();
        // Page size is fixed at 10, and a random number is added as the last query part so that
        // each request URL differs.
        http.send(HttpRequest.HttpMethod.GET, getString(R.string.basePath) + "/app/myComment?memberId="+member.getId() + "&pageNo=" + pageNo + "&pageSize=10&" + Math.random(), new RequestCallBack<String>() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Any exception from parsing or from missing keys is caught below and reported as
                // a network error toast.
                String jsonStr = responseInfo.result;
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    AjaxResponse resp = objectMapper.readValue(jsonStr, AjaxResponse.class);
                    if (resp.isOk()) {
                    	// If "myCommentList" is missing, the list is null and the loop throws,
                    	// which lands in the catch.
                    	List<Map> list = (List<Map>) resp.getReturnData().get("myCommentList");
                    	List<Comment> commentList = new ArrayList<Comment>();

                    	Gson  gson = new Gson();
                    	for(Map map : list){
                    		Comment comment = new Comment();
                    		comment.setId(StringUtil.getToStringOrEmpty(map.get("id")));
                    		comment.setProductId(StringUtil.getToStringOrEmpty(map.get("productId")));
                    		comment.setProductName(StringUtil.getToStringOrEmpty(map.get("productName")));
                    		comment.setStarLevel(StringUtil.getToStringOrEmpty(map.get("starLevel")));
                    		comment.setContent(StringUtil.getToStringOrEmpty(map.get("content")));
                    		comment.setCreateTime(StringUtil.getToStringOrEmpty(map.get("createTime")));
                            comment.setArrayImageURL(StringUtil.getToStringOrEmpty(map.get("arrayImageURL")));
                            comment.setOrderProductId(StringUtil.getToStringOrEmpty(map.get("orderProductId")));
                    		// Each reply map is written back to JSON and read into a Comment, so
                    		// reply fields map onto Comment by name. The list is set even when
                    		// empty, so getView can call size() on it directly.
                    		List<Comment> commentList1 = new ArrayList<Comment>();
                    		if(map.get("goodsCommentReplyList") != null && ((List<Map>)map.get("goodsCommentReplyList")).size() > 0){
                    			for(Map map1 : (List<Map>)map.get("goodsCommentReplyList")){
                    				Comment temp = gson.fromJson(gson.toJson(map1),Comment.class);
                    				commentList1.add(temp);
                    			}
                    		}
                    		comment.setGoodsCommentReplyList(commentList1);
                    		commentList.add(comment);
                    	}
                        // Page 1 replaces the list and rebinds the adapter; later pages are
                        // appended and only trigger a notify.
                        if (pageNo == 1) {
                            dataList = commentList;
                            handler.post(new Runnable() {
                                public void run() {
                                    commentsListAdapter.bindData(dataList);
                                    commentsListview.setAdapter(commentsListAdapter);
                                    // With no comments on page 1, the empty notice is shown and
                                    // pull-up loading is turned off; comments turn loading back on.
                                    if(dataList.size() == 0){
                                    	noMoreComments.setVisibility(View.VISIBLE);
                                    }
                                    commentsListview.setPullLoadEnable(dataList.size() != 0);
                                }
                            });
                        } else {
                        	//在dataList里面 追加 新一页数据
                            dataList.addAll(commentList);
                            handler.post(new Runnable() {
                                public void run() {
                                	commentsListAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                        // Fewer than 10 rows marks the last page, for example 7 rows. A full page
                        // of exactly 10 still allows one more pull-up, which may come back empty.
                        onLoad();
                        if ((commentList.size() < 10)) {
                        	commentsListview.loadComplete();
                        }
                        dialog.dismiss();
                    } else {
                        // The server answered but not ok: its return message is shown and the
                        // indicators are stopped.
                        dialog.dismiss();
                        onLoad();
                        Toast.makeText(MyCommentsActivity.this, resp.getReturnMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Parse and cast errors end the same way as a network error: dialog gone,
                    // indicators stopped, retry toast. pageNo is not rolled back here.
                    e.printStackTrace();
                    dialog.dismiss();
                    onLoad();
                    Log.e("tag", "MyCommentsActivity.run onSuccess 数据错误" + e.getMessage());
                    Toast.makeText(MyCommentsActivity.this, "网络连接错误，请重试", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                e.printStackTrace();
                Log.e("tag", "MyCommentsActivity.run onFailure 网络连接超时" + e.getMessage());
                dialog.dismiss();
                onLoad();
                // Page 1 is never decremented, so pageNo stays at 1 or above.
                if (pageNo > 1) {
                    pageNo--; // the page that failed is asked for again by the next load
                }
                Toast.makeText(MyCommentsActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
            }
        });

    }

    //适配器
    class CommentsListAdapter extends BaseAdapter {
        private LayoutInflater mInflater; //渲染布局
        private List<Comment> list;

        //构造函数
        public CommentsListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        //绑定数据
        public void bindData(List<Comment> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the ViewHolder stored in the view's tag.
            final ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.activity_mine_mycomments_item, null);
                holder = new ViewHolder();
                holder.convertView = convertView;
                holder.My_comment_time = (TextView) convertView.findViewById(R.id.My_comment_time);
                holder.myCommentsGoodsName = (TextView)convertView.findViewById(R.id.myCommentsGoodsName);
                holder.sellerCommentReturn = (RelativeLayout)convertView.findViewById(R.id.sellerCommentReturn);
                holder.returnContent = (TextView)convertView.findViewById(R.id.returnContent);
                holder.My_comments = (TextView) convertView.findViewById(R.id.My_comments);
                holder.My_starLevel = (ImageView) convertView.findViewById(R.id.My_starLevel);
                holder.imageLayout = (LinearLayout)convertView.findViewById(R.id.image_layout);
                holder.imageLayout2 = (LinearLayout)convertView.findViewById(R.id.image_layout2);
                holder.My_comments_picture = (ImageView) convertView.findViewById(R.id.My_comments_picture);
                holder.My_comments_picture1 = (ImageView) convertView.findViewById(R.id.My_comments_picture1);
                holder.My_comments_picture2 = (ImageView) convertView.findViewById(R.id.My_comments_picture2);
                holder.My_comments_picture3 = (ImageView) convertView.findViewById(R.id.My_comments_picture3);
                holder.My_comments_picture4 = (ImageView) convertView.findViewById(R.id.My_comments_picture4);
                holder.commentsHead = (CircleImageView)convertView.findViewById(R.id.commentsHead);
                holder.memberName = (TextView)convertView.findViewById(R.id.memberName);
                holder.editBtn = (Button)convertView.findViewById(R.id.editBtn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            final Comment item = list.get(position);
            // Every optional part is hidden first, so a recycled row that last showed pictures or
            // a reply does not keep them for a comment without them.
            holder.sellerCommentReturn.setVisibility(View.GONE);
            holder.My_comments_picture.setVisibility(View.GONE);
            holder.My_comments_picture1.setVisibility(View.GONE);
            holder.My_comments_picture2.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);
            holder.My_comments_picture3.setVisibility(View.GONE);
            holder.My_comments_picture4.setVisibility(View.GONE);
            holder.imageLayout2.setVisibility(View.GONE);
            holder.My_comment_time.setText(item.getCreateTime());//时间
            holder.myCommentsGoodsName.setText(item.getProductName());//名字
            // Star levels "1" to "5" pick a drawable; any other value, empty included, sets none,
            // so the image keeps whatever the recycled view last showed.
            switch(item.getStarLevel()){
	            case "1":
	            	holder.My_starLevel.setImageDrawable(getResources().getDrawable(R.drawable.star1));
	            	break;
	            case "2":
	            	holder.My_starLevel.setImageDrawable(getResources().getDrawable(R.drawable.star2));
	            	break;
	            case "3":
	            	holder.My_starLevel.setImageDrawable(getResources().getDrawable(R.drawable.star3));
	            	break;
	            case "4":
	            	holder.My_starLevel.setImageDrawable(getResources().getDrawable(R.drawable.star4));
	            	break;
	            case "5":
	            	holder.My_starLevel.setImageDrawable(getResources().getDrawable(R.drawable.star5));
	            	break;
            }//星级
            holder.My_comments.setText(item.getContent());//评论
            // Every row shows the current member's avatar and name, because all listed comments
            // are that member's own.
            if(StringUtil.isNullOrEmpty(Cookie.StoreMember.getAvatar())){

            	holder.commentsHead.setImageResource(R.mipmap.main_index_my_normal);
            }else{
                imageLoader.loadImage(holder.commentsHead, Cookie.StoreMember.getAvatar());
            }//当前会员头像
            holder.memberName.setText(Cookie.StoreMember.getUsername());//当前会员名字
            String arrayImageURl =item.getArrayImageURL();
            // The URL field is a comma-separated list. Its count decides which slots show: the
            // first row holds up to three and the second row two. For example, "a,b,c,d" fills row
            // one and picture3. More than five URLs shows only the first five.
            if(! StringUtil.getToStringOrEmpty(arrayImageURl).equals("")){
                // A separate loader is created on each call for this row's pictures.
                ImageLoader imageLoader = new ImageLoader(convertView.getContext());
                String[] arr = arrayImageURl.split(",");

                List<String> imageList = Arrays.asList(arr);
                switch(arr.length){
                    case 1:
                        holder.imageLayout.setVisibility(View.VISIBLE);
                        holder.My_comments_picture.setVisibility(View.VISIBLE);
                        imageLoader.loadImage(holder.My_comments_picture, arr[0]);
                        holder.My_comments_picture.setScaleType(ImageView.ScaleType.FIT_XY);
                        break;
                    case 2:
                        holder.imageLayout.setVisibility(View.VISIBLE);
                        holder.My_comments_picture.setVisibility(View.VISIBLE);
                        holder.My_comments_picture1.setVisibility(View.VISIBLE);
                        imageLoader.loadImage(holder.My_comments_picture, arr[0]);
                        imageLoader.loadImage(holder.My_comments_picture1, arr[1]);
                        holder.My_comments_picture.setScaleType(ImageView.ScaleType.FIT_XY);
                        holder.My_comments_picture1.setScaleType(ImageView.ScaleType.FIT_XY);
                        break;
                    case 3:
                        holder.imageLayout.setVisibility(View.VISIBLE);
                        holder.My_comments_picture.setVisibility(View.VISIBLE);
                        holder.My_comments_picture1.setVisibility(View.VISIBLE);
                        holder.My_comments_picture2.setVisibility(View.VISIBLE);
                        imageLoader.loadImage(holder.My_comments_picture, arr[0]);
                        imageLoader.loadImage(holder.My_comments_picture1, arr[1]);
                        imageLoader.loadImage(holder.My_comments_picture2, arr[2]);
                        holder.My_comments_picture.setScaleType(ImageView.ScaleType.FIT_XY);
                        holder.My_comments_picture1.setScaleType(ImageView.ScaleType.FIT_XY);
                        holder.My_comments_picture2.setScaleType(ImageView.ScaleType.FIT_XY);
                        break;
                    case 4:
                        holder.imageLayout.setVisibility(View.VISIBLE);
                        holder.My_comments_picture.setVisibility(View.VISIBLE);
                        holder.My_comments_picture1.setVisibility(View.VISIBLE);
                        holder.My_comments_picture2.setVisibility(View.VISIBLE);
                        holder.imageLayout2.setVisibility(View.VISIBLE);
                        holder.My_comments_picture3.setVisibility(View.VISIBLE);
                        imageLoader.loadImage(holder.My_comments_picture, arr[0]);
                        imageLoader.loadImage(holder.My_comments_picture1, arr[1]);
                        imageLoader.loadImage(holder.My_comments_picture2, arr[2]);
                        imageLoader.loadImage(holder.My_comments_picture3, arr[3]);
                        holder.My_comments_picture.setScaleType(ImageView.ScaleType.FIT_XY);
                        holder.My_comments_picture1.setScaleType(ImageView.ScaleType.FIT_XY);
                        holder.My_comments_picture2.setScaleType(ImageView.ScaleType.FIT_XY);
                        holder.My_comments_picture3.setScaleType(ImageView.ScaleType.FIT_XY);
                        break;
                    case 5:
                        holder.imageLayout.setVisibility(View.VISIBLE);
                        holder.My_comments_picture.setVisibility(View.VISIBLE);
                        holder.My_comments_picture1.setVisibility(View.VISIBLE);
                        holder.My_comments_picture2.setVisibility(View.VISIBLE);
                        holder.imageLayout2.setVisibility(View.VISIBLE);
                        holder.My_comments_picture3.setVisibility(View.VISIBLE);
                        holder.My_comments_picture4.setVisibility(View.VISIBLE);
                        imageLoader.loadImage(holder.My_comments_picture, arr[0]);
                        imageLoader.loadImage(holder.My_comments_picture1, arr[1]);
                        imageLoader.loadImage(holder.My_comments_picture2, arr[2]);
                        imageLoader.loadImage(holder.My_comments_picture3, arr[3]);
                        imageLoader.loadImage(holder.My_comments_picture4, arr[4]);
                        holder.My_comments_picture.setScaleType(ImageView.ScaleType.FIT_XY);
                        holder.My_comments_picture1.setScaleType(ImageView.ScaleType.FIT_XY);
                        holder.My_comments_picture2.setScaleType(ImageView.ScaleType.FIT_XY);
                        holder.My_comments_picture3.setScaleType(ImageView.ScaleType.FIT_XY);
                        holder.My_comments_picture4.setScaleType(ImageView.ScaleType.FIT_XY);
                        break;
                    default:
                        holder.imageLayout.setVisibility(View.VISIBLE);
                        holder.My_comments_picture.setVisibility(View.VISIBLE);
                        holder.My_comments_picture1.setVisibility(View.VISIBLE);
                        holder.My_comments_picture2.setVisibility(View.VISIBLE);
                        holder.imageLayout2.setVisibility(View.VISIBLE);
                        holder.My_comments_picture3.setVisibility(View.VISIBLE);
                        holder.My_comments_picture4.setVisibility(View.VISIBLE);
                        imageLoader.loadImage(holder.My_comments_picture, arr[0]);
                        imageLoader.loadImage(holder.My_comments_picture1, arr[1]);
                        imageLoader.loadImage(holder.My_comments_picture2, arr[2]);
                        imageLoader.loadImage(holder.My_comments_picture3, arr[3]);
                        imageLoader.loadImage(holder.My_comments_picture4, arr[4]);
                        holder.My_comments_picture.setScaleType(ImageView.ScaleType.FIT_XY);
                        holder.My_comments_picture1.setScaleType(ImageView.ScaleType.FIT_XY);
                        holder.My_comments_picture2.setScaleType(ImageView.ScaleType.FIT_XY);
                        holder.My_comments_picture3.setScaleType(ImageView.ScaleType.FIT_XY);
                        holder.My_comments_picture4.setScaleType(ImageView.ScaleType.FIT_XY);
                        break;
                }
                // Listeners go on all five slots, hidden ones included. Each carries its index
                // into the full URL list.
                holder.My_comments_picture.setOnClickListener(new ShowImageOnClick(MyCommentsActivity.this,imageList, 0));
                holder.My_comments_picture1.setOnClickListener(new ShowImageOnClick(MyCommentsActivity.this,imageList, 1));
                holder.My_comments_picture2.setOnClickListener(new ShowImageOnClick(MyCommentsActivity.this,imageList, 2));
                holder.My_comments_picture3.setOnClickListener(new ShowImageOnClick(MyCommentsActivity.this,imageList, 3));
                holder.My_comments_picture4.setOnClickListener(new ShowImageOnClick(MyCommentsActivity.this,imageList, 4));
            }
            // Only the first seller reply is shown.
            if(item.getGoodsCommentReplyList().size() > 0){
            	holder.sellerCommentReturn.setVisibility(View.VISIBLE);
            	holder.returnContent .setText(item.getGoodsCommentReplyList().get(0).getContent());
            }
            holder.editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit screen receives both product ids. Returning from it triggers
                    // onResume, which reloads from page 1.
                    Intent intent = new Intent(MyCommentsActivity.this, GoodsEditCommentsActivity.class);
                    intent.putExtra("productId",item.getProductId());
                    intent.putExtra("orderProductId",item.getOrderProductId());
                    startActivity(intent);

                }
            });


            return convertView;
        }
    }


    /**
     * Holds the views of one inflated row so that getView can skip the findViewById lookups when a
     * row is reused.
     */
    class ViewHolder {
        public View convertView;
        public TextView My_comment_time;  //时间
        public TextView My_comments;      //评论
        public ImageView My_starLevel;   //星级
        public LinearLayout imageLayout;    //第一行图片的容器
        public LinearLayout imageLayout2;    //第二行图片的容器
        public ImageView My_comments_picture; //图片
        public ImageView My_comments_picture1; //图片
        public ImageView My_comments_picture2; //图片
        public ImageView My_comments_picture3; //图片
        public ImageView My_comments_picture4; //图片
        public CircleImageView commentsHead;
        public TextView memberName;
        public TextView myCommentsGoodsName;
        public RelativeLayout sellerCommentReturn;
        public TextView returnContent;
        public Button editBtn;

    }

}
