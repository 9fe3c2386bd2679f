/*
 * Alert text and sound name, read-only after Gson fills them.
 */
package in.galbeza.yhjf.dto.push;

import com.google.gson.annotations.Expose;

public class DAps {
	@Expose
	private String alert;
	@Expose
	private String sound;

	public String getAlert() {
		return alert;
	}

	public String getSound() {
		return sound;
	}
}
