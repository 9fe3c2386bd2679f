/*
 * Persists the signed-in user's profile, counters, location, friend ids and per-id remark names in
 * one private SharedPreferences file named by Constants.SHARE. The constructor opens the file and
 * keeps a single Editor that every setter reuses and commits synchronously, so each value is
 * written before the setter returns. Getters read directly from the file and fall back to
 * defaults: empty string, false, 0, or 5 for the time value.
 */
package in.galbeza.yhjf.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;

import in.galbeza.yhjf.dto.friend.DUserFriend;

import java.util.ArrayList;

public class SharePreferenceUtil {
	private SharedPreferences sp;

	private SharedPreferences.Editor editor;

	public SharePreferenceUtil(Context context) {
		sp = context.getSharedPreferences(Constants.SHARE, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public String getAuthToken() {
		return sp.getString("AuthToken", "");
	}

	public void setAuthToken(String authtoken) {
		editor.putString("AuthToken", authtoken);
		editor.commit();
	}

	public String getNickName() {
		return sp.getString("NickName", "");

	}

	public void setNickName(String nickName) {
		editor.putString("NickName", nickName);
		editor.commit();
	}

	public String getUserName() {
		return sp.getString("UserName", "");
	}

	public void setUserName(String userName) {
		editor.putString("UserName", userName);
		editor.commit();
	}

	public boolean getYin() {
		return sp.getBoolean("yin", false);
	}

	public void setYin(boolean yin) {
		editor.putBoolean("yin", yin);
		editor.commit();
	}

	public String getSex() {
		return sp.getString("sex", "");
	}

	public void setSex(String sex) {
		editor.putString("sex", sex);
		editor.commit();
	}

	public String getUserId() {
		return sp.getString("userid", "");
	}

	public void setUserId(String userid) {
		// Flurry only receives a non-empty id, yet the empty value is still stored locally, so
		// clearing the id here leaves Flurry's last user id in place.
		if (!TextUtils.isEmpty(userid))
			FlurryAgent.setUserId(userid);
		editor.putString("userid", userid);
		editor.commit();
	}

	public String getMyUrl() {
		return sp.getString("myurl", "");
	}

	public void setMyUrl(String myurl) {
		editor.putString("myurl", myurl);
		editor.commit();
	}

	public String getToUrl() {
		return sp.getString("tourl", "");
	}

	public void clearFriend() {
		editor.putString("friend", "");
		editor.commit();
	}

	/**
	 * Joins ids with a trailing "$", so friends 7 and 12 become "7$12$". An empty list stores "",
	 * the same as clearFriend.
	 */
	public void setFriend(ArrayList<DUserFriend> friendListData) {
		String commit = "";
		for (DUserFriend dUserFriend : friendListData) {
			commit += dUserFriend.getUserId() + "$";
		}
		editor.putString("friend", commit);
		editor.commit();
	}

	/**
	 * Prefixing "$" lets the first entry match too. With "7$12$", id "2" searches for "$2$" in
	 * "$7$12$" and finds nothing, so a partial id is not a friend.
	 */
	public boolean isFriend(String id) {
		String string = sp.getString("friend", "");
		// ids are stored as "id$id$...", so match a whole entry
		return ("$" + string).contains("$" + id + "$");
	}

	public void setToUrl(String tourl) {
		editor.putString("tourl", tourl);
		editor.commit();
	}

	public void setMessageCount(int count) {
		editor.putInt("message_count", count);
		editor.commit();
	}

	public int getMessageCount() {
		return sp.getInt("message_count", 0);
	}

	public void setFriendCount(int count) {
		editor.putInt("friend_count", count);
		editor.commit();
	}

	public int getFriendCount() {
		return sp.getInt("friend_count", 0);
	}

	public void setTime(int time) {
		editor.putInt("time", time);
		editor.commit();
	}

	public int getTime() {
		return sp.getInt("time", 5);
	}

	public void setLat(Double lat) {
		// A null lat throws NullPointerException before anything is written.
		editor.putString("lat", lat.toString());
		editor.commit();
	}

	public double getLat() {
		double d = 0;
		// A missing or unparseable value leaves d at 0 instead of throwing.
		try {
			d = Double.parseDouble(sp.getString("lat", "0"));
		} catch (Exception e) {

		}
		return d;
	}

	public void setLon(Double lon) {
		editor.putString("lon", lon.toString());
		editor.commit();
	}

	public double getLon() {
		double d = 0;
		try {
			d = Double.parseDouble(sp.getString("lon", "0"));
		} catch (Exception e) {

		}
		return d;
	}

	public void setIgoneVersion(String version) {
		editor.putString("IgoneVersion", version);
		editor.commit();
	}

	public void setIgonetime(long time) {
		editor.putLong("Igonetime", time);
		editor.commit();
	}

	public long getIgonetime() {
		return sp.getLong("Igonetime", 0);
	}
	
	
	public long getServerTime() {
		// Returns milliseconds elapsed since the stored value, not the value itself. If ServerTime
		// was stored 1000 ms ago the result is about 1000. When the key is unset, the default is
		// the current time, so the result is about 0.
		return System.currentTimeMillis()-sp.getLong("ServerTime", System.currentTimeMillis());
	}

	public void setServerTime(long time) {
		editor.putLong("ServerTime", time);
		editor.commit();
	}
	public long getMaxTime() {
		return sp.getLong("MaxTime", 0);
	}

	public void setMaxTime(long time) {
		// Keeps only the largest value seen: a smaller or equal time is ignored and nothing is
		// committed.
		if (time > getMaxTime()) {
			editor.putLong("MaxTime", time);
			editor.commit();
		}
	}
	public String getIgoneVersion() {
		return sp.getString("IgoneVersion", "");
	}
	public void setRemarkName(String id, String remarkName) {
		// Each id gets its own key, such as "remark:42", and a missing key reads back as "".
		editor.putString("remark:"+id, remarkName);
		editor.commit();
	}
	public String getRemarkName(String id) {
		return sp.getString("remark:"+id, "");
	}
}
