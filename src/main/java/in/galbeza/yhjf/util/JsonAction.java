/*
 * Maps each integer action code to a server endpoint URL by appending a path to
 * Constants.GRAPH_URI. The ACTION_ constants are the only keys getURL recognises. For actions that
 * need one, pathPlus fills an id segment or query text, and page supplies a page number or, for
 * member removal, a member id. Arguments are concatenated as given, with no encoding or checks, so
 * callers must pass finished URL text.
 */
package in.galbeza.yhjf.util;

public class JsonAction {
	public static final int ACTION_SIGNUP = 0;
	public static final int ACTION_LOGIN = 1;
	public static final int ACTION_SELF = 2;
	public static final int ACTION_HOME = 3;
	public static final int ACTION_ADD_ALBUM = 4;
	public static final int ACTION_FRIENDS = 5;
	public static final int ACTION_UPLOAD_PHOTO = 6;
	public static final int ACTION_CREATE_PHOTO = 7;
	public static final int ACTION_GET_ALBUM_DETAIL = 8;
	public static final int ACTION_GET_ALBUM_PHOTOS = 9;
	public static final int ACTION_GET_ALBUM_MEMBERS = 10;
	public static final int ACTION_ALBUM_INVITE = 11;
	public static final int ACTION_ACTIVITY = 12;
	public static final int ACTION_REQUEST_FRIEND = 13;
	public static final int ACTION_GET_PHOTOTS = 14;
	public static final int ACTION_SEND_SMS = 15;
	public static final int ACTION_VALIDATE_SMS = 16;
	public static final int ACTION_UPDATE_AVATAR = 17;
	public static final int ACTION_UPLOAD_CONTACT = 18;
	/**
	 * Value 19 is skipped, so getURL(19) has no case, reaches default and returns an empty string.
	 */
	public static final int ACTION_GET_CONTACT = 20;
	public static final int ACTION_LIKE = 21;
	public static final int ACTION_UNLIKE = 22;
	public static final int ACTION_PHOTO_COMMENT = 23;
	public static final int ACTION_PUT_TOKEN = 24;// 发送token
	public static final int ACTION_GET_VERSION = 25;// 检测版本信息
	public static final int ACTION_CHANGE_PASSWORD = 26;// 修改密码
	public static final int ACTION_BIND_PHONE = 27;// 绑定手机号
	public static final int ACTION_GET_USER = 28;// 获取好友profile
	public static final int ACTION_DELETE_ALBUM = 29;// 删除Album
	public static final int ACTION_PUT_EMAIL = 30;
	public static final int ACTION_EDIT_ALBUM = 31;
	public static final int ACTION_DELETE_MEMBER = 32;// 删除member
	public static final int ACTION_QUIT_ALBUM = 33;// 退出Album
	public static final int ACTION_PHOTO_DETAIL = 34;// 获取photoDetail
	public static final int ACTION_FORGET_PWD = 35;// 忘记密码
	public static final int ACTION_FORGET_PWD_PUT = 36;
	public static final int ACTION_DELETE_FRIEND = 37;
	public static final int ACTION_FIND_ID = 38;
	public static final int ACTION_LOGOUT = 39;
	public static final int ACTION_SEND_IMAGE = 40;
	public static final int ACTION_READ_IMAGE = 41;
	public static final int ACTION_PUT_REMARKNAME = 42;
	public static final int ACTION_GET_SERVER_TIME = 43;
	public static final int ACTION_POST_LOCATION = 44;
	public static final int ACTION_GET_LOCATION = 45;
	public static final int ACTION_CLEAR_LOCATION = 46;
	// Builds the API endpoint for an action; unknown actions give an empty string
	public static String getURL(int action, String pathPlus, String page) {
		// Starting from an empty string means any code without a case, such as 19 or a negative
		// number, returns "" rather than null. Callers must test for that before sending.
		String url = "";
		switch (action) {
		// Fixed paths like this one ignore pathPlus and page, so those arguments may be null for
		// such actions.
		case ACTION_LOGIN:
			url = Constants.GRAPH_URI + "v1/users/login";
			break;
		case ACTION_SIGNUP:
			url = Constants.GRAPH_URI + "v1/users/signup";
			break;
		case ACTION_SELF:
			url = Constants.GRAPH_URI + "v1/users/self/profile";
			break;
		case ACTION_HOME:
			url = Constants.GRAPH_URI + "v1/users/self/home";
			break;
		case ACTION_ADD_ALBUM:
			url = Constants.GRAPH_URI + "v1/albums";
			break;
		case ACTION_GET_ALBUM_DETAIL:
			// pathPlus is appended raw as the album segment: pathPlus "7" gives GRAPH_URI +
			// "v1/albums/7". A null pathPlus becomes the text "null" through string concatenation.
			url = Constants.GRAPH_URI + "v1/albums/" + pathPlus;
			break;
		// Builds the same URL as ACTION_GET_ALBUM_DETAIL and ACTION_DELETE_ALBUM, so the returned
		// string alone doesn't show which of the three was requested.
		case ACTION_EDIT_ALBUM:
			url = Constants.GRAPH_URI + "v1/albums/" + pathPlus;
			break;
		case ACTION_CHANGE_PASSWORD:
			url = Constants.GRAPH_URI + "v1/users/self/password";
			break;
		case ACTION_BIND_PHONE:
			url = Constants.GRAPH_URI + "v1/phone/bind";
			break;
		case ACTION_CREATE_PHOTO:
			url = Constants.GRAPH_URI + "v1/albums/" + pathPlus + "/photos";
			break;
		case ACTION_GET_ALBUM_PHOTOS:
			// Both arguments are used: pathPlus "7" and page "2" yield GRAPH_URI +
			// "v1/albums/7/photos?page=2".
			url = Constants.GRAPH_URI + "v1/albums/" + pathPlus + "/photos?page="
					+ page;
			break;
		case ACTION_GET_PHOTOTS:
			// Only page is used here; pathPlus is ignored because the path always targets the
			// current user.
			url = Constants.GRAPH_URI + "v1/users/self/photos?page=" + page;
			break;
		case ACTION_DELETE_MEMBER:
			// page carries the member id here, not a page number: pathPlus "7" and page "42" give
			// GRAPH_URI + "v1/albums/7/members/remove/42".
			url = Constants.GRAPH_URI + "v1/albums/" + pathPlus
					+ "/members/remove/" + page;
			break;
		case ACTION_GET_ALBUM_MEMBERS:
			url = Constants.GRAPH_URI + "v1/albums/" + pathPlus + "/members";
			break;
		case ACTION_ALBUM_INVITE:
			url = Constants.GRAPH_URI + "v1/albums/" + pathPlus + "/invite";
			break;
		case ACTION_QUIT_ALBUM:
			url = Constants.GRAPH_URI + "v1/albums/" + pathPlus + "/members/quit";
			break;
		case ACTION_FRIENDS:
			url = Constants.GRAPH_URI + "v1/users/self/friends";
			break;
		case ACTION_ACTIVITY:
			url = Constants.GRAPH_URI + "v1/users/self/activity";
			break;
		case ACTION_REQUEST_FRIEND:
			url = Constants.GRAPH_URI + "v1/users/self/friends/add";
			break;
		case ACTION_UPLOAD_PHOTO:
			url = Constants.GRAPH_URI + "v1/photos/upload";
			break;
		case ACTION_VALIDATE_SMS:
			url = Constants.GRAPH_URI + "v1/phone/validation/validate";
			break;
		case ACTION_SEND_SMS:
			url = Constants.GRAPH_URI + "v1/phone/validation/request";
			break;
		case ACTION_UPDATE_AVATAR:
			url = Constants.GRAPH_URI + "v1/users/self/profile/avatar";
			break;
		case ACTION_UPLOAD_CONTACT:
			url = Constants.GRAPH_URI + "v1/users/self/contacts/phone";
			break;
		case ACTION_GET_CONTACT:
			url = Constants.GRAPH_URI + "v1/users/self/contacts/friends";
			break;
		case ACTION_PUT_TOKEN:
			url = Constants.GRAPH_URI + "v1/users/self/devices/token";
			break;
		case ACTION_LIKE:
			url = Constants.GRAPH_URI + "v1/photos/" + pathPlus + "/like";
			break;
		case ACTION_PHOTO_DETAIL:
			url = Constants.GRAPH_URI + "v1/photos/" + pathPlus;
			break;
		case ACTION_UNLIKE:
			url = Constants.GRAPH_URI + "v1/photos/" + pathPlus + "/unlike";
			break;
		case ACTION_PHOTO_COMMENT:
			url = Constants.GRAPH_URI + "v1/photos/" + pathPlus + "/comments";
			break;
		case ACTION_GET_VERSION:
			url = Constants.GRAPH_URI + "v1/app/version/check";
			break;
		case ACTION_DELETE_ALBUM:
			url = Constants.GRAPH_URI + "v1/albums/" + pathPlus;
			break;
		case ACTION_PUT_EMAIL:
			url = Constants.GRAPH_URI + "v1/users/self/profile/email";
			break;
		case ACTION_GET_USER:
			url = Constants.GRAPH_URI + "v1/users/" + pathPlus;
			break;
		case ACTION_FORGET_PWD:
			url = Constants.GRAPH_URI + "v1/users/password/forget";
			break;
		case ACTION_FORGET_PWD_PUT:
			url = Constants.GRAPH_URI + "v1/users/password/reset";
			break;
		case ACTION_DELETE_FRIEND:
			url = Constants.GRAPH_URI + "v1/users/self/friends/" + pathPlus;
			break;
		case ACTION_FIND_ID:
			// pathPlus becomes the id query value without encoding, so characters such as & or a
			// space must already be escaped by the caller.
			url = Constants.GRAPH_URI + "v1/users/find/id?id=" + pathPlus;
			break;
		case ACTION_LOGOUT:
			url = Constants.GRAPH_URI + "v1/users/self/logout";
			break;
		case ACTION_SEND_IMAGE:
			url = Constants.GRAPH_URI + "v1/photos/send";
			break;
		case ACTION_READ_IMAGE:
			url = Constants.GRAPH_URI + "v1/photos/read";
			break;
		case ACTION_PUT_REMARKNAME:
			url = Constants.GRAPH_URI + "v1/users/self/friends/remarkname";
			break;
		case ACTION_GET_SERVER_TIME:
			url = Constants.GRAPH_URI + "v1/app/sys/time";
			break;
		case ACTION_POST_LOCATION:
			url = Constants.GRAPH_URI + "v1/home/nearby/location";
			break;
		case ACTION_GET_LOCATION:
			// pathPlus is the entire query string after the question mark. For example,
			// "lat=1&lng=2" gives GRAPH_URI + "v1/home/nearby?lat=1&lng=2".
			url = Constants.GRAPH_URI + "v1/home/nearby?" + pathPlus;
			break;
		case ACTION_CLEAR_LOCATION:
			url = Constants.GRAPH_URI + "v1/home/nearby/clear";
			break;
		default:
			break;
		}
		return url;
	}
}
