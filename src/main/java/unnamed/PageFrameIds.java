/*
 * Declares the app's page frame ids as int constants on an interface, so every field is implicitly
 * public, static and final and is a compile-time constant that javac copies into each class
 * reading it. Each constant carries a @PageFrame annotation pairing the id with a navigation id
 * and an Android layout resource from the generated R class. Many ids share one navId and layout
 * and differ only in their int value. A few names share both the int value and an identical
 * annotation, so they work as aliases. Changing a value here needs a rebuild of every user, not
 * just of this interface.
 */
package unnamed;

import com.evtanix.android.futures.R;

/**
 * Page frame ids, each annotated with its navigation id and layout.
 */
public interface PageFrameIds {
	/**
	 * layoutRes takes R.layout fields directly, which the language allows only because those
	 * fields are constant expressions; annotation elements cannot take values computed at run
	 * time.
	 */
	@PageFrame(navId = 1003, layoutRes = R.layout.pagequeue_messagecenter)			public static final int FRAMEID_MESSAGE_CENTER = 2822;
	/**
	 * This entry and the next both use navId 1001 and the pagequeue_stock layout. The annotation
	 * therefore cannot tell them apart, and only the ints 2811 and 2812 do.
	 */
	@PageFrame(navId = 1001, layoutRes = R.layout.pagequeue_stock)					public static final int FRAMEQUEUEID_STOCK_GEGU = 2811;
	@PageFrame(navId = 1001, layoutRes = R.layout.pagequeue_stock)					public static final int FRAMEQUEUEID_STOCK_GUZHI = 2812;
	/**
	 * The pagequeue layouts here go with navIds 1001 to 1003, while most other entries sit in the
	 * low hundreds or the 500s.
	 */
	@PageFrame(navId = 1002, layoutRes = R.layout.pagequeue_zixun)					public static final int FRAMEQUEUEID_ZIXUN = 2690;
	
	//pages first open
	@PageFrame(navId = 300, layoutRes = R.layout.pagequeue_firstpage_frame)			public static final int FRAMEID_FIRSTPAGE = 2790;
	
