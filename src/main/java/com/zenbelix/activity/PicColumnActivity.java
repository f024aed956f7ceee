/*
 * Shows a paged list of news items for one column, using the picture adapter when the column name
 * is "图片" and the video adapter otherwise. Data comes from a POST to a content-list URL. Each
 * response body is stored in StringCache under that URL before dataCenter parses it, so offline
 * CacheCenter can rebuild the same URL and parse the stored copy. Pull refresh and the first load
 * replace the list, while footer loads append the next page of 10 tracked by bottomInt, where 0
 * means no more pages. Duplicate items, by trimmed id, are dropped through infoHashMap, which is
 * kept in step with mListItems.
 */
package com.zenbelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovio.util.StringCache;
import com.evrovio.adapter.PicColumnAdapter;
import com.evrovio.adapter.VideoColumnAdapter;
import com.evrovio.config.DdgzSetConfig;
import com.evrovio.entity.Column;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;

/*
 * 
 * ClassName:PicColumnActivity
 * 功能:图片集与视频介绍的列表Activity
 */
public class PicColumnActivity extends Activity {

  /** 返回Button */
  private Button picBackButton;

  /** 下拉刷新ListView */
  private PullToRefreshTchListView mPullToRefreshTchListView;

  /** 图片集Adapter */
  private PicColumnAdapter mPicColumnAdapter;

  /** 视频介绍Adapter */
  private VideoColumnAdapter mVideoColumnAdapter;

  /** 列表数据 */
  private ArrayList<News> mListItems = new ArrayList<News>();

  /** 接受从上个Activity过来的Column对象 */
  private Column mColumnData;

  /** 异步请求的URL */
  private String mCacheUrlString;

  /** 解析Json数据的Gson */
  private Gson gson;

  /** 底部动态加载实现的标志位 */
  private int bottomInt;

  /** ImageLoader */
  private ImageLoader imageLoader;

  /** 缓存解析json数据的类 */
  private StringCache mStringCache;

  /** 缓存是否加载的标志位 */
  private boolean mCacheLoaded = false;

