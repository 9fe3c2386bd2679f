/*
 * Transparent overlay that draws a face-focus marker above whatever lies beneath it. The
 * constructor sizes the marker to a third of the screen width and sets the surface on top with a
 * transparent format. doDraw and clearDraw then redraw on demand, and each clears the whole
 * surface first.
 */
package in.galbeza.yhjf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SVDraw extends SurfaceView implements SurfaceHolder.Callback {
	protected SurfaceHolder sh;// 声明一个SurfaceHolder对象
	int widthPixels;
	int heightPixels;

	private Drawable bmp;

	int bmpWidght;

	public SVDraw(Context context, AttributeSet attrs) {
		super(context, attrs);
		bmp = context.getResources().getDrawable(
				R.drawable.ic_focus_face_focused);
		widthPixels = context.getResources().getDisplayMetrics().widthPixels;
		heightPixels = context.getResources().getDisplayMetrics().heightPixels;
		// Sizes come from the display, not the view, so the marker is centred on the screen. It is
		// centred in the view only when the view fills the screen.
		bmpWidght = widthPixels / 3;

		sh = getHolder(); // 实例化SurfaceHolder
		sh.addCallback(this); // 为sh添加一个监听器
		sh.setFormat(PixelFormat.TRANSPARENT);
		setZOrderOnTop(true);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Like doDraw, this needs the surface to exist; lockCanvas gives null before surfaceCreated or
	 * after surfaceDestroyed.
	 */
	void clearDraw() {
		Canvas canvas = sh.lockCanvas();
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		sh.unlockCanvasAndPost(canvas);
	}

	public void doDraw() {
		if (bmp != null) {
			Canvas canvas = sh.lockCanvas();
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(Color.RED);
			p.setStyle(Paint.Style.STROKE);
			// centre a square of a third of the screen width
			bmp.setBounds(widthPixels / 2 - bmpWidght / 2, heightPixels / 2
					- bmpWidght / 2, widthPixels / 2 + bmpWidght / 2,
					heightPixels / 2 + bmpWidght / 2);
			// For example, a 1080x1920 display gives bmpWidght 360 and a box from (360,780) to
			// (720,1140).
			bmp.draw(canvas);
			sh.unlockCanvasAndPost(canvas);
		}
	}

}
