/*
 * Write-only sign-up data: nickname, password, gender and phone are set one by one and then
 * serialized by Gson, and nothing here reads them back.
 */
package in.galbeza.yhjf.dto;

import com.google.gson.annotations.Expose;

public class DSignup {
	@Expose
	private String nickName;
	@Expose
	private String password;
	@Expose
	private String gender;
	@Expose
	private String phone;

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
