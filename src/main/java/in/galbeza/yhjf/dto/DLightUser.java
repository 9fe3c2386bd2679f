/*
 * Holds a user's id, nickname, avatar url and username as Gson fills them; only the nickname can
 * be changed after parsing, the rest are read-only.
 */
package in.galbeza.yhjf.dto;

import com.google.gson.annotations.Expose;

public class DLightUser {
	@Expose
	private String id;
	@Expose
	private String nickName;
	@Expose
	private String avatarUrl;
	@Expose
	private String username;

	public String getId() {
		return id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getUsername() {
		return username;
	}
}