	/**
	 * These landscape index charts on navIds 339 and 338 pair with the portrait versions on navIds
	 * 336 and 337 declared further down. Each orientation has its own navId and layout.
	 */
	@PageFrame(navId = 339, layoutRes = R.layout.page_dp_fenshi_h_new) 				public static final int FRAMEID_GZ_FENSHI_LANDSCAPE = 2224;
	@PageFrame(navId = 338, layoutRes = R.layout.page_dp_kline_h_new) 				public static final int FRAMEID_GZ_KLINE_LANDSCAPE = 2226;
	/**
	 * The trade pages use ids in the 12000 range. Here 12007 and 12008 follow 12006, the
	 * order-entry page on navId 325 declared later.
	 */
	@PageFrame(navId = 326, layoutRes = R.layout.transation_weituo_table) 			public static final int FRAMEID_TRADE_CHEDAN = 12007;
	@PageFrame(navId = 327, layoutRes = R.layout.transation_chengjiao_table) 		public static final int FRAMEID_TRADE_CHENGJIAO = 12008;
	/**
	 * The navigation entry 12020 is followed by consecutive ids 12021 to 12023 on navIds 329 to
	 * 331, one for each transfer layout.
	 */
	@PageFrame(navId = 328, layoutRes = R.layout.pagenavi_transfer) 				public static final int PAGENAVIID_YZZZ_PAGE_NAVI = 12020;
	@PageFrame(navId = 329, layoutRes = R.layout.page_weituo_bankto_stock) 		public static final int FRAMEID_YZZZ_ZHUANRU = 12021;
	@PageFrame(navId = 330, layoutRes = R.layout.page_weituo_stockto_bank) 		public static final int FRAMEID_YZZZ_ZHUANCHU = 12022;
	@PageFrame(navId = 331, layoutRes = R.layout.page_weituo_transfer_results)      public static final int FRAMEID_YZZZ_MINGXI = 12023;
	@PageFrame(navId = 306, layoutRes = R.layout.page_metal_sjs_kline_portrait)		public static final int FRAMEID_METAL_SJS_KLINE_V = 2361;
	@PageFrame(navId = 307, layoutRes = R.layout.page_metal_sjs_kline_h_new)		public static final int FRAMEID_METAL_SJS_KLINE_H = 2363;
	@PageFrame(navId = 308, layoutRes = R.layout.page_metal_sjs_fenshi_h_new)		public static final int FRAMEID_METAL_SJS_FENSHI_H = 2362;
	/**
	 * The extra space and the missing space around the name do not affect the constant; the value
	 * is 1726.
	 */
	@PageFrame(navId = 340, layoutRes = R.layout.page_feedback_sendmessage) 		public static final int  FRAMEID_PAGE_FEEDBACK_SEND_MSG= 1726;
	@PageFrame(navId = 341, layoutRes = R.layout.page_hexin_hide_funciton) 			public static final int FRAMEID_HIDE_FUNCITON = 10001;
	/**
	 * In this block navId and id rise together: 343/2338, 344/2339, 345/2340 and 346/2341. The
	 * declarations list fenshi before kline, so the V and H halves of each chart are not adjacent
	 * in id order.
	 */
	@PageFrame(navId = 343, layoutRes = R.layout.page_waihui_huobi_fenshi) 			public static final int FRAMEID_WAIHUI_HUOBI_FENSHI_V = 2338;
	@PageFrame(navId = 345, layoutRes = R.layout.page_waihui_huobi_fenshi_h_new) 	public static final int FRAMEID_WAIHUI_HUOBI_FENSHI_H = 2340;
	@PageFrame(navId = 344, layoutRes = R.layout.page_waihui_huobi_kline) 			public static final int FRAMEID_WAIHUI_HUOBI_KLINE_V = 2339;
	@PageFrame(navId = 346, layoutRes = R.layout.page_waihui_huobi_kline_h_new) 	public static final int FRAMEID_WAIHUI_HUOBI_KLINE_H = 2341;
	@PageFrame(navId = 347, layoutRes = R.layout.page_trade_setting) 				public static final int FRAMEID_TRADE_SETTING = 10002;
	@PageFrame(navId = 348, layoutRes = R.layout.page_trade_info_setting) 			public static final int FRAMEID_TRADE_INFO_SETTING = 10003;
	/**
	 * The ordinary password-change pages 12025 and 12026 sit under the navigation entry 12028 on
	 * navId 517. Separate forced first-change pages, 12032 and 12031, appear near the end with
	 * navIds 522 and 521.
	 */
	@PageFrame(navId = 349, layoutRes = R.layout.page_change_trade_password) 		public static final int FRAMEID_CHANGE_TRADE_PWD = 12025;
	@PageFrame(navId = 350, layoutRes = R.layout.page_change_capital_password) 		public static final int FRAMEID_CHANGE_CAPITAL_PWD = 12026;
	/**
	 * Same lockstep pattern as the block above: navIds 351 to 354 map to ids 2364 to 2367 in
	 * declaration order.
	 */
	@PageFrame(navId = 351, layoutRes = R.layout.page_yuanyou_fenshi) 				public static final int FRAMEID_YUANYOU_FENSHI_V = 2364;
	@PageFrame(navId = 352, layoutRes = R.layout.page_yuanyou_fenshi_h_new) 		public static final int FRAMEID_YUANYOU_FENSHI_H = 2365;
	@PageFrame(navId = 353, layoutRes = R.layout.page_yuanyou_kline) 				public static final int FRAMEID_YUANYOU_KLINE_V = 2366;
	@PageFrame(navId = 354, layoutRes = R.layout.page_yuanyou_kline_h_new)			public static final int FRAMEID_YUANYOU_KLINE_H = 2367;
	/**
	 * Together with 12001 for the login page on navId 313 and 12003 for the closed page, this
	 * fills the first three 12000-range ids, each with its own navId.
	 */
	@PageFrame(navId = 355, layoutRes = R.layout.page_unopen_account)				public static final int FRAMEID_WEITUO_UNOPEN_ACCOUNT = 12002;
	/**
	 * The query navigation entry 12009 is followed by the history pages 12010 and 12011 on navIds
	 * 357 and 358.
	 */
	@PageFrame(navId = 356, layoutRes = R.layout.pagenavi_trade_query)				public static final int PAGENAVIID_TRADE_QUERY_PAGE_NAVI = 12009;
	@PageFrame(navId = 357, layoutRes = R.layout.page_hisotry_chengjiao)			public static final int FRAMEID_TRADE_HISTORY_CHENGJIAO = 12010;
	@PageFrame(navId = 358, layoutRes = R.layout.page_hisotry_weituo)				public static final int FRAMEID_TRADE_HISTORY_WEITUO = 12011;
	@PageFrame(navId = 359, layoutRes = R.layout.page_trade_closed)					public static final int FRAMEID_WEITUO_TRADE_CLOSED = 12003;
	@PageFrame(navId = 363, layoutRes = R.layout.page_mingxi_detail)				public static final int FRAMEID_MINGXI_DETAIL = 2600;
	@PageFrame(navId = 369, layoutRes = R.layout.page_personal_center)				public static final int FRAMEID_PERSONAL_CENTER_NEW = 2793;
	@PageFrame(navId = 370, layoutRes = R.layout.page_pull_to_refresh_news_cankao)	public static final int FRAMEID_REDIAN_ZIXUN = 2997;
	@PageFrame(navId = 371, layoutRes = R.layout.page_mycapital)					public static final int FRAMEID_MY_CAPITAL = 2279;
	@PageFrame(navId = 372, layoutRes = R.layout.page_weituo_login_account_list) 	public static final int FRAMEID_WEITUO_ACCOUNT_LITS = 12030;
	@PageFrame(navId = 373, layoutRes = R.layout.page_price_comparsion) 		 	public static final int FRAMEID_PRICE_COMPARSION = 2425;
	@PageFrame(navId = 374, layoutRes = R.layout.page_price_comparsion_help) 		public static final int FRAMEID_PRICE_COMPARSION_HELP = 2426;
	@PageFrame(navId = 375, layoutRes = R.layout.page_userinfo)						public static final int FRAMEID_USER_AVATARINFO = 2794;
	@PageFrame(navId = 376, layoutRes = R.layout.page_edit_nickname)				public static final int FRAMEID_USER_EDIT_NICKNAME = 2795;
	@PageFrame(navId = 377, layoutRes = R.layout.page_clip_head)			    	public static final int FRAMEID_USER_CLIPHEADER = 2796;
	/**
	 * This id belongs to the upgrade-dialog group 2050 to 2057 declared further down. Each of
	 * those has its own navId in 106 to 110, and the install-notice page 2814 uses navId 114.
	 */
	@PageFrame(navId = 107, layoutRes = R.layout.page_update_friendly)				public static final int FRAMEID_DIALOG_UPGRADE_FRIENDLY = 2052;
	@PageFrame(navId = 516, layoutRes = R.layout.page_pick_qihuo_company)			public static final int FRAMEID_CHOICE_QIHUO_COMPANY = 4310;
	/**
	 * The name spells PAGENAVID, not PAGENAVIID as on the other navigation entries. The constant
	 * has to be referenced by this exact spelling.
	 */
	@PageFrame(navId = 517, layoutRes = R.layout.pagenavi_modify_pwd)				public static final int PAGENAVID_CHANGE_PWD = 12028;
	
	
	
