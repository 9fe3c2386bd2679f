package in.galbeza.yhjf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The avatar menu: mode 0 (no photo yet) offers taking or picking one, mode 2 (a photo is set)
 * also offers removing it.
 */
public class PhotoActionPopup {
	public interface Listener {
		void onTakePhotoChosen();

		void onPickFromGalleryChosen();

		void onRemovePictureChosen();
	}

	public static PopupWindow createPopupMenu(Context context, View anchor, final Listener listener, int mode) {
		final int[] items = mode == 2 ? new int[] { R.string.removePhoto, R.string.take_new_photo, R.string.pick_new_photo }
				: new int[] { R.string.take_photo, R.string.pick_photo };
		LinearLayout menu = new LinearLayout(context);
		menu.setOrientation(LinearLayout.VERTICAL);
		final PopupWindow popup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		for (final int item : items) {
			View row = LayoutInflater.from(context).inflate(R.layout.popup_item, menu, false);
			((TextView) row.findViewById(R.id.text1)).setText(item);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
					if (item == R.string.removePhoto) {
						listener.onRemovePictureChosen();
					} else if (item == R.string.take_photo || item == R.string.take_new_photo) {
						listener.onTakePhotoChosen();
					} else {
						listener.onPickFromGalleryChosen();
					}
				}
			});
			menu.addView(row);
		}
		return popup;
	}
}
