package in.galbeza.yhjf;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;

public class BlankEditText extends EditText {

	public BlankEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BlankEditText(Context context) {
		super(context);
	}

    /**
     * Leaving onDraw empty skips EditText drawing, so neither text nor cursor is painted.
     */
    @Override
	protected void onDraw(Canvas canvas) {
	}

}
