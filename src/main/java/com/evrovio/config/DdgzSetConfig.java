/*
 * Holds app-wide constants: the site base address and request addresses built from it,
 * query-string fragments, server keys, JSON request templates, a default category list, a default
 * settings menu, and the local database name and version. Full addresses prefix SITE_URL when the
 * class initialises. The fragments ending in & carry no host or path, and their users join them to
 * a base and further parameters. All members are static final except SET_COLUMN.
 */
package com.evrovio.config;

/**
 *
 * 公共配置文件
 */
public class DdgzSetConfig {


	/**
	 * Every full address below begins with this value, so changing it moves them all; it has no
	 * trailing slash, and each appended path starts with one.
	 */
	public static final String SITE_URL="http://www.news-portal.example";
	
	public static final String APP_DOWNURL = SITE_URL+"/uploadfile/zenbelix.apk";

	/**
	 * A relative folder name with a trailing slash, not joined to SITE_URL.
	 */
	public static final String APP_PHONEURL = "ddgzapk/";

	/**
	 * Ends in & so parameters can be appended straight after it.
	 */
	public final static String SOURCE_SITE_URL =SITE_URL+  "/index.php?siteid=6&";

	/**
	 * A marker string, not an address.
	 */
	public final static String ERROR_LOADURL = "error_loadurl";

	/**
	 * Same text as APP_AD below; both are built from SITE_URL the same way.
	 */
	public static final String START_ADV_IMGURL = SITE_URL+"/index.php?m=phone&a=get_start_ad&siteid=6&sourcesiteid=1&spaceid=52&order=asc";// 广告图

	public static final String APP_AD = SITE_URL+"/index.php?m=phone&a=get_start_ad&siteid=6&sourcesiteid=1&spaceid=52&order=asc";// 广告图

	/**
	 * Not final, so it can be reassigned at run time. JSON array of two groups, B and C; each
	 * entry has a column label, a number counting from 1 within its group, and an activityName,
	 * which is empty for the second entry of group B.
	 */
	public static String SET_COLUMN = "[{\"group\":\"B\",\"data\":[{\"column\":\"我的收藏\",\"number\":\"1\",\"activityName\":\"CollecttionActivity\"},{\"column\":\"推荐给好友\",\"number\":\"2\",\"activityName\":\"\"}]},{\"group\":\"C\",\"data\":[{\"column\":\"检查更新\",\"number\":\"1\",\"activityName\":\"SetUpAppActivity\"},{\"column\":\"清除缓存\",\"number\":\"2\",\"activityName\":\"CleanCacheActivity\"},{\"column\":\"意见反馈\",\"number\":\"3\",\"activityName\":\"FeedbackActivity\"},{\"column\":\"关于我们\",\"number\":\"4\",\"activityName\":\"AboutMeActivity\"}]}]";

	/**
	 * Shares the value 22 with INDEX_POST_ONE_KEY and INDEX_POST_COMMON_KEY, so these three name
	 * the same server key; only INDEX_POST_HOT_KEY differs, with 23.
	 */
	public static final String PICVIDEO_POST_ONE_KEY = "22";// 图库首页焦点广告key

	public static final String INDEX_POST_ONE_KEY = "22";// 首页焦点广告key
	public static final String INDEX_POST_HOT_KEY = "23";// 首页热文key
	public static final String INDEX_POST_COMMON_KEY = "22";// 首页普通key

	/**
	 * JSON request templates: each asks for a thumb with width, height and autocut 1, a title with
	 * word_count 30, and inputtime of type 3. The five differ only in thumb size, for example 61
	 * by 48 here against 361 by 216 for POST_PICVIDEO_DATA.
	 */
	public static final String POST_HOT_DATA = "{\"thumb\":{\"width\":\"61\",\"height\":\"48\",\"autocut\":\"1\"},\"title\":{\"word_count\":\"30\"},\"inputtime\":{\"type\":\"3\"}}";// 热文
	public static final String POST_COLUMN_TOP_DATA = "{\"thumb\":{\"width\":\"361\",\"height\":\"150\",\"autocut\":\"1\"},\"title\":{\"word_count\":\"30\"},\"inputtime\":{\"type\":\"3\"}}";// 栏目头条数据
	public static final String POST_COLUMN_DATA = "{\"thumb\":{\"width\":\"341\",\"height\":\"110\",\"autocut\":\"1\"},\"title\":{\"word_count\":\"30\"},\"inputtime\":{\"type\":\"3\"}}";// 栏目普通内容
	public static final String POST_PICVIDEO_DATA = "{\"thumb\":{\"width\":\"361\",\"height\":\"216\",\"autocut\":\"1\"},\"title\":{\"word_count\":\"30\"},\"inputtime\":{\"type\":\"3\"}}";// 图文头部数据
	public static final String POST_PICVIDEO_COMMON_DATA = "{\"thumb\":{\"width\":\"161\",\"height\":\"99\",\"autocut\":\"1\"},\"title\":{\"word_count\":\"30\"},\"inputtime\":{\"type\":\"3\"}}";// 图文内容数据

