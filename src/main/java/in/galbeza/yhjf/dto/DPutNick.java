package in.galbeza.yhjf.dto;

import com.google.gson.annotations.Expose;

public class DPutNick {
	@Expose
	private String nickName;
	@Expose
	private String gender;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
}
