/*
 * Holds contact lists. Only contacts carries @Expose, so a Gson built to handle exposed fields
 * alone writes and reads just that list.
 */
package in.galbeza.yhjf.dto.contacts;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class DContacts {
	@Expose
	private ArrayList<DContact> contacts = new ArrayList<>();
	private ArrayList<DContact> newContacts = new ArrayList<>();
	private boolean isNeedNew = false;

	public ArrayList<DContact> getNewContacts() {
		return newContacts;
	}

	public void setNewContacts(ArrayList<DContact> newContacts) {
		this.newContacts = newContacts;
	}

	public boolean isNeedNew() {
		return isNeedNew;
	}

	public void setNeedNew(boolean isNeedNew) {
		this.isNeedNew = isNeedNew;
	}

	public ArrayList<DContact> getContacts() {
		return contacts;
	}

	public void setContacts(ArrayList<DContact> contacts) {
		this.contacts = contacts;
	}
}
