/*
 * A phone number and the verification code for it, set here and serialized by Gson.
 */
package in.galbeza.yhjf.dto.phone;

import com.google.gson.annotations.Expose;

public class DValidatePhone {
	@Expose
	private String phone;
	@Expose
	private String captcha;

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}
}