  /** 用于判断重复的Entity过来的集合 */
  private HashMap<String, News> infoHashMap = new HashMap<String, News>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_pic_column);

    // 得到上个传递过来的Intent 里面存储了点击的栏目的Column对象
    Intent columnIntent = this.getIntent();
    // getBundleExtra returns null when the extra is absent, so the caller must put the Column
    // under "ColumnEntity" inside a Bundle stored as "bundle", or the next line throws.
    Bundle bundle = columnIntent.getBundleExtra("bundle");
    mColumnData = (Column) bundle.get("ColumnEntity");

    // 初始化gson
    gson = new Gson();

    // The first page asks for items 0 to 9 and the next page starts at this index, so footer loads
    // request start_index 10, 20, 30 and so on. 0 is kept as the marker for "no more data", so
    // this must never be 0 while pages remain.
    bottomInt = 10;

    // Created before any load because both dataCenter, which writes responses, and CacheCenter,
    // which reads them, use this cache.
    mStringCache = new StringCache(this);

    // 初始化界面
    picBackButton = (Button) findViewById(R.id.picback);
    mPullToRefreshTchListView =
        (PullToRefreshTchListView) findViewById(R.id.pic_list);
    // 设置下拉刷新与底部加载监听
    mPullToRefreshTchListView
        .setOnRefreshListener(new PullToRefreshTchListView.OnRefreshListener() {
          @Override
          public void onPullRefresh() {
            SimpleDateFormat format =
                new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
            String date = format.format(new Date());
            boolean isNetworkAvailable =
                NetworkUtils.isNetworkAvailable(PicColumnActivity.this);
            // The header is closed with the timestamp before the request is sent; the
            // "column_data" step calls onRefreshComplete again once the response has been parsed.
            if (isNetworkAvailable) {
              // 结束刷新并显示刷新时间
              mPullToRefreshTchListView.onRefreshComplete(date);
              // Reloads page one with start_index 0; its response replaces the whole list and
              // resets bottomInt to 10.
              dataCenter("", mColumnData.getCatid(), "column_common");
            } else {
              Toast.makeText(PicColumnActivity.this,
                  R.string.no_network_connection_toast, Toast.LENGTH_SHORT)
                  .show();
              mPullToRefreshTchListView.onRefreshComplete(date);
            }
          }

          // 底部动态加载
          @Override
          public void onFooterRefresh() {
            // bottomInt为0表示已无更多数据
            TextView loadMoreTextView =
                (TextView) findViewById(R.id.loadmore_text);
            if (NetworkUtils.isNetworkAvailable(PicColumnActivity.this)) {
              // bottomInt becomes 0 only after a page comes back empty, so the footer is hidden
              // instead of asking again.
              if (bottomInt == 0) {
                Toast.makeText(PicColumnActivity.this, "内容已发布完", Toast.LENGTH_SHORT)
                    .show();
                loadMoreTextView.setVisibility(View.GONE);
                mPullToRefreshTchListView.onLoadMoreComplete();
              } else {
                // 有网络时从网络加载下一页
                dataCenter("", mColumnData.getCatid(),
                    "GetBottomData");
                loadMoreTextView.setVisibility(View.VISIBLE);
              }
            } else {
              if (bottomInt == 0) {
                Toast.makeText(PicColumnActivity.this,
                    R.string.no_network_connection_toast, Toast.LENGTH_SHORT)
                    .show();
                loadMoreTextView.setVisibility(View.GONE);
                mPullToRefreshTchListView.onLoadMoreComplete();
              } else {
                // Offline paging can only show pages that were fetched online before, because the
                // cache key is the exact page URL.
                CacheCenter(mColumnData.getCatid(),
                    "BottomData");
                loadMoreTextView.setVisibility(View.VISIBLE);
              }
            }
          }
        });

    picBackButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        PicColumnActivity.this.finish();
      }
    });

    ImageLoaderConfiguration config =
        ImageLoaderConfiguration.createDefault(this);

    // 初始化各自的adapter
    DisplayImageOptions options =
        new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.index_common_empty)
            .showImageOnFail(R.drawable.index_common_empty)
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

    // The ImageLoader singleton is initialised here, before either adapter receives it and starts
    // loading thumbnails.
    ImageLoader.getInstance().init(config);
    imageLoader = ImageLoader.getInstance();

    // Exactly one of the two adapters is created. addAllItem and removeAllItem repeat the same
    // name test, so they always notify the adapter that exists.
    if (mColumnData.getCatname().equals("图片"))
    {
      mPicColumnAdapter =
          new PicColumnAdapter(mListItems, PicColumnActivity.this,
              imageLoader, options);
      mPullToRefreshTchListView.setAdapter(mPicColumnAdapter);
    }
    else
    {
      mVideoColumnAdapter =
          new VideoColumnAdapter(mListItems, PicColumnActivity.this,
              imageLoader, options);
      mPullToRefreshTchListView.setAdapter(mVideoColumnAdapter);
    }

    /**
     * 有网络时从网络请求数据 <br>
     * 否则解析缓存中的json数据
     */
    if (NetworkUtils.isNetworkAvailable(this)) {
      // 做从网上下载数据来做操作的数据
      dataCenter("",
          mColumnData.getCatid(), "column_common");
      mCacheLoaded = true;
    } else {
      // 即从缓存中加载数据做操作
      CacheCenter(mColumnData.getCatid(), "column");
    }
  }

  /**
   * 根据funName发起网络请求或解析返回的JsonData
   * 
   * @param data 下载下来的JsonData
   * @param catid 栏目Id
   * @param funName 调用方法名称
   */
  private void dataCenter(String data, String catid, String funName) {
    // Works as a small dispatcher. "column_common" and "GetBottomData" build and send requests,
    // and "column_data" and "BottomLoadData" handle the matching responses, named through the
    // funName handed to DataByAsyncHttpClientPost. An unknown name does nothing.
    switch (funName) {
    case "column_common":
      // This string must match the one built in CacheCenter character for character, because the
      // response is cached under this URL.
      mCacheUrlString =
          "http://www.newsfeed.example/index.php?siteid=6&m=phone&a=get_content_list&siteid=6&sourcesiteid=1"
              + "&catid=" + catid + "&num=" + 10 + "&start_index=" + 0
              + "&order=" + "asc";
      RequestParams column_common_params = new RequestParams();
      column_common_params
          .put(
              DdgzSetConfig.POST_COLUMN_NAME,
              DdgzSetConfig.POST_COLUMN_DATA);
      DataByAsyncHttpClientPost(mCacheUrlString, catid,
          column_common_params, "column_data");
      break;
    case "column_data":
      MsgNews column_common =
          gson.fromJson(data,
              new TypeToken<MsgNews>() {}.getType());
      // 加载完数据后再清楚以前的
      removeAllItem();
      addAllItem(column_common.getNews());
      // The list now holds page one again, so the next footer load starts at index 10.
      bottomInt = 10;
      mPullToRefreshTchListView.onRefreshComplete();

      break;
    case "GetBottomData":
      RequestParams GetBottomparams = new RequestParams();
      mCacheUrlString =
          "http://www.newsfeed.example/index.php?siteid=6&m=phone&a=get_content_list&siteid=6&sourcesiteid=1"
              + "&catid=" + catid + "&num=" + 10 + "&start_index="
              + String.valueOf(bottomInt) + "&order=" + "asc";
      GetBottomparams
          .put(
              DdgzSetConfig.POST_COLUMN_NAME,
              DdgzSetConfig.POST_COLUMN_DATA);
      DataByAsyncHttpClientPost(mCacheUrlString, catid,
          GetBottomparams, "BottomLoadData");
      break;
    case "BottomLoadData":
      MsgNews bottomNews =
          gson.fromJson(data,
              new TypeToken<MsgNews>() {}.getType());
      // 如果加载完，则不添加，Toast提示一下
      if (bottomNews.getNews().size() == 0) {
        Toast.makeText(this, "已加载完", Toast.LENGTH_SHORT).show();
        bottomInt = 0;
      } else {
        addAllItem(bottomNews.getNews());
        // 请求数据之后再增加10条
        bottomInt = bottomInt + 10;
      }
      mPullToRefreshTchListView.onLoadMoreComplete();
      break;
    }
  }

  /**
   * 从网络上请求数据的方法，请求json数据并进行处理
   * 
   * @param mUrl 要请求的URL
   * @param Catid 栏目Id
   * @param params 请求参数
   * @param funName 请求成功后交给dataCenter处理的方法名称
   */
  public void DataByAsyncHttpClientPost(final String mUrl,
      final String Catid, RequestParams params, final String funName) {
    AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
    mAsyncHttpClient.post(mUrl, params, new AsyncHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
          // The body is cached before it is parsed. An unparseable body is therefore stored too,
          // and an offline read of that URL later ends in CacheCenter's catch.
          String sendString = new String(responseBody, "UTF-8");
          mStringCache.setStringData(mUrl, sendString);
          dataCenter(sendString, Catid, funName);
        } catch (Exception e) {
          e.printStackTrace();
          // 返回内容无法解析时结束本步的加载状态
          if (funName.equals("BottomLoadData")) {
            mPullToRefreshTchListView.onLoadMoreComplete();
          } else {
            mPullToRefreshTchListView.onRefreshComplete();
          }
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers,
          byte[] responseBody, Throwable error) {
        error.printStackTrace();
        Toast.makeText(PicColumnActivity.this, "请求超时，请稍后重试", Toast.LENGTH_SHORT).show();
        // Requests for page one pass "column_data", so every name other than "BottomLoadData"
        // closes the pull-refresh header.
        if (funName.equals("BottomLoadData")) {
          mPullToRefreshTchListView.onLoadMoreComplete();
        } else {
          mPullToRefreshTchListView.onRefreshComplete();
        }
      }
    });
  }

  /**
   * 主要是把News里面的数据添加到mListItems集合里面，记得去除重复的数据
   * 
   * @param list 新加载的数据
   */
  public void addAllItem(ArrayList<News> list) {
    if (mListItems != null) {
      // 按id去除重复的数据
      for (int i = 0; i < list.size(); i++) {
        News infoEntity = list.get(i);
        // Ids are trimmed before the lookup, so " 12" and "12" count as the same item, and the
        // first one seen is kept.
        if (!infoHashMap.containsKey(infoEntity.getId().trim())) {
          infoHashMap.put(infoEntity.getId().trim(), infoEntity);
          mListItems.add(infoEntity);
        }
      }
    }
    // The adapter holds mListItems itself, so notifying it is enough to show the added rows.
    if (mColumnData.getCatname().equals("图片"))
    {
      mPicColumnAdapter.notifyDataSetChanged();
    }
    else
    {
      mVideoColumnAdapter.notifyDataSetChanged();
    }
  }

  /**
   * 将mListItems里面的数据全部移除
   */
  public void removeAllItem() {
    if (mListItems != null) {
      mListItems.clear();
      // The id map is cleared together with the list. Otherwise, after a refresh, reloaded items
      // would be treated as duplicates and never shown again.
      infoHashMap.clear();
    }
    if (mColumnData.getCatname().equals("图片"))
    {
      mPicColumnAdapter.notifyDataSetChanged();
    }
    else
    {
      mVideoColumnAdapter.notifyDataSetChanged();
    }
  }

  /**
   * 把原来的缓存数据解析出来并做处理而已
   * 
   * @param catid 栏目Id
   * @param funName 调用方法名称
   */
  private void CacheCenter(String catid,
      String funName) {
    switch (funName) {
    case "column":
      // This is the same page-one URL that dataCenter uses, so it finds the body stored by the
      // last online load.
      String columnUrl =
          "http://www.newsfeed.example/index.php?siteid=6&m=phone&a=get_content_list&siteid=6&sourcesiteid=1"
              + "&catid=" + catid + "&num=" + 10 + "&start_index=" + 0
              + "&order=" + "asc";
      MsgNews column_common = null;
      // A missing cache entry or bad JSON ends in the catch, including a null result from parsing
      // that then fails on getNews. The current list is kept and only a toast is shown.
      try {
        column_common =
            gson.fromJson(mStringCache.getStringData(columnUrl),
                new TypeToken<MsgNews>() {}.getType());
        // 加载完数据后再清楚以前的
        removeAllItem();
        addAllItem(column_common.getNews());
      } catch (Exception e) {
        // 无缓存或无法解析时提示网络不可用
        Toast.makeText(this, R.string.no_network_connection_toast, Toast.LENGTH_SHORT).show();
      }
      // This runs on both outcomes so the refresh header is always closed.
      mPullToRefreshTchListView.onRefreshComplete();
      break;
    case "BottomData":
      // 从缓存中读取下一页数据
      // 一次增加10条 根据10和bottomInt判断
      mCacheUrlString =
          "http://www.newsfeed.example/index.php?siteid=6&m=phone&a=get_content_list&siteid=6&sourcesiteid=1"
              + "&catid=" + catid + "&num=" + 10 + "&start_index="
              + String.valueOf(bottomInt) + "&order=" + "asc";
      try {
        MsgNews bottomNews =
            gson.fromJson(mStringCache.getStringData(mCacheUrlString),
                new TypeToken<MsgNews>() {}.getType());
        // 如果加载完，则不添加，Toast提示一下
        if (bottomNews.getNews().size() == 0) {
          Toast.makeText(this, "已加载完", Toast.LENGTH_SHORT).show();
          bottomInt = 0;
        } else {
          addAllItem(bottomNews.getNews());
          // This advances by one page, as the online path does, so later online or offline loads
          // continue from the same position.
          bottomInt = bottomInt + 10;
        }
        mPullToRefreshTchListView.onLoadMoreComplete();
      } catch (Exception e) {
        // 无缓存时不是已加载完: 提示网络不可用，保留分页位置以便联网后继续加载
        Toast.makeText(this, R.string.no_network_connection_toast, Toast.LENGTH_SHORT).show();
        mPullToRefreshTchListView.onLoadMoreComplete();
      }
      break;
    }
  }
}