	@PageFrame(navId = 511, layoutRes = R.layout.component_stock_search) 			public static final int FRAMEID_QIHUO_SEARCH = 2402;
	/**
	 * The list page here and the next two entries use three different layouts, but the two gnqh
	 * entries share navId 513 and one layout. Ids 2374 and 2376 are the only difference between
	 * them.
	 */
	@PageFrame(navId = 512, layoutRes = R.layout.page_hangqing_gwqh_bottom_index_list)		public static final int FRAMEID_GWQH_LIST_PAGE = 2368;
	@PageFrame(navId = 513, layoutRes = R.layout.page_hangqing_gnqh_bottom_index_list)		public static final int FRAMEID_GNQH_LIST_PAGE = 2374;
	@PageFrame(navId = 513, layoutRes = R.layout.page_hangqing_gnqh_bottom_index_list)			public static final int FRAMEID_GNQH_LIST_HIGHT_PAGE = 2376;
	@PageFrame(navId = 508, layoutRes = R.layout.page_hangqing_qita)						public static final int FRAMEID_HANGQING_QH_MARKET = 2403;
	@PageFrame(navId = 514, layoutRes = R.layout.page_hangqing_waihui_first_page)		public static final int FRAMEID_EXCHANGE_QUOTATIONS = 2275;
	/**
	 * Ids 2202 to 2204 continue from 2201, the selfstock page on navId 318 further down. The
	 * navIds themselves are 518, 515 and 560.
	 */
	@PageFrame(navId = 518, layoutRes = R.layout.page_hangqing_guzhi_table)					public static final int FRAMEID_GZ = 2202;
	@PageFrame(navId = 515, layoutRes = R.layout.page_hangqing_zhuli_qihuo_list)			public static final int FRAMEID_ZLQIH = 2203;
	@PageFrame(navId = 560, layoutRes = R.layout.page_hangqing_zonglan)						public static final int FRAMEID_ZONGLAN = 2204;
	
	
	
	@PageFrame(navId = 313, layoutRes = R.layout.page_trade_login) 					public static final int FRAMEID_WEITUO_LOGIN = 12001;
	
	/**
	 * The profit-loss ids 2913, 2914 and 2916 leave room for 2915 and 2917. Those two are the add
	 * and edit pages, which share navId 540.
	 */
	@PageFrame(navId = 539, layoutRes = R.layout.page_profit_loss) 					public static final int FRAMEID_PROGIT_LOSS = 2914;
	@PageFrame(navId = 538, layoutRes = R.layout.page_profit_loss_history) 			public static final int FRAMEID_PROGIT_LOSS_HISTORY = 2913;
	@PageFrame(navId = 541, layoutRes = R.layout.page_profit_loss_list) 			public static final int FRAMEID_PROGIT_LOSS_LIST = 2916;
	
	/**
	 * The API news list 1571 and channel page 1570 use navIds 554 and 553. The four
	 * pull-to-refresh news pages after them take ids 1564 to 1567 on navIds 320 to 323.
	 */
	@PageFrame(navId = 554, layoutRes = R.layout.page_pull_to_refresh_news_api)		public static final int FRAMEID_NEWS_API = 1571;
	@PageFrame(navId = 553, layoutRes = R.layout.page_news_channel_api)				public static final int FRAMEID_NEWS_WEB = 1570;
	@PageFrame(navId = 320, layoutRes = R.layout.page_pull_to_refresh_news_jingjiyaowen)	public static final int FRAMEID_ZX_REALTIME_NEWS = 1564;
	@PageFrame(navId = 321, layoutRes = R.layout.page_pull_to_refresh_news_comment)		public static final int FRAMEID_ZZ_DUJIAJINGPING = 1565;
	@PageFrame(navId = 322, layoutRes = R.layout.page_pull_to_refresh_news_trade_skill)	public static final int FRAMEID_ZX_TRADE_SKILL = 1566;
	@PageFrame(navId = 323, layoutRes = R.layout.page_pull_to_refresh_news_headline)		public static final int FRAMEID_ZX_GUZHIQIHUO = 1567;
	
	
	/**
	 * The commodity index chart set spans navIds 548 to 551. Fenshi portrait 2372 and landscape
	 * 2373 come first, then kline portrait 2377 and this landscape kline 2375.
	 */
	@PageFrame(navId = 551, layoutRes = R.layout.page_kline_h_new_commodity_index)			public static final int FRAMEID_COMMODITY_INDEX_KLINE_LANDSCAPE = 2375;
	@PageFrame(navId = 559, layoutRes = R.layout.landscape_enlarge_activity)			public static final int FRAMEID_ACCOUNT_LANDSCAPE_ENLARGE = 2818;
	

