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
	@Expose
	private int distance;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getDistance() {
		return distance;
	}
}
