/*
 * One nearby user as Gson parses it: id, names, avatar url, gender and a distance. Only the
 * nickname has a setter; the other fields stay as parsed.
 */
package in.galbeza.yhjf.dto;

import com.google.gson.annotations.Expose;

public class DNearBy {
	@Expose
	private String id;
	@Expose
	private String nickName;
	@Expose
	private String username;
	@Expose
	private String avatarUrl;
	@Expose
	private String gender;
	/**
	 * A whole number with no unit stated here; when the field is absent it stays 0.
	 */
	@Expose
	private int distance;

	public String getId() {
		return id;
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

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getGender() {
		return gender;
	}

	public int getDistance() {
		return distance;
	}
}
