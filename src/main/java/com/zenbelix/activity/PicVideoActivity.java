/*
 * Shows one picture-and-video category. The launching intent supplies the category id, title and
 * description. The list is filled by two chained POST requests: one for a single positioned item,
 * then one for up to six content items of that category. dataCenter drives the chain by funName,
 * and each response re-enters it through DataByAsyncHttpClientPost with the next step name; the
 * last step merges both results into the adapter's lists through removeAllItem then addAllItem.
 * Each raw response is saved in StringCache under its URL, so offline CacheCenter rebuilds the
 * same list from those URLs, while GetVideoData separately loads the sub-category columns that
 * addAllItem copies into the adapter.
 */
package com.zenbelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovio.util.StringCache;
import com.evrovio.adapter.PicVideoAdapter;
import com.evrovio.config.DdgzSetConfig;
import com.evrovio.entity.Column;
import com.evrovio.entity.Msg;
import com.evrovio.entity.MsgNews;
import com.evrovio.entity.News;
import com.evrovio.http.AsyncHttpClient;
import com.evrovio.http.AsyncHttpResponseHandler;
import com.evrovio.http.RequestParams;
import com.evrovio.util.NetworkUtils;
import com.evrovio.view.PullToRefreshTchListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;

public class PicVideoActivity extends FragmentActivity {
	public static final int SHOW_RESPONSE = 0; // 返回
	/**
	 * Staging list that gathers the positioned item and the content items for one merge; it is
	 * emptied after each merge.
	 */
	private ArrayList<News> mCacheItems = new ArrayList<News>();// 定义mCacheItems于缓存对象
	/**
	 * This list, mPicData, mVideoData and mCloumnItems are handed to PicVideoAdapter at
	 * construction; this class only changes them in place and then calls notifyDataSetChanged, so
	 * they must not be reassigned.
	 */
	private ArrayList<News> mListItems = new ArrayList<News>(); // 定义list与装载PicVideoActivity数据
	private PullToRefreshTchListView mPullToRefreshTchListView;// 定义PullToRefreshTchListView对象
    private PicVideoAdapter mPicVideoAdapter;// 定义PicVideoAdapter对象
    private ArrayList<Column> mCloumnItems = new ArrayList<Column>(); // 定义CloumnItems与装载总共的分类下面的分类
    /**
     * Filled asynchronously by GetVideoData; addAllItem copies only the columns that have arrived
     * by the time it runs.
     */
    private ArrayList<Column> mPicVideoItems = new ArrayList<Column>(); // 获取图片专题下的视频分类
    /**
     * Keyed by trimmed catid and never cleared here, so a column enters mCloumnItems at most once
     * for the activity's life.
     */
    private HashMap<String, Column> columnHashMap = new HashMap<String, Column>(); // 用于去除与读取数据是的重复数据
    private ArrayList<News> mPicData = new ArrayList<News>();
    private ArrayList<News> mVideoData = new ArrayList<News>();
    /**
     * Keyed by trimmed news id; removeAllItem clears it so a refresh can add the same items again.
     */
    private HashMap<String, News> infoHashMap = new HashMap<String, News>(); // 用于去除与读取数据是的重复数据
	String catUrl;// 获取图片返回的Url
	String VideoUrl;//设置从首页获取视频返回的Url
	String urlString;//设置静态的导航地址
	String videoCateId=null;// 视频栏目的父Id
	
