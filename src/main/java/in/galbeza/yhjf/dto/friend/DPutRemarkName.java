package in.galbeza.yhjf.dto.friend;

import com.google.gson.annotations.Expose;

public class DPutRemarkName {
	@Expose
	private String userId;
	@Expose
	private String remarkName;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRemarkName() {
		return remarkName;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}
}
