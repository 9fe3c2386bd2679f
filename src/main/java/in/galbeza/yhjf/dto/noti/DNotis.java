/*
 * Gson wrapper holding the notifications list of DNoti entries, starting empty rather than null.
 */
package in.galbeza.yhjf.dto.noti;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class DNotis {
	@Expose
	private ArrayList<DNoti> notifications = new ArrayList<>();

	public ArrayList<DNoti> getNotifications() {
		return notifications;
	}

	public void setNotifications(ArrayList<DNoti> notifications) {
		this.notifications = notifications;
	}

}
