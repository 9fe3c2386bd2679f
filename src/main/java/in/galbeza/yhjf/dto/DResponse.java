package in.galbeza.yhjf.dto;

import com.google.gson.annotations.Expose;

public class DResponse {
	@Expose
	private String authToken;
	@Expose
	private String id;
	@Expose
	private String message;

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
