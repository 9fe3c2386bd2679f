/*
 * Phone, verification code and new password for a reset, all write-only here and serialized
 * together by Gson.
 */
package in.galbeza.yhjf.dto.phone;

import com.google.gson.annotations.Expose;

public class DForget {
	@Expose
	private String phone;
	@Expose
	private String captcha;
	@Expose
	private String password;

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
