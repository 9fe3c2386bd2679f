/*
 * A login and password pair that is only set, never read here, so it exists to be serialized.
 */
package in.galbeza.yhjf.dto;

import com.google.gson.annotations.Expose;

public class DLogin {
	@Expose
	private String login;
	@Expose
	private String password;

	public void setLogin(String login) {
		this.login = login;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
