/*
 * Profile fields that Gson parses and that can then be edited in place. Nickname, gender and phone
 * have setters and can be changed after parsing, while avatar url and username stay as parsed.
 * Every field is a plain string, with no check on its values.
 */
package in.galbeza.yhjf.dto;

import com.google.gson.annotations.Expose;

public class DUserProfile {
	@Expose
	private String nickName;
	@Expose
	private String avatarUrl;
	@Expose
	private String username;
	@Expose
	private String gender;
	@Expose
	private String phone;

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

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
