package in.galbeza.yhjf;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The index bar of MainActivity's friend list, whose two fixed rows ("新的朋友", "附近的人") stand
 * above the friends.
 */
public class SideBar3 extends SideBar {
	public SideBar3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int rowsAbove() {
		return 2;
	}
}
