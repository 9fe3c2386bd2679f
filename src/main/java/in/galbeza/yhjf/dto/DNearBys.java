/*
 * Gson wrapper for a DNearBy list; it starts empty, not null, until setUsers replaces it.
 */
package in.galbeza.yhjf.dto;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class DNearBys {
	@Expose
	ArrayList<DNearBy> users = new ArrayList<>();

	public ArrayList<DNearBy> getUsers() {
		return users;
	}

	public void setUsers(ArrayList<DNearBy> users) {
		this.users = users;
	}

}