	/**
	 * Ids 2804, 2805 and 12033 use navIds 203 to 205, and the browser stack layout below takes
	 * 206.
	 */
	@PageFrame(navId = 203, layoutRes = R.layout.page_common_browser)					public static final int FRAMEID_COMMON_BROWSER = 2804;
	@PageFrame(navId = 204, layoutRes = R.layout.page_tzck_browser)						public static final int FRAMEID_TZCK_BROWSER = 2805;
	@PageFrame(navId = 205, layoutRes = R.layout.page_common_browser_theme)				public static final int FRAMEID_COMMON_BROWSER_THEME = 12033;
	
	
	/**
	 * This entry and the next two repeat FRAMEID_COMMON_BROWSER's navId 203 and
	 * page_common_browser layout. Whatever their names distinguish is not carried by the
	 * annotation, and only the ints 2808, 1727 and 2816 differ.
	 */
	@PageFrame(navId = 203, layoutRes = R.layout.page_common_browser)					public static final int FRAMEID_COMMON_BROWSER_NOT_TEMP_STACK = 2808;
	@PageFrame(navId = 203, layoutRes = R.layout.page_common_browser)					public static final int FRAMEID_COMMON_BROWSER_HIGH_STACKLEVEL = 1727;
	@PageFrame(navId = 203, layoutRes = R.layout.page_common_browser)					public static final int FRAMEID_BROWSER_SECOND_HIGH_STACKLEVEL = 2816;
	@PageFrame(navId = 206, layoutRes = R.layout.page_browser_stack_layout)				public static final int FRAMEID_BROWSER_LAYOUT = 2817;
	
	
	/**
	 * The single-stock pages here use the smallest navIds in the interface, 5, 34 and 36.
	 */
	@PageFrame(navId = 5, layoutRes = R.layout.page_gg_kline_new)						public static final int FRAMEID_GG_KLINE_PORTRAIT = 2216;
	/**
	 * PAGEQUEUEID_GG_PRICE further down has the same value 2205, navId 34 and layout, so the two
	 * names are interchangeable. A switch over ids cannot list both as cases, because duplicate
	 * case labels do not compile.
	 */
	@PageFrame(navId = 34, layoutRes = R.layout.page_gg_stock_price)					public static final int FRAMEID_STOCK_GG_PRICE = 2205;
	@PageFrame(navId = 36, layoutRes = R.layout.page_stock_cjmx)						public static final int PAGEID_GG_MINXI_SIMPLE = 1214;
	
	/**
	 * NavIds 2002 and 2001 are the largest in the interface.
	 */
	@PageFrame(navId = 2002, layoutRes = R.layout.page_lunjintang)						public static final int PAGEID_LUNJINTANG = 2993;
	@PageFrame(navId = 2001, layoutRes = R.layout.page_hxim_chat)						public static final int PAGEID_HXIM_CHAT = 2992;
	/**
	 * Add and edit share navId 540 and the trade_profit_loss_add layout. Only the ids 2915 and
	 * 2917 separate the two modes.
	 */
	@PageFrame(navId = 540, layoutRes = R.layout.trade_profit_loss_add) 				public static final int FRAMEID_PROGIT_LOSS_ADD = 2915;
	@PageFrame(navId = 540, layoutRes = R.layout.trade_profit_loss_add) 				public static final int FRAMEID_PROGIT_LOSS_EDIT = 2917;
	@PageFrame(navId = 557, layoutRes = R.layout.page_account_analysis_layout) 			public static final int FRAMEID_ACCOUNT_ANALYSIS = 12040;
	@PageFrame(navId = 556, layoutRes = R.layout.page_futures_date_bill_check) 			public static final int FRAMEID_BILL_CHECK = 2501;
	
	
	/**
	 * The list and condition pages use navIds 333 and 334 in the opposite order from their ids,
	 * 2105 and 2104.
	 */
	@PageFrame(navId = 333, layoutRes = R.layout.component_check_prewraning_list) 	public static final int FRAMEID_STOCK_PRICE_ADD_LIST = 2105;
	@PageFrame(navId = 334, layoutRes = R.layout.component_add_prewraning_condition)public static final int FRAMEID_STOCK_PRICE_ADD_CONDITION = 2104;
	@PageFrame(navId = 548, layoutRes = R.layout.page_fenshi_commodity_index)		public static final int FRAMEID_COMMODITY_INDEX_FENSHI = 2372;
	@PageFrame(navId = 549, layoutRes = R.layout.page_fenshi_h_new_commodity_index)	public static final int FRAMEID_COMMODITY_INDEX_FENSHI_LANDSCAPE = 2373;
	@PageFrame(navId = 550, layoutRes = R.layout.page_kline_commodity_index)		public static final int FRAMEID_COMMODITY_INDEX_KLINE_PORTRAIT = 2377;

