/*
 * Gson body for sending a photo: recipient user ids, an int time and the image content as a
 * string. Recipients start as an empty list, while time is 0 and bytesString is null until set.
 */
package in.galbeza.yhjf.dto;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class DUploadPhoto {

	@Expose
	private ArrayList<String> sendToUserIds = new ArrayList<>();
	@Expose
	private int time;
	@Expose
	private String bytesString;

	public ArrayList<String> getSendToUserIds() {
		return sendToUserIds;
	}

	public void setSendToUserIds(ArrayList<String> sendToUserIds) {
		this.sendToUserIds = sendToUserIds;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getBytesString() {
		return bytesString;
	}

	public void setBytesString(String bytesString) {
		this.bytesString = bytesString;
	}

}
