/*
 * Stores favourite news items in a SQLite table named News. Callers first open the database with
 * opWriteDatabase or opReadDatabase, which sets the shared mDatabase field that every other method
 * queries. They then check hasTable and call createTable if needed, save or page through rows, and
 * finally call closeDatabase. The helper's onCreate does nothing, so the table exists only after
 * createTable has run.
 */
package com.evrovio.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovio.config.DdgzSetConfig;
import com.evrovio.entity.News;

import java.util.ArrayList;

/**
 * 收藏数据库工具：News表存放收藏的新闻
 */
public class DatabaseUtils {

	private SQLiteOpenHelper mHelper;
	/**
	 * Null until one of the open methods succeeds; hasTable, createTable, saveNews and
	 * getScrollData all use it without checking.
	 */
	private SQLiteDatabase mDatabase;
	private Gson gson = new Gson();

	public DatabaseUtils(Context context) {
		// 表由createTable创建，helper只负责打开数据库
		mHelper = new SQLiteOpenHelper(context, DdgzSetConfig.DB_NAME, null, DdgzSetConfig.DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * 以只读方式打开数据库
	 * @return 是否打开
	 */
	public boolean opReadDatabase() {
		try {
			// getReadableDatabase may still hand back a writable handle. A SQLiteException is
			// logged and reported as false, leaving mDatabase as it was.
			mDatabase = mHelper.getReadableDatabase();
			return true;
		} catch (SQLiteException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 以读写方式打开数据库
	 * @return 是否打开
	 */
	public boolean opWriteDatabase() {
		try {
			mDatabase = mHelper.getWritableDatabase();
			return true;
		} catch (SQLiteException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 关闭数据库
	 */
	public void closeDatabase() {
		// Closing the helper closes the database it opened, so mDatabase must be reopened before
		// any further query.
		mHelper.close();
	}

	/**
	 * 表是否存在
	 */
	public boolean hasTable(String tableName) {
		// Counts sqlite_master rows of type table with the given name. A count query always yields
		// exactly one row, so moveToFirst and getInt(0) need no empty check.
		Cursor cursor = mDatabase.rawQuery("select count(*) from sqlite_master where type='table' and name=?",
				new String[] { tableName });
		cursor.moveToFirst();
		boolean has = cursor.getInt(0) > 0;
		cursor.close();
		return has;
	}

	/**
	 * 创建News表（pictures为图集图片地址的JSON数组）
	 */
	public void createTable() {
		// "if not exists" makes a repeated call harmless. The autoincrement _id records insertion
		// order, which getScrollData sorts on.
		mDatabase.execSQL("create table if not exists News (_id integer primary key autoincrement, id text, catid text, title text, thumb text, description text, inputtime text, modelid text, url text, pictures text)");
	}

	/**
	 * 收藏一条新闻，同一条(catid、id相同)只存一次
	 * @return 是否新收藏
	 */
	public boolean saveNews(News news) {
		// Duplicates are checked on the pair id and catid: the same id under another catid counts
		// as a different item and is saved.
		Cursor cursor = mDatabase.rawQuery("select _id from News where id=? and catid=?",
				new String[] { news.getId(), news.getCatid() });
		boolean has = cursor.moveToFirst();
		cursor.close();
		if (has) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("id", news.getId());
		values.put("catid", news.getCatid());
		values.put("title", news.getTitle());
		values.put("thumb", news.getThumb());
		values.put("description", news.getDescription());
		values.put("inputtime", news.getInputtime());
		values.put("modelid", news.getModelid());
		values.put("url", news.getUrl());
		// Gson writes the picture list as a JSON array string, or as the text null when the list
		// is null.
		values.put("pictures", gson.toJson(news.getPictures()));
		mDatabase.insert("News", null, values);
		return true;
	}

	/**
	 * 分页读取收藏，最新收藏的在前
	 * @param offset 起始位置
	 * @param count 条数
	 */
	public ArrayList<News> getScrollData(int offset, int count) {
		ArrayList<News> list = new ArrayList<News>();
		// SQLite's "limit a,b" skips a rows and then returns up to b. Offset 20 with count 10
		// yields the 21st to 30th newest saved items; past the end the result is an empty list.
		Cursor cursor = mDatabase.rawQuery("select * from News order by _id desc limit ?,?",
				new String[] { String.valueOf(offset), String.valueOf(count) });
		while (cursor.moveToNext()) {
			News news = new News();
			news.setId(cursor.getString(cursor.getColumnIndex("id")));
			news.setCatid(cursor.getString(cursor.getColumnIndex("catid")));
			news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			news.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
			news.setDescription(cursor.getString(cursor.getColumnIndex("description")));
			news.setInputtime(cursor.getString(cursor.getColumnIndex("inputtime")));
			news.setModelid(cursor.getString(cursor.getColumnIndex("modelid")));
			news.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			// Parses the stored JSON back into a list; a stored null gives a null pictures list.
			ArrayList<String> pictures = gson.fromJson(cursor.getString(cursor.getColumnIndex("pictures")),
					new TypeToken<ArrayList<String>>() {
					}.getType());
			news.setPictures(pictures);
			list.add(news);
		}
		cursor.close();
		return list;
	}
}