	/**
	 * This name ends in an underscore and must be referenced exactly as written. It shares navId
	 * 547 and the table layout with the next entry, and only 2371 and 2370 tell them apart.
	 */
	@PageFrame(navId = 547, layoutRes = R.layout.page_hangqing_commodity_index_table)public static final int FRAMEID_COMMODITY_INDEX_LANDSCAPE_ = 2371;
	@PageFrame(navId = 547, layoutRes = R.layout.page_hangqing_commodity_index_table) public static final int FRAMEID_COMMODITY_INDEX = 2370;
	
	
	/**
	 * Each precious-metal table layout has one navId and two ids: navId 317 carries 2359 and 2353,
	 * navId 315 carries 2356 and 2350, and navId 316 carries 2357 and 2358.
	 */
	@PageFrame(navId = 317, layoutRes = R.layout.page_hangqing_sjs_guijinshu_table)	public static final int FRAMEID_SJS_GJS_STOCK = 2359;
	@PageFrame(navId = 315, layoutRes = R.layout.page_hangqing_jgs_guijinshu_table)public static final int FRAMEID_GJS_STOCK_LANDSCAPE = 2356;
	@PageFrame(navId = 317, layoutRes = R.layout.page_hangqing_sjs_guijinshu_table)	public static final int FRAMEID_SJS_GJS_STOCK_LANDSCAPE = 2353;
	@PageFrame(navId = 316, layoutRes = R.layout.page_hangqing_gj_guijinshu_table)public static final int FRAMEID_GJ_GJS_STOCK = 2357;
	@PageFrame(navId = 316, layoutRes = R.layout.page_hangqing_gj_guijinshu_table)public static final int FRAMEID_GJ_GJS_STOCK_LANDSCAPE = 2358;
	/**
	 * This pair repeats the values 2357 and 2358 and the same navId 316 and layout as the two
	 * entries above, so each name is an alias of the matching GJ_GJS constant.
	 */
	@PageFrame(navId = 316, layoutRes = R.layout.page_hangqing_gj_guijinshu_table)public static final int FRAMEID_ZJLX_ZIXUANGU = 2357;
	@PageFrame(navId = 316, layoutRes = R.layout.page_hangqing_gj_guijinshu_table)public static final int FRAMEID_ZJLX_ZIXUANGU_LANDSCAPE = 2358;
	@PageFrame(navId = 315, layoutRes = R.layout.page_hangqing_jgs_guijinshu_table) public static final int FRAMEID_GJS_STOCK = 2350;
	/**
	 * The SMS steps run backwards in declaration: step three is 1720 on navId 143, and step two is
	 * 1719 on navId 142.
	 */
	@PageFrame(navId = 143, layoutRes = R.layout.page_three_step_send_sms) 			public static final int FRAMEID_LEVEL2_BUY_SMS_THREE = 1720;
	@PageFrame(navId = 142, layoutRes = R.layout.page_two_step_send_sms) 			public static final int FRAMEID_LEVEL2_BUY_SMS_TWO = 1719;
	@PageFrame(navId = 312, layoutRes = R.layout.page_landscape_webview)			public static final int FRAMEID_LANDSCAPE_BROWSER = 2369;
	
	
	/**
	 * The order-entry page 12006 precedes 12007 and 12008 declared at the top. The monthly bill
	 * 12029 below pairs with the daily bill 12027 on navId 519 near the end.
	 */
	@PageFrame(navId = 325, layoutRes = R.layout.page_transaction) 					public static final int FRAMEID_TRADE_XIADAN = 12006;
	@PageFrame(navId = 520, layoutRes = R.layout.page_query_futures_bill_month)		public static final int FRAMEID_QUERY_BILL_MONTH = 12029;
	@PageFrame(navId = 106, layoutRes = R.layout.page_update_force_first) 			public static final int FRAMEID_DIALOG_UPGRADE = 2051;
	
	@PageFrame(navId = 108, layoutRes = R.layout.page_download_progress) 			public static final int FRAMEID_DIALOG_DOWNLOAD_PROGRESS = 2053;
	/**
	 * Within the upgrade group the ids and navIds follow different orders. 2050 maps to navId 110,
	 * 2051 to 106, 2052 to 107, 2053 to 108 and 2057 to 109.
	 */
	@PageFrame(navId = 110, layoutRes = R.layout.page_update_force) 				public static final int FRAMEID_DIALOG_UPGRADE_F = 2050;
	@PageFrame(navId = 114, layoutRes = R.layout.page_update_install_force) 		public static final int FRAMEID_DIALOG_UPGRADE_FORCE_NOTICE = 2814;
	@PageFrame(navId = 109, layoutRes = R.layout.page_update_install) 				public static final int FRAMEID_DIALOG_UPGRADE_NOTICE = 2057;
	/**
	 * The file-download progress page takes id 2991 and navId 543. It is separate from the upgrade
	 * download dialog 2053 on navId 108.
	 */
	@PageFrame(navId = 543, layoutRes = R.layout.page_download_file_progress) 		public static final int PAGEID_DOWNLOAD = 2991;

