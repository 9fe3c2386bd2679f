/*
 * Holds one exposed millisecond timestamp for Gson; it reads 0 until set or deserialized.
 */
package in.galbeza.yhjf.dto;

import com.google.gson.annotations.Expose;

public class DSysTime {
	@Expose
	long timeMillis;

	public long getTimeMillis() {
		return timeMillis;
	}

	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}
}
