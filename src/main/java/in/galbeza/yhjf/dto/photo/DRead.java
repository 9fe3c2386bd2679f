/*
 * Gson body pairing a notification id with a photo user id; both stay null until set.
 */
package in.galbeza.yhjf.dto.photo;

import com.google.gson.annotations.Expose;

public class DRead {
	@Expose
	private String notiId;
	@Expose
	private String photoUserId;

	public String getNotiId() {
		return notiId;
	}

	public void setNotiId(String notiId) {
		this.notiId = notiId;
	}

	public String getPhotoUserId() {
		return photoUserId;
	}

	public void setPhotoUserId(String photoUserId) {
		this.photoUserId = photoUserId;
	}
}
