package in.galbeza.yhjf.dto.phone;

import com.google.gson.annotations.Expose;

public class DValidatePhone {
	@Expose
	private String phone;
	@Expose
	private String captcha;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}
}
