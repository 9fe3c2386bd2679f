/*
 * Gson payload whose only field, aps, starts as a new DAps.
 */
package in.galbeza.yhjf.dto.push;

import com.google.gson.annotations.Expose;

public class DPlayLoad {
	@Expose
	private DAps aps = new DAps();

	public DAps getAps() {
		return aps;
	}

	public void setAps(DAps aps) {
		this.aps = aps;
	}

}
