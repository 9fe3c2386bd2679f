/*
 * Name, number and decoded bitmap for one friend. No field carries @Expose, so a Gson that keeps
 * only exposed fields writes none of them.
 */
package in.galbeza.yhjf.dto.friend;

import android.graphics.Bitmap;

public class DGetFriend {
	private String name;
	private String number;
	private Bitmap bitmap;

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

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