	/**
	 * Settings pages use small navIds, 22, 25, 72, 97 and 103, and are declared in no numeric
	 * order.
	 */
	@PageFrame(navId = 25, layoutRes = R.layout.page_setting_dingpan) 				public static final int FRAMEID_FLOATWINDOW_SETTING = 2285;
	@PageFrame(navId = 22, layoutRes = R.layout.page_system_config) 				public static final int FRAMEID_SYSTEM_SETTING = 2282;
	@PageFrame(navId = 72, layoutRes = R.layout.page_selfstock_setting) 			public static final int FRAMEID_SETTING_SELFSTOCK = 2228;
	@PageFrame(navId = 97, layoutRes = R.layout.page_font_setting) 					public static final int FRAMEID_WEBVIEW_FONT_SETTING = 2100;
	@PageFrame(navId = 103, layoutRes = R.layout.page_forgetpwd) 					public static final int FRAMEID_FORGET_PASSWORD = 2206;
	
	@PageFrame(navId = 319, layoutRes = R.layout.page_outer_future)					public static final int FRAMEID_OUTER_FUTURE = 2222;
	@PageFrame(navId = 24, layoutRes = R.layout.page_product_introduce) 			public static final int FRAMEID_PRODUCT_INTRDUCE = 2008;
	@PageFrame(navId = 161, layoutRes = R.layout.page_stock_pool_web) 				public static final int FRAMEID_STOCK_POOL_WEB = 2715;

	@PageFrame(navId = 199, layoutRes = R.layout.page_zhengu_browser) 				public static final int FRAMEID_ZHENGU = 2799;
	@PageFrame(navId = 200, layoutRes = R.layout.page_ordervip_web) 				public static final int FRAMEID_VIPORDER = 2800;

	@PageFrame(navId = 244, layoutRes = R.layout.view_channelad) 					public static final int FRAMEID_CHANNEL_AD = 2809;
	@PageFrame(navId = 226, layoutRes = R.layout.page_common_blank)					public static final int FRAMEID_BLANK_PAGE = 2999;
	/**
	 * This entry uses page_common_browser like the navId 203 entries but registers it under its
	 * own navId 310, so the same layout is reached through two navIds.
	 */
	@PageFrame(navId = 310, layoutRes = R.layout.page_common_browser)				public static final int FRAMEID_COMMON_BASEPAGE = 2998;
	/**
	 * The metal chart pages cover navIds 301 to 308. JGS has fenshi V 301/2351, kline V 302/2352,
	 * fenshi H 303/2354 and kline H 304/2355. SJS has fenshi V 305/2360, kline V 306/2361, kline H
	 * 307/2363 and fenshi H 308/2362.
	 */
	@PageFrame(navId = 305, layoutRes = R.layout.page_metal_sjs_fenshi_portrait) 	public static final int FRAMEID_METAL_SJS_FENSHI_V = 2360;
	@PageFrame(navId = 303, layoutRes = R.layout.page_metal_jgs_fenshi_h_new) 		public static final int FRAMEID_METAL_JGS_FENSHI_H = 2354;
	@PageFrame(navId = 301, layoutRes = R.layout.page_metal_jgs_fenshi) 			public static final int FRAMEID_METAL_JGS_FENSHI_V = 2351;
	@PageFrame(navId = 304, layoutRes = R.layout.page_metal_jgs_kline_h_new) 		public static final int FRAMEID_METAL_JGS_KLINE_H = 2355;
	@PageFrame(navId = 302, layoutRes = R.layout.page_metal_jgs_kline) 				public static final int FRAMEID_METAL_JGS_KLINE_V = 2352;
	/**
	 * The landscape selfstock page is a separate entry, 2238 on navId 342 with its own layout, not
	 * a second id on navId 318.
	 */
	@PageFrame(navId = 318, layoutRes = R.layout.page_selfstock)					public static final int FRAMEID_SELFSTOCK = 2201;
	
	
	/**
	 * The variant without a check button below uses its own layout, navId 139 and id 2711, rather
	 * than sharing navId 111.
	 */
	@PageFrame(navId = 111, layoutRes = R.layout.page_push_notice) 					public static final int FRAMEID_DIALOG_PUSH_TIP = 2101;
	@PageFrame(navId = 139, layoutRes = R.layout.page_push_notice_no_check_btn) 	public static final int FRAMEID_DIALOG_PUSH_TIP_NO_CHECK_BTN = 2711;// 无查看按钮
	
	@PageFrame(navId = 342, layoutRes = R.layout.page_selfstock_landscape)			public static final int FRAMEID_ZXG_LANDSCAPE = 2238;
	@PageFrame(navId = 528, layoutRes = R.layout.page_modify_psd_set_new_psd_layout) public static final int FRAMEID_SET_NEW_PSD = 2802;
	
