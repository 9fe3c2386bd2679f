/*
 * A type and token pair that is only set, for Gson to serialize.
 */
package in.galbeza.yhjf.dto;

import com.google.gson.annotations.Expose;

public class DToken {
	@Expose
	private String type;
	@Expose
	private String token;

	public void setType(String type) {
		this.type = type;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
