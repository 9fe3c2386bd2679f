/*
 * A latitude and longitude pair, write-only here, that Gson serializes as doubles.
 */
package in.galbeza.yhjf.dto;

import com.google.gson.annotations.Expose;

public class NearBy {
	@Expose
	private double lat;
	@Expose
	private double lon;

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}
}
