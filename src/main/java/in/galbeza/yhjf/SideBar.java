package in.galbeza.yhjf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * Letter index beside a list: touching a letter shows it in the floating text view and selects
 * the list row that the adapter's SectionIndexer gives for it.
 */
public class SideBar extends View {
	private char[] l = new char[0];
	private ListView list;
	private TextView mDialogText;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView list) {
		this.list = list;
	}

	public void setTextView(TextView textView) {
		mDialogText = textView;
	}

	public void setL(char[] l) {
		this.l = l;
		invalidate();
	}

	/**
	 * Rows that the list shows above the adapter's first indexed item.
	 */
	protected int rowsAbove() {
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if (l.length == 0) {
			return true;
		}
		int idx = (int) (event.getY() * l.length / Math.max(getHeight(), 1));
		idx = Math.max(0, Math.min(idx, l.length - 1));
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			if (mDialogText != null) {
				mDialogText.setVisibility(View.VISIBLE);
				mDialogText.setText(String.valueOf(l[idx]));
			}
			ListAdapter adapter = list.getAdapter();
			if (adapter instanceof SectionIndexer) {
				int position = ((SectionIndexer) adapter).getPositionForSection(l[idx]);
				if (position != -1) {
					list.setSelection(position + rowsAbove());
				}
			}
		} else if (mDialogText != null) {
			mDialogText.setVisibility(View.INVISIBLE);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (l.length == 0) {
			return;
		}
		float height = (float) getHeight() / l.length;
		paint.setTextSize(Math.min(height, getWidth()) * 0.8f);
		for (int i = 0; i < l.length; i++) {
			canvas.drawText(String.valueOf(l[i]), getWidth() / 2f, height * (i + 1) - height * 0.2f, paint);
		}
	}
}
