/*
 * A user id and the remark name to give that user; both are only set here, for Gson to serialize.
 */
package in.galbeza.yhjf.dto.friend;

import com.google.gson.annotations.Expose;

public class DPutRemarkName {
	@Expose
	private String userId;
	@Expose
	private String remarkName;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}
}