	private DisplayImageOptions options; // 定义加载图片的配置对象
	private Typeface typeFace;// 定义字体的样式
	private Gson gson;
	private LayoutInflater inflater;// 创建LayoutInflater对象，用于装载视图
	private ImageLoader imageLoader;//图片加载类
	private StringCache mStringCache;// 存储缓存对象
	/**
	 * Shared by the request steps and GetVideoData; each POST captures its URL as a parameter when
	 * sent, so a later overwrite does not change the key its response is cached under.
	 */
	private String mCacheUrlString; //存储缓存的Url
	private int bottomInt;
	private boolean mCacheLoaded = false;//设置是否有缓存
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_video_layout);
		
		Intent intent_accept=getIntent();
		Bundle bundle=intent_accept.getExtras();
		// Precondition: the launching intent must carry extras, otherwise bundle is null and this
		// line throws.
		final String piccatid=bundle.getString("catid"); // 获取catid值
		String catname=bundle.getString("catname"); // 获取catname值，catname值就是图集名字
		String catdescription=bundle.getString("catdescription"); // 获取catdescription值
		typeFace = Typeface.createFromAsset(this.getAssets(), "FZJPSSJW.TTF");//参数默认样式
		Button button=(Button) findViewById(R.id.openPalneBtn);
		TextView catnameView=(TextView) findViewById(R.id.catname);
		TextView descriptView=(TextView) findViewById(R.id.descript);
		catnameView.setTypeface(typeFace);
		catnameView.setText(catname);
		descriptView.setTypeface(typeFace);
	    descriptView.setText(catdescription);
		gson = new Gson();
		// Runs alongside the list request; nothing orders the two, so columns may arrive before or
		// after the list merge.
		GetVideoData("http://www.picnews.example/index.php?m=phone&a=get_category&siteid=6&get_sub_cat=0&order=asc"); //获取图片下面的视频分类
		inflater = getLayoutInflater(); // 获得对象
		bottomInt=6;
		mStringCache = new StringCache(this);
		mPullToRefreshTchListView = (PullToRefreshTchListView) findViewById(R.id.picvideocontent_list);//获取PullToRefreshTchListView对象
		catUrl="http://www.picnews.example/index.php?siteid=6&m=phone&a=get_position&siteid=6&sourcesiteid=1&posid=" + DdgzSetConfig.PICVIDEO_POST_ONE_KEY + "&num=1&start_index=0&order=asc";	
		
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(this);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.index_common_empty) // 在加载过程中显示僧的图片
				.showImageOnFail(R.drawable.index_common_empty) // 然后添加在网络请求失败的时候默认的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 设置图片以如何的编码方式显示
				.build(); // 构建完成
		
		ImageLoader.getInstance().init(config); // 初始化ImageLoader
		imageLoader = ImageLoader.getInstance();//初始化图片加载对象
		// The two true flags pause image loading both while the list scrolls and while it flings.
		mPullToRefreshTchListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true)); //滚动时暂停加载图片
		mPicVideoAdapter = new PicVideoAdapter(inflater,mCloumnItems,this,mListItems,mPicData,mVideoData,imageLoader,options);// 普通栏目页adapter,载入资源类
		
		
		//判断网络连接
		if (NetworkUtils.isNetworkAvailable(this)) {
			dataCenter("",piccatid,"picvideo_one");//如果有网络就去调取网络上的图片数据
		}else {
			try {
				CacheCenter(piccatid, "picvideo");//如果无网去调取缓存里的图片数据
			} catch (Exception e) {
				Toast.makeText(this, R.string.no_network_connection_toast, Toast.LENGTH_SHORT).show();
			}
			
		}
		
		mPullToRefreshTchListView.setAdapter(mPicVideoAdapter);
		mPullToRefreshTchListView.onRefreshComplete();//刷新完毕
		mPullToRefreshTchListView.onLoadMoreComplete();//加载更多完毕
		
		//设置下拉刷新与加载更更多的监听事件
		mPullToRefreshTchListView.setOnRefreshListener(new PullToRefreshTchListView.OnRefreshListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onPullRefresh() {
				SimpleDateFormat format=new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
				String date=format.format(new Date());
				if (NetworkUtils.isNetworkAvailable(PicVideoActivity.this)) {
					// The header timestamp is set and refresh state ended before the reload is
					// sent; the chain calls onRefreshComplete again when it finishes or fails.
					mPullToRefreshTchListView.onRefreshComplete(date);//刷新完毕
					dataCenter("",piccatid,"picvideo_one"); //如果有网络就去调取网络上的图片集合数据
				}else {
					Toast.makeText(PicVideoActivity.this,R.string.no_network_connection_toast,Toast.LENGTH_SHORT).show();
					mPullToRefreshTchListView.onRefreshComplete(date);//刷新完毕
				}		
			}
			@Override
			public void onFooterRefresh() {
				// No paging: pulling the footer only closes the load-more state.
				mPullToRefreshTchListView.onLoadMoreComplete();
			}
		});
		
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	
	 @SuppressWarnings("unchecked")
	private void dataCenter(String string, final String Catid,final String funName) {
		// Each case is one step; a step that sends a request names the next step, and the response
		// comes back here with that name and its body in string.
		switch (funName) {
		case "picvideo_one":
			mPullToRefreshTchListView.prepareForLoad();
			mCacheUrlString="http://www.picnews.example/index.php?siteid=6&m=phone&a=get_position&siteid=6&sourcesiteid=1&posid=" + DdgzSetConfig.PICVIDEO_POST_ONE_KEY + "&num=1&start_index=0&order=asc";
			RequestParams picvideo_one_params=new RequestParams(); 
			picvideo_one_params.put(DdgzSetConfig.POST_COLUMN_NAME, DdgzSetConfig.POST_PICVIDEO_DATA);
			// This first step ignores string; its response body is handled in step picvideo_pic.
			DataByAsyncHttpClientPost(mCacheUrlString,Catid,picvideo_one_params,"picvideo_pic");
			break;
			
		case "picvideo_pic":
			mCacheUrlString="http://www.picnews.example/index.php?siteid=6&m=phone&a=get_content_list&siteid=6&sourcesiteid=1&catid="+Catid+"&num=6&start_index=0&order=asc";
			RequestParams picvideo_pic_params=new RequestParams(); 
			picvideo_pic_params.put(DdgzSetConfig.POST_COLUMN_NAME, DdgzSetConfig.POST_PICVIDEO_COMMON_DATA);
			// Replaces mCacheItems with the parsed list holding the positioned item instead of
			// appending to it.
			MsgNews pic_one = gson.fromJson(string, new TypeToken<MsgNews>() {}.getType());//解析数据
			mCacheItems=pic_one.getNews();
			DataByAsyncHttpClientPost(mCacheUrlString,Catid,picvideo_pic_params,"picvideo_data");
			break;
			
		case "picvideo_data":
			// Appends the content items after the positioned item, so with num=1 and num=6 the
			// merged list holds up to 7 entries.
			MsgNews pic_video = gson.fromJson(string, new TypeToken<MsgNews>() {}.getType());//解析数据
			for (int i = 0; i < pic_video.getNews().size(); i++) {
				mCacheItems.add(pic_video.getNews().get(i));
			}
			
			// Clearing first, together with infoHashMap, lets items already on screen be accepted
			// again as fresh data.
			removeAllItem();
			addAllItem(mCacheItems);
			mCacheItems.clear();
			mPullToRefreshTchListView.onRefreshComplete();
			break;
			
		default:
			break;
		}
	}

	// 所有的数据载入到adapter
	public void addAllItem(ArrayList<News> items) {
		if (mListItems != null) {
			// Adds each item whose trimmed id is new, where i is the index in items and still
			// counts skipped duplicates. Indices 0 to 6 also go to mPicData, and later ones add a
			// null to mVideoData; for example, a merge of 1 positioned plus 6 content items puts
			// all 7 into mPicData and leaves mVideoData empty.
			for (int i = 0; i < items.size(); i++) {
				News infoEntity = items.get(i);
				if (!infoHashMap.containsKey(infoEntity.getId().trim())) {
					infoHashMap.put(infoEntity.getId().trim(), infoEntity);
					mListItems.add(infoEntity);
					if(i<7){
						mPicData.add(infoEntity);
					}else{
						mVideoData.add(null);
					}
				}

			}

			// Copies newly seen sub-categories; since columnHashMap is never cleared, a repeated
			// merge adds no column already present.
			for (int i = 0; i < mPicVideoItems.size(); i++) {
				Column columnEntity = mPicVideoItems.get(i);
				if (!columnHashMap.containsKey(columnEntity.getCatid().trim())) {
					columnHashMap.put(columnEntity.getCatid().trim(),
							columnEntity);
					mCloumnItems.add(columnEntity);
				}

			}
			System.out.println("mPicVideoCloumnItems==2==?"+ mPicVideoItems);
			
		}
		
		mPicVideoAdapter.notifyDataSetChanged();// 更新Adapter
	}

	// 刷新数据是清空list
	public void removeAllItem() {
		if (mListItems != null) {
			mListItems.clear();
			infoHashMap.clear();
			mPicData.clear();
			// mCloumnItems and columnHashMap are left untouched, so columns survive a refresh.
			mVideoData.clear();
		}
		mPicVideoAdapter.notifyDataSetChanged();// 更新Adapter
	}

	
	// 获取网络数据用asyncHttpClientPost方式
		public void DataByAsyncHttpClientPost(final String mUrl, final String Catid,RequestParams params,final String funName) {
			// A new client per request; the handler calls back into dataCenter, so the chain's
			// steps run one after another, never in parallel.
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(mUrl, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						String sendString = new String(responseBody, "UTF-8");
						// The raw body is cached before parsing, so even a body that later fails
						// to parse replaces the cached copy for this URL.
						mStringCache.setStringData(mUrl, sendString);
						dataCenter(sendString,Catid,funName);// 将所有重复的逻辑写到dataCenter()方法里面
					} catch (Exception e) {
						System.out.println("获取失败");
						e.printStackTrace();
						// Any exception from the following step, such as a failed parse, lands
						// here and stops the refresh indicator.
						mPullToRefreshTchListView.onRefreshComplete();//返回内容无法解析时结束刷新
					}
				}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						error.printStackTrace();
						System.out.println("连接错误");
						Toast.makeText(PicVideoActivity.this, "请求超时，请稍后重试", Toast.LENGTH_SHORT).show();
						// A failed request ends the chain here; the list keeps whatever it showed
						// before.
						mPullToRefreshTchListView.onRefreshComplete();//刷新完毕
					}
				});
			}

	 @Override
	public void onStart() {
		super.onStart();
		if (!mCacheLoaded) {
			mCacheLoaded = true;
		}
	 }


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	 
	@Override
	protected void onPause() {
		super.onPause();
	}


	
	@SuppressWarnings("unchecked")
	private void CacheCenter(String catid,String funName) {
		switch (funName) {
		case "picvideo":
			try {
				// These URL strings are the cache keys and must match those built in dataCenter
				// character for character; a different catid or posid finds no cached entry.
				MsgNews picvideo_one = gson.fromJson(mStringCache.getStringData("http://www.picnews.example/index.php?siteid=6&m=phone&a=get_position&siteid=6&sourcesiteid=1&posid=" + DdgzSetConfig.PICVIDEO_POST_ONE_KEY + "&num=1&start_index=0&order=asc"), new TypeToken<MsgNews>() {}.getType());//解析数据
				for (int i = 0; i < picvideo_one.getNews().size(); i++) {
					mCacheItems.add(picvideo_one.getNews().get(i));
				}
				MsgNews picvideo_pic = gson.fromJson(mStringCache.getStringData("http://www.picnews.example/index.php?siteid=6&m=phone&a=get_content_list&siteid=6&sourcesiteid=1&catid="+catid+"&num=6&start_index=0&order=asc"), new TypeToken<MsgNews>() {}.getType());//解析数据
				for (int i = 0; i < picvideo_pic.getNews().size(); i++) {
					mCacheItems.add(picvideo_pic.getNews().get(i));
				}
				removeAllItem();
				addAllItem(mCacheItems);
				mCacheItems.clear();
				mPullToRefreshTchListView.onRefreshComplete();
			} catch (Exception e) {
				// Rethrown so the catch in onCreate shows the no-network toast.
				throw e;//无缓存或无法解析时交给调用处提示网络不可用
			}
			break;
	   
		default:
			break;
		}
	}
	
	
	//获取每个图片分类下面的视频分类
	public void GetVideoData(final String DataUrl){
		// Cleared before the request so a repeated call does not duplicate columns.
		mPicVideoItems.clear();
		AsyncHttpClient mAsyncHttp = new AsyncHttpClient();
		mAsyncHttp.get(DataUrl, null, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only a 200 response is parsed and cached; any other code is just logged.
				if (statusCode == 200) {
					try {
					String strings = new String(responseBody, "UTF-8");
					mCacheUrlString = DataUrl;
					// Cached under the category URL, though CacheCenter reads only the two list
					// URLs.
					mStringCache.setStringData(mCacheUrlString, strings);
					Msg mMsg = gson.fromJson(strings,new TypeToken<Msg>() {}.getType());
					for (int i = 0; i < mMsg.getColumn().size(); i++) {
						mPicVideoItems.add(mMsg.getColumn().get(i));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				System.out.println("链接错误");
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			Toast.makeText(PicVideoActivity.this, "请求超时，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	});
	}

}
