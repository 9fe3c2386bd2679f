package in.galbeza.yhjf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that refreshes when pulled down from its top: the header (layout head) follows the
 * finger, and letting go past its height calls the refresh listener until onRefreshComplete.
 */
public class FreshListView extends ListView {
	public interface OnRefreshListener {
		void onRefresh(FreshListView listView, boolean isUp);
	}

	public int firstItemIndex;
	public boolean isLastItem;
	public int totalItem;

	private View headContent;
	private View arrow;
	private View progress;
	private TextView tips;
	private int headHeight;
	private float startY = -1;
	private boolean refreshing;
	private OnRefreshListener refreshListener;

	public FreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View head = LayoutInflater.from(context).inflate(R.layout.head, this, false);
		headContent = head.findViewById(R.id.head_contentLayout);
		arrow = head.findViewById(R.id.head_arrowImageView);
		progress = head.findViewById(R.id.head_progressBar);
		tips = (TextView) head.findViewById(R.id.head_tipsTextView);
		headHeight = (int) (50 * getResources().getDisplayMetrics().density);
		setHeadPadding(-headHeight);
		addHeaderView(head, null, false);
	}

	public void setRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		progress.setVisibility(View.GONE);
		arrow.setVisibility(View.VISIBLE);
		tips.setText("下拉刷新");
		setHeadPadding(-headHeight);
	}

	private void setHeadPadding(int top) {
		headContent.setPadding(0, top, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!refreshing && refreshListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = firstItemIndex == 0 ? event.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY < 0 && firstItemIndex == 0) {
					startY = event.getY();
				}
				if (startY >= 0) {
					int pulled = (int) (event.getY() - startY) / 2;
					setHeadPadding(Math.max(pulled, 0) - headHeight);
					tips.setText(pulled > headHeight ? "松开刷新" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (startY >= 0 && (event.getY() - startY) / 2 > headHeight) {
					refreshing = true;
					setHeadPadding(0);
					arrow.setVisibility(View.GONE);
					progress.setVisibility(View.VISIBLE);
					tips.setText("正在刷新...");
					refreshListener.onRefresh(this, false);
				} else {
					setHeadPadding(-headHeight);
				}
				startY = -1;
				break;
			}
		}
		return super.onTouchEvent(event);
	}
}