	/**
	 * Default category list in the server's reply shape of ret, msg and data. It holds eleven
	 * top-level categories with parentid 0, listorder 1 to 11 and caticon as a path from the site
	 * root; only catid 8 and 242 have hide 1.
	 */
	public static final String INIT_COLUMN = "{\"ret\":\"0\",\"msg\":\"\",\"data\":[{\"catid\":\"344\",\"catname\":\"当代头条\",\"parentid\":\"0\",\"catdescription\":\"高度影响方向\",\"caticon\":\"/uploadfile/column_icon.png\",\"hide\":\"0\",\"listorder\":\"1\"},{\"catid\":\"345\",\"catname\":\"南明堂观察\",\"parentid\":\"0\",\"catdescription\":\"高度影响方向\",\"caticon\":\"/uploadfile/nanmingtang.png\",\"hide\":\"0\",\"listorder\":\"2\"},{\"catid\":\"236\",\"catname\":\"人事任免\",\"parentid\":\"0\",\"catdescription\":\"高度影响方向\",\"caticon\":\"/uploadfile/renshi.png\",\"hide\":\"0\",\"listorder\":\"3\"},{\"catid\":\"90\",\"catname\":\"反腐镜鉴\",\"parentid\":\"0\",\"catdescription\":\"高度影响方向\",\"caticon\":\"/uploadfile/fanfu.png\",\"hide\":\"0\",\"listorder\":\"4\"},{\"catid\":\"215\",\"catname\":\"三新贵州\",\"parentid\":\"0\",\"catdescription\":\"高度影响方向\",\"caticon\":\"/uploadfile/sanxin.png\",\"hide\":\"0\",\"listorder\":\"5\"},{\"catid\":\"92\",\"catname\":\"先睹为快\",\"parentid\":\"0\",\"catdescription\":\"高度影响方向\",\"caticon\":\"/uploadfile/xiandu.png\",\"hide\":\"0\",\"listorder\":\"6\"},{\"catid\":\"6\",\"catname\":\"党建视野\",\"parentid\":\"0\",\"catdescription\":\"高度影响方向\",\"caticon\":\"/uploadfile/dangjian.png\",\"hide\":\"0\",\"listorder\":\"7\"},{\"catid\":\"233\",\"catname\":\"时代先锋\",\"parentid\":\"0\",\"catdescription\":\"高度影响方向\",\"caticon\":\"/uploadfile/shidai.png\",\"hide\":\"0\",\"listorder\":\"8\"},{\"catid\":\"8\",\"catname\":\"图片\",\"parentid\":\"0\",\"catdescription\":\"高度影响方向\",\"caticon\":\"/uploadfile/tuhuan.png\",\"hide\":\"1\",\"listorder\":\"9\"},{\"catid\":\"242\",\"catname\":\"视频\",\"parentid\":\"0\",\"catdescription\":\"高度影响方向\",\"caticon\":\"/uploadfile/tuhuan.png\",\"hide\":\"1\",\"listorder\":\"10\"},{\"catid\":\"243\",\"catname\":\"时评精选\",\"parentid\":\"0\",\"catdescription\":\"高度影响方向\",\"caticon\":\"/uploadfile/shiping.png\",\"hide\":\"0\",\"listorder\":\"11\"}]}";
	/**
	 * Local database schema version and file name.
	 */
	public static final int DB_VERSION = 1;
	public static final String DB_NAME = "zenbelix.db";

	/**
	 * Asks for category 344, the first entry in INIT_COLUMN, ten items starting from index 0.
	 */
	public  static final String APP_COMMONURL = SITE_URL+"/index.php?m=phone&a=get_content_list&siteid=6&sourcesiteid=1&catid=344&num=10&start_index=0&order=asc";// 首页

	/**
	 * Query fragments with no host or path, each ending in & for more parameters;
	 * GET_SPECIALCOLUMN_URL carries no siteid, unlike the other three.
	 */
	public final static String COMMON_COLUMN_URL = "m=phone&a=get_content_list&siteid=6&sourcesiteid=1&";// 获取栏目内容列表

	public final static String GET_SPECIALCOLUMN_URL = "m=phone&a=get_special_content_list&sourcesiteid=1&";// 获取专栏

	public final static String INDEX_POST_URL = "m=phone&a=get_position&siteid=6&sourcesiteid=1&";// 获取首页所有数据

	/**
	 * Starts with the path but has no host, and unlike the fragments it does not end in &, so any
	 * added parameter needs its own leading &.
	 */
	public final static String SERCH_URL = "/index.php?m=phone&a=search&siteid=6&sourcesiteid=1&search_type=1";// 搜索url

	public final static String APP_COLUMNURL = SITE_URL+"/index.php?m=phone&a=get_category&siteid=6&get_sub_cat=0&order=asc";// 获取栏目操作
	public static final String APP_UPAPPURL = SITE_URL+"/index.php?m=pversion&c=pversion&a=phone_version&siteid=6";

	/**
	 * Full address for the same action as GET_SPECIALCOLUMN_URL, with siteid 6 added.
	 */
	public final static String SPECIAL_TYPELIST_URL = SITE_URL+"/index.php?m=phone&a=get_special_content_list&siteid=6&sourcesiteid=1&";

	public final static String GET_LIKES_URL = "m=phone&a=add_like&siteid=6&sourcesiteid=1&";

	/**
	 * A field name, not an address.
	 */
	public final static String POST_COLUMN_NAME = "extend_param";// 各个专栏字段名字

}
