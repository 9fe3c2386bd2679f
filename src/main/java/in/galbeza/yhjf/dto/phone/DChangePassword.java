/*
 * Old and new password, write-only here, for Gson to serialize as one object.
 */
package in.galbeza.yhjf.dto.phone;

import com.google.gson.annotations.Expose;

public class DChangePassword {
	@Expose
	private String oldPwd;
	@Expose
	private String newPwd;

	public void setOldPwd(String oldPwd) {
		this.oldPwd = oldPwd;
	}

	public void setNewPwd(String newPwd) {
		this.newPwd = newPwd;
	}
}
