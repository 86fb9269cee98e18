/*
 * Holds the client's network constants: JSON reply keys, the server base split into SERVER_IP and
 * SERVER_PORT, endpoint paths, a few complete third-party addresses and proxy fields. The static
 * builders join SERVER_IP, SERVER_PORT and a path by plain string concatenation, so every path
 * constant has to begin with a slash. getReadPath and getReadDetailPath also reject an empty bid.
 */
package com.lanvenix.midetec.network;

import android.text.TextUtils;

public class NetWorkConfig {

	/** 错误信息 */
	public static final String ERROR_CODE = "error_code";
	
	public static final String SQL_ERROR_CODE = "code";
	
	/** 结果 */
	public static final String RESULT = "result";
	
	public static final String SUCCESS = "success";
	
	public static final String MOBILE = "mobile";
	
	public static final String NONE = "none";
	
	public static final int PLAT_ANDROID = 1;

	/**
	 * Ends with a colon so that appending SERVER_PORT gives host:port; getUrl(USER_LOGIN), for
	 * example, is SERVER_IP + "80" + "/api/login".
	 */
	public static final String SERVER_IP = "http://www.shelfapp.example:";
	
	public static final String TRY_READ = "/mobile/book";
	
	/**
	 * Already ends in "?bid=", so getReadDetailPath only appends the bid.
	 */
	public static final String TRY_READ_DETAIL = "/mobile/mobile_book_detail?bid=";
	
	/**
	 * A String, joined to SERVER_IP as text by every builder.
	 */
	public static final String SERVER_PORT = "80";
	
	public static final String GET_IMAGE = "/static/image/";
	
	/**
	 * Size suffixes appended after the cover number by the three image builders below.
	 */
	public static final String SMALL_IMAGE= "/1";

	public static final String MAX_IMAGE = "/2";
	
	public static final String DEFAULT_IMAGE = "/3";
	
	public static final String BOOK_DOWN= "/static/book/";
	
	public static final String BOOK_UPLOAD= "/api/book/upload";
	
	public static final String NEWS_BOOKS = "/api/push_books/ls";
	
	public static final String NEWS_BOOK_CONTENT = "/mobile/push_books/";
	
	public static final String USER_LOGIN = "/api/login";

	public static final String USER_LOGOUT = "/api/logout";

	public static final String USER_REGISTER = "/api/register";

	public static final String USER_SETTING = "/api/user/setting";
	
	public static final String USER_PHONE_VERIFY = "/api/user/verify";

	public static final String LOGO_IMAGE_URL = "/images/logo/144.png";
	
	public static final String BUG_REPORT = "/api/report_bug";
	
	public static final String FEED_BACK = "/api/feedback";

	public static final String USER_LOST_PASSWORD = "/api/user/reset_pw";
	
	public static final String USER_PASSWORD_UPDATE = "/api/user/ch_pw";
	
	public static final String USER_UPDATE = "/api/user/update";
	
	public static final String CHECK_WORD = "/api/user/fetch_rvc";
	
	public static final String BOOK_SYNC = "/api/sync/book";
	
	public static final String BOOK_CATALOG = "/api/book/catalog";
	
	public static final String USER_BIND = "/api/user/bind";
	
	public static final String USER_UNBIND = "/api/user/unbind";
	
	//第三方微博请求的uri
	public static final String SINA_WEIBO_GET_USER_INFO = "https://api.weibo.com/2/users/show.json";
	
	
    /** 腾讯开放平台获取用户信息的链接**/
    public static final String QQ_GET_USER_INFO = "https://graph.qq.com/user/get_user_info"; 

    /**
     * A complete address, like the two third-party ones above and TENCENT_WEIBO_SEND and
     * RECOMMEND_URL below; passing any of them to getUrl would put the server base in front a
     * second time.
     */
    public static final String WEB_QQ_OAUTH_CALL_BACK = "http://www.shelfapp.example/qq/loading";
	
