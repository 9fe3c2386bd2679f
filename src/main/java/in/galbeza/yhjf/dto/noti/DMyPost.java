/*
 * Record of an outgoing post: recipient ids, a status and a URI. It is exposed to Gson and is also
 * Java-serializable.
 */
package in.galbeza.yhjf.dto.noti;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class DMyPost implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Status values follow HTTP-like numbers: 300 while posting, 200 on success and 500 on
	 * failure. A new object's status is 0, which matches none of them.
	 */
	public static final int STATUS_POSTING = 300;
	public static final int STATUS_SUCCESS = 200;
	public static final int STATUS_FAIL = 500;
	@Expose
	private ArrayList<String> toUserIds = new ArrayList<>();
	@Expose
	private int status;
	@Expose
	private String postUri;

	public ArrayList<String> getToUserIds() {
		return toUserIds;
	}

	public void setToUserIds(ArrayList<String> toUserIds) {
		this.toUserIds = toUserIds;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPostUri() {
		return postUri;
	}

	public void setPostUri(String postUri) {
		this.postUri = postUri;
	}

}