	//指数图
	@PageFrame(navId = 337, layoutRes = R.layout.page_dp_kline) public static final int FRAMEID_GZ_KLINE_PORTRAIT = 2225;
	/**
	 * FRAMEID_STOCK_DAPAN_PRICE further down repeats this value 2210 together with navId 336 and
	 * page_dp_fenshi, so either name yields the same entry.
	 */
	@PageFrame(navId = 336, layoutRes = R.layout.page_dp_fenshi) public static final int FRAMEID_GZ_FENSHI_PORT = 2210;
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	@PageFrame(navId = 147, layoutRes = R.layout.page_index_setting) public static final int FRAMEID_PARAM_INDEX_SETTING = 1723;
	/**
	 * The last two entries in this block share navId 156 and page_mytech_setting and differ only
	 * as 2305 and 1724.
	 */
	@PageFrame(navId = 149, layoutRes = R.layout.page_add_tech) public static final int FRAMEID_PARAM_PARAM_SETTING = 1725;
	@PageFrame(navId = 156, layoutRes = R.layout.page_mytech_setting) public static final int FRAMEID_PARAM_PARAM_BIANJI = 2305;
	@PageFrame(navId = 156, layoutRes = R.layout.page_mytech_setting) public static final int FRAMEID_PARAM_SETTING_LIST = 1724;
	

	@PageFrame(navId = 162, layoutRes = R.layout.page_xugu) public static final int FRAMEID_CURVE_XUGU = 2400;
	
	/**
	 * This is an alias of FRAMEID_GZ_FENSHI_PORT: same int, same navId and same layout.
	 */
	@PageFrame(navId = 336, layoutRes = R.layout.page_dp_fenshi) public static final int FRAMEID_STOCK_DAPAN_PRICE = 2210; 
	
	/**
	 * page_zx_webview is registered here under navId 186, and below under navId 82 for two more
	 * ids. One layout therefore appears under two navIds.
	 */
	@PageFrame(navId = 186, layoutRes = R.layout.page_zx_webview)public static final int FRAMEID_MESSAGENEW_VIEW = 2729;
	@PageFrame(navId = 309, layoutRes = R.layout.page_stock_warning_webview)public static final int FRAMEID_PREWARNING_VIEW = 2730;
	/**
	 * The three message list pages take consecutive navIds 170 to 172 and ids 2721 to 2723.
	 */
	@PageFrame(navId = 170, layoutRes = R.layout.component_pull_to_refresh_expandable_list_zyxx)public static final int FRAMEID_MESSAGE_ZYXX = 2721;
	@PageFrame(navId = 171, layoutRes = R.layout.component_pull_to_refresh_expandable_list_txxx)public static final int FRAMEID_MESSAGE_TXXX = 2722;
	@PageFrame(navId = 172, layoutRes = R.layout.componet_collection_listview)public static final int FRAMEID_MESSAGE_MYSC = 2723;
	
	/**
	 * This entry and FRAMEID_ZX_MRJX share navId 82 and page_zx_webview, so only 2209 and 2704
	 * separate them.
	 */
	@PageFrame(navId = 82, layoutRes = R.layout.page_zx_webview)public static final int FRAMEID_ZX_FOR_STOCK_CONTENT = 2209;
	@PageFrame(navId = 84, layoutRes = R.layout.page_new_column_lm)public static final int FRAMEID_ZX_LMDH_LM = 2707;
	@PageFrame(navId = 82, layoutRes = R.layout.page_zx_webview)public static final int FRAMEID_ZX_MRJX = 2704;
	@PageFrame(navId = 34, layoutRes = R.layout.page_gg_stock_price)public static final int PAGEQUEUEID_GG_PRICE = 2205;
	@PageFrame(navId = 176, layoutRes = R.layout.page_simple_browser)public static final int FRAMEID_ZIXUN_AD = 2798;
	
	/**
	 * Five names share navId 112 and page_push_webview. FRAMEID_REGISTERMAIL and
	 * FRAMEID_UPDATE_FORCE_1 also share the value 2017, making them aliases, while 2706, 2018 and
	 * 2019 are distinct.
	 */
	@PageFrame(navId = 112, layoutRes = R.layout.page_push_webview)public static final int FRAMEID_REGISTERMAIL = 2017;
	@PageFrame(navId = 112, layoutRes = R.layout.page_push_webview)public static final int FRAMEID_PUSHZX = 2706;
	@PageFrame(navId = 112, layoutRes = R.layout.page_push_webview)public static final int FRAMEID_UPDATE_FORCE_1 = 2017;
	@PageFrame(navId = 112, layoutRes = R.layout.page_push_webview)public static final int FRAMEID_UPDATE_FORCE_2 = 2018;
	@PageFrame(navId = 112, layoutRes = R.layout.page_push_webview)public static final int FRAMEID_UPDATE_FORCE_3 = 2019;
	/**
	 * This webview user-info page, 2300 on navId 113, is a separate entry from
	 * FRAMEID_USER_AVATARINFO, 2794 on navId 375 with page_userinfo.
	 */
	@PageFrame(navId = 113, layoutRes = R.layout.page_userinfo_webview)public static final int FRAMEID_USERINFO = 2300;
	
	@PageFrame(navId = 27, layoutRes = R.layout.page_mianze_jiaoyifengxian)public static final int FRAMEID_JIAOYIFENGXIAN = 2010;
	
