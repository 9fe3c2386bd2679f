/*
 * Nickname and gender to be serialized; both are only set, never read here.
 */
package in.galbeza.yhjf.dto;

import com.google.gson.annotations.Expose;

public class DPutNick {
	@Expose
	private String nickName;
	@Expose
	private String gender;

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
}
