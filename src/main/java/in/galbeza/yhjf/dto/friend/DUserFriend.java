/*
 * One friend entry: ids and names plus avatar url and remark name, all exposed to Gson, and a
 * recent flag that is not exposed. The class implements Serializable, so a whole entry can pass
 * through Java serialization, and every field is mutable.
 */
package in.galbeza.yhjf.dto.friend;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DUserFriend implements Serializable {
	private static final long serialVersionUID = 1L;
	@Expose
	private String userId;
	@Expose
	private String nickName;
	@Expose
	private String username;
	@Expose
	private String avatarUrl;
	@Expose
	private String remarkName;
	private boolean recent;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getRemarkName() {
		return remarkName;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}

	public boolean isRecent() {
		return recent;
	}

	public void setRecent(boolean recent) {
		this.recent = recent;
	}
}
