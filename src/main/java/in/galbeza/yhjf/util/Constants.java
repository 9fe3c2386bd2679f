/*
 * Shared string keys, a notification id and a logging flag, plus the base server URI that
 * JsonAction puts in front of every endpoint path.
 */
package in.galbeza.yhjf.util;

public class Constants {
	public final static String ACTION = "com.hdgy.message";
	public final static String ACTION_UNREAD = "com.hdgy.unread";
	public final static String ACTION_CLOSED = "com.hdgy.closed";
	public final static String LOGIN_ACTION = "com.hdgy.loginsuccess";
	public final static String LOGINOUT_ACTION = "com.hdgy.loginout";
	public final static String UPDATE_NOTIFY = "com.hdgy.updatenotify";
	public final static String SHARE = "share";
	public static final String MSGKEY = "message";
	public static final String CONNECT_ERROR = "com.hdgy.connecterror";
	public final static String IP_PORT = "ipPort";
	public final static String SAVE_USER = "saveUser";
	public static final String RESEND = "com.sim.resend";
	public static final String RESEND_EXTRA = "resendextra";
	public static final int NOTIFY_ID = 2321;
	public static final boolean showHttpLog = false;// 是否显示http请求的log
	/**
	 * Ends in a slash, so JsonAction appends paths such as "v1/users/login" directly without
	 * adding a separator.
	 */
	public static final String GRAPH_URI = "http://api.example:8080/privateshare/api/";

}
