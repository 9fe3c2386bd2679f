/*
 * A single user id, set here and then serialized by Gson.
 */
package in.galbeza.yhjf.dto.friend;

import com.google.gson.annotations.Expose;

public class DRequestFriend {
	@Expose
	private String userId;

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
