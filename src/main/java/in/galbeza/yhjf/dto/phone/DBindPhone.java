package in.galbeza.yhjf.dto.phone;

import com.google.gson.annotations.Expose;

public class DBindPhone {
	@Expose
	private String phone;
	@Expose
	private String deviceId;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
