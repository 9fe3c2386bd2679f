/*
 * One notification entry for Gson: its type string, the requesting DLightUser, a creation Date, an
 * id, a photo URL, an int photo time and an optional DMyPost. Every field is exposed and changes
 * only through its setter or through deserialization.
 */
package in.galbeza.yhjf.dto.noti;

import com.google.gson.annotations.Expose;

import in.galbeza.yhjf.dto.DLightUser;

import java.util.Date;

public class DNoti {
	@Expose
	private String type;
	@Expose
	private DLightUser requestUser;
	/**
	 * The field and its accessors are spelled ceatedAt, so the JSON key must use that spelling
	 * unless Gson's field naming is changed.
	 */
	@Expose
	private Date ceatedAt;
	@Expose
	private String id;
	@Expose
	private String photoUrl;
	@Expose
	private int photoTime;
	@Expose
	private DMyPost dMyPost;

	public DMyPost getdMyPost() {
		return dMyPost;
	}

	public void setdMyPost(DMyPost dMyPost) {
		this.dMyPost = dMyPost;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getCeatedAt() {
		return ceatedAt;
	}

	public void setCeatedAt(Date ceatedAt) {
		this.ceatedAt = ceatedAt;
	}

	public DLightUser getRequestUser() {
		return requestUser;
	}

	public void setRequestUser(DLightUser requestUser) {
		this.requestUser = requestUser;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public int getPhotoTime() {
		return photoTime;
	}

	public void setPhotoTime(int photoTime) {
		this.photoTime = photoTime;
	}

}
