/*
 * Gson wrapper holding a list of DUserFriend entries, which starts empty rather than null.
 */
package in.galbeza.yhjf.dto.friend;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class DUserFriends {

	@Expose
	private ArrayList<DUserFriend> friends = new ArrayList<>();

	public ArrayList<DUserFriend> getFriends() {
		return friends;
	}

	public void setFriends(ArrayList<DUserFriend> friends) {
		this.friends = friends;
	}

}
