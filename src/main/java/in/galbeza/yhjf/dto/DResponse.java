/*
 * Reply fields read after parsing: an auth token, an id and a message. Any of them is null when
 * absent.
 */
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

	public String getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}
}