	@PageFrame(navId = 212, layoutRes = R.layout.page_setting_customservice)public static final int FRAMEID_CUSTOM_SERVICE = 2807;
	@PageFrame(navId = 213, layoutRes = R.layout.page_setting_aboutus)public static final int FRAMEID_SET_GY = 2806;
	
	/**
	 * These forced first-change pages use their own layouts and navIds 522 and 521. They do not
	 * reuse navIds 349 and 350 of the ordinary change pages.
	 */
	@PageFrame(navId = 522, layoutRes = R.layout.page_first_change_trade_password) 	public static final int FRAMEID_FORE_CHANGE_TRADE_PWD = 12032;
	@PageFrame(navId = 521, layoutRes = R.layout.page_first_change_capital_password) 	public static final int FRAMEID_FORE_CHANGE_ZIJI_PWD = 12031;
	@PageFrame(navId = 519, layoutRes = R.layout.page_query_futures_bill) 			public static final int FRAMEID_QUERY_BILL_DAY = 12027;
	/**
	 * The list and history pages use navIds 536 and 537. The four add and edit entries below all
	 * share navId 535 and trade_condition_page_add, separated only by ids 2909, 2910, 2918 and
	 * 2919.
	 */
	@PageFrame(navId = 536, layoutRes = R.layout.page_condition_list) 				public static final int FRAMEID_CONDITION_LIST = 2911;
	@PageFrame(navId = 537, layoutRes = R.layout.page_condition_history) 			public static final int FRAMEID_CONDITION_HISTORY = 2912;
	@PageFrame(navId = 535, layoutRes = R.layout.trade_condition_page_add) 			public static final int FRAMEID_CONDITION_TIME_ADD = 2909;
	@PageFrame(navId = 535, layoutRes = R.layout.trade_condition_page_add) 			public static final int FRAMEID_CONDITION_PRICE_ADD = 2910;
	@PageFrame(navId = 535, layoutRes = R.layout.trade_condition_page_add) 			public static final int FRAMEID_CONDITION_PRICE_EDIT = 2918;
	@PageFrame(navId = 535, layoutRes = R.layout.trade_condition_page_add) 			public static final int FRAMEID_CONDITION_TIME_EDIT = 2919;
	
	/**
	 * The simulated-trading ids run 12036 to 12039. Their navIds are not contiguous: 544, 545 and
	 * 546, then 555 for the bill history.
	 */
	@PageFrame(navId = 544, layoutRes = R.layout.page_moni_history_chengjiao) 		public static final int PAGEID_MONI_FUTURE_HISTORY_CJ = 12036;
	@PageFrame(navId = 545, layoutRes = R.layout.page_moni_futures_acount_info) 	public static final int PAGEID_MONI_ACCOUNT_INFO = 12037;
	@PageFrame(navId = 546, layoutRes = R.layout.page_moni_future) 					public static final int PAGEID_MONI_FUTURE_MAIN_PAGE = 12038;
	@PageFrame(navId = 555, layoutRes = R.layout.page_query_moni_futures_bill) 		public static final int PAGEID_MONI_FUTURE_HISTORY_BILL = 12039;
	@PageFrame(navId = 558, layoutRes = R.layout.page_funds_flow_view) 				public static final int FRAMEID_FUNDS_FLOW = 2381;
	@PageFrame(navId = 524	, layoutRes = R.layout.page_modify_mobile_verify_newmobile_layout)			public static final int FRAMEID_MODIFY_MOBILE_VERIFY_NEWONE = 2798;//验证新手机号
	/**
	 * Together with FRAMEID_SET_NEW_PSD on navId 528, the mobile and password verification pages
	 * form the consecutive navId block 523 to 528.
	 */
	@PageFrame(navId = 523  , layoutRes = R.layout.page_modify_mobile_verify_oldmobile_layout)			public static final int FRAMEID_MODIFY_MOBILE_VERIFY_OLDONE = 2797;//验证旧手机号
	@PageFrame(navId = 527  , layoutRes = R.layout.page_modify_psd_verify_mobile_layout)				public static final int FRAMEID_MODIFY_PSD_BOUND_MOBILE = 2801;//修改密码 验证手机
	@PageFrame(navId = 526  , layoutRes = R.layout.page_modify_psd_bind_mobile_layout)					public static final int FRAMEID_MODIFY_PSD_UNBOUND_MOBILE = 2803;//修改密码 绑定手机
	@PageFrame(navId = 525 	, layoutRes = R.layout.page_first_bind_mobile_layout)						public static final int FRAMEID_FIRST_BIND_MOBILE = 2799;//激活绑定手机号
	/**
	 * The fingerprint pages use navIds 529 to 531. The bind and password pages take 12034 and
	 * 12035, while the protocol page between them takes 2011 from the lower range.
	 */
	@PageFrame(navId = 529, layoutRes = R.layout.page_finger_bind_layout)								public static final int FRAMEID_FINGER_BIND = 12034;
	@PageFrame(navId = 530, layoutRes = R.layout.page_finger_bind_protocol)								public static final int FRAMEID_FINGER_PROTOCOL = 2011;
	@PageFrame(navId = 531, layoutRes = R.layout.page_finger_bind_pwd_input)							public static final int FRAMEID_FINGER_PWD_BIND = 12035;
	
}