	public static final String THIRD_BIND = "/api/user/bind_third";
	public static final String THIRD_UN_BIND = "/api/user/unbind_third";
	
	public static final String ADD_BOOK_RECOMMEND = "/api/recommend/books";
	
	public static final String ADD_BOOK_SEARCH = "/api/search/books";
	
	public static final String SYNC_DATE = "/api/sync";
	
	public static final String MESSAGE_MARK_READED = "/api/activities/mark_readed";
	
	public static final String CONTACT_INVITE = "/api/contacts/m_invite";
	
	public static final String CONTACT_EMAIL_INVITE = "/api/contacts/email_invite";
	
	public static final String TENCENT_WEIBO_SEND = "https://graph.qq.com/t/add_pic_t";
	
	public static final String THREAD_INVITE = "/api/thread/invite";
	
	public static final String REMOVE_THREAD_CONTACT = "/api/thread/member/rm";
	
	public static final String THREAD_CONTACTS = "/api/thread/members";
	
	public static final String THREAD_GET_MESSAGES = "/api/thread/messages";
	
	public static final String GET_PMESSAGE_HISTORY = "/api/pmessage/history";
	
	public static final String M_INVITE_CONTACT = "/api/thread/m_invite";
	
	
	public static final String RECOMMEND_URL = "http://www.shelfapp.example/mobile/push_books/ls";
	
	
	/*****代理服务器信息******/
	public static final String WIFI = "WIFI";
	/**
	 * Mutable statics that start as null and 0; nothing in this class assigns them.
	 */
	public static String PROXY_IP;
	public static int PROXY_PORT;
	/**
	 * For cover 12 this gives SERVER_IP + "80" + "/static/image/12/2"; the small and default
	 * variants differ only in the final "/1" or "/3".
	 */
	public static String getMaxImageUrl(int cover){
        return SERVER_IP+SERVER_PORT+GET_IMAGE+cover+MAX_IMAGE;
    }
	
	public static String getSmallImageUrl(int cover){
        return SERVER_IP+SERVER_PORT+GET_IMAGE+cover+SMALL_IMAGE;
    }
    
    public static String getDefaultImageUrl(int cover){
        return SERVER_IP+SERVER_PORT+GET_IMAGE+cover+DEFAULT_IMAGE;
    }
    
    /**
     * The bid is appended raw with no encoding, so it has to be path-safe; a null bid becomes the
     * text "null".
     */
    public static String getDownUrl(String bid){
		return SERVER_IP+SERVER_PORT+BOOK_DOWN+bid;
	}

	/**
	 * Path, then query: offset 20 and bid "b7" give the base + "/mobile/push_books/20?bid=b7", and
	 * a null last_bid is joined as the text "null".
	 */
	public static String getBookContent(int offset, String last_bid) {
		return NetWorkConfig.SERVER_IP+NetWorkConfig.SERVER_PORT+NetWorkConfig.NEWS_BOOK_CONTENT+offset+"?bid="+last_bid;
	}
	
	public static String getUrl(String request){
        return SERVER_IP+SERVER_PORT+request;
    }

	/**
	 * TextUtils.isEmpty rejects both null and "" with IllegalArgumentException; otherwise type 2
	 * and bid "abc" give the base + "/mobile/book/2/abc".
	 */
	public static String getReadPath(String bid, int type) {
		if (TextUtils.isEmpty(bid)) {
			throw new IllegalArgumentException("异常参数信息");
		}
		return SERVER_IP+SERVER_PORT+NetWorkConfig.TRY_READ+"/"+type+"/"+bid;
	}

	public static String getReadDetailPath(String bid, int pid) {
		// Same null-or-empty check as getReadPath, made before the detail address is built.
		if (TextUtils.isEmpty(bid)) {
			throw new IllegalArgumentException("异常参数信息");
		}
		return SERVER_IP+SERVER_PORT+NetWorkConfig.TRY_READ_DETAIL+bid;
	}
}
