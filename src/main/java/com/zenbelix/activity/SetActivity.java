/*
 * Builds the settings screen from a JSON config string. Each parsed group becomes a header row
 * followed by its own rows, all in one flat list. The group names are also collected separately
 * for the adapter.
 */
package com.zenbelix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovio.adapter.SetListAdapter;
import com.evrovio.config.DdgzSetConfig;
import com.evrovio.entity.SetColumn;
import com.evrovio.entity.setListColumn;

import java.util.ArrayList;

/**
 * 设置页面
 */
public class SetActivity extends Activity {
	private ArrayList<String> list;
	private ListView mListView;
	private ArrayList<String> groupkey=new ArrayList<String>();
	private ArrayList<String> mListA = new ArrayList<String>();
	private ArrayList<String> mListB = new ArrayList<String>();
	private ArrayList<SetColumn> mList = new ArrayList<SetColumn>();
	private ArrayList<setListColumn> mData = new ArrayList<setListColumn>();// 数据 
	private SetListAdapter mSetListAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set);
		
		// Must run before the adapter is built, because the adapter receives mData and groupkey as
		// filled here.
		initData();
		
		mListView = (ListView) findViewById(R.id.set_list);
		mSetListAdapter = new SetListAdapter(this, mData, groupkey );
		mListView.setAdapter(mSetListAdapter);
	}
	/**
	 * 初始化数据
	 */
	public void initData() {
		list=new ArrayList<String>();
		Gson gson = new Gson();
		 mList = gson.fromJson(DdgzSetConfig.SET_COLUMN, new TypeToken<ArrayList<SetColumn>>() {}.getType());
		for(int i= 0;i<mList.size();i++){
			groupkey.add(mList.get(i).getGroup());
			// A row holding only the group name marks where that group starts, and its rows follow
			// directly. For example, group A with 2 rows and group B with 1 give 5 entries: A, two
			// rows, B, one row.
			setListColumn mListColumn = new setListColumn();
			mListColumn.setColumn(mList.get(i).getGroup());
			mData.add(mListColumn);
			mData.addAll(mList.get(i).getData());
		}
	}
}
