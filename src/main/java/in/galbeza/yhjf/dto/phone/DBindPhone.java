/*
 * A phone number and a device id, set here and then serialized by Gson; nothing here reads them.
 */
package in.galbeza.yhjf.dto.phone;

import com.google.gson.annotations.Expose;

public class DBindPhone {
	@Expose
	private String phone;
	@Expose
	private String deviceId;

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
