/*
 * A plain name and number pair with getters and setters, marked for Gson so it can be read from
 * JSON or written as JSON.
 */
package in.galbeza.yhjf.dto.contacts;

import com.google.gson.annotations.Expose;

public class DContact {
	@Expose
	private String name;
	@Expose
	private String number;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
