/*
 * Shows a decoded photo on a SurfaceView and lets the user either draw freehand strokes over it
 * or, when finger drawing is off, place and drag a translucent caption band, then exports the
 * photo with strokes and caption as JPEG bytes. Each finished stroke is stored twice: in screen
 * coordinates in pathList, which doDraw paints, and shifted up by the bitmap's screen offset in
 * rpathList, which getBitmapBytes paints onto a fresh copy of the source image. Undo and redo move
 * the last entry of both lists together, so the same index always names the same stroke. setBitmap
 * must run before any touch, because it supplies the activity, the EditText and the bitmap that
 * the touch handlers and doDraw use.
 */
package in.galbeza.yhjf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ImageDraw extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Minimum movement in pixels on either axis before a move adds a curve segment to the stroke.
     */
    private static final float TOUCH_TOLERANCE = 4;
    /**
     * Half the caption band's height: the band spans heightPixels / 2 ± greyHeight, shifted by
     * padding, so it is 60 px tall.
     */
    private static final int greyHeight = 30;
    protected SurfaceHolder sh;
    private Paint mPaint;
    private boolean create = false;
    private float mX, mY;
    /**
     * Vertical offset of the caption band from the screen centre, clamped so the band stays within
     * the bitmap's height.
     */
    private int padding = 0;
    /**
     * Y of the last drag point on the band, or -1 when no press began on the band; the checks test
     * it with > 0 and < 0.
     */
    private float lastY = -1;
    /**
     * Padding captured at ACTION_DOWN, so ACTION_UP tests the tap against the band where it was
     * when pressed.
     */
    private int clickPadding = 0;
    /**
     * Displayed height of the scaled bitmap, capped at heightPixels; (heightPixels - bitmapTop) /
     * 2 is where the bitmap starts on screen, e.g. (1920 - 1440) / 2 = 240.
     */
    private int bitmapTop = 0;
    /**
     * Original encoded image, kept so getBitmapBytes can decode the source again rather than
     * reading the screen.
     */
    private byte[] bs;
    private WriteActivity activity;
    /**
     * True sends touches to stroke drawing, false to caption placement.
     */
    public boolean isFingetDraw = false;

    /**
     * A stroke bundled with its own Paint copy, so later colour changes leave saved strokes
     * unchanged.
     */
    final class pathAndPaint {
        public Paint paint;
        public Path path;
    }

    public ArrayList<pathAndPaint> pathList = new ArrayList<pathAndPaint>();
    private ArrayList<pathAndPaint> rpathList = new ArrayList<pathAndPaint>();
    /**
     * Undone strokes for forward(); touch_up clears both delete lists when a new stroke is saved.
     */
    private ArrayList<pathAndPaint> deletepathList = new ArrayList<pathAndPaint>();
    private ArrayList<pathAndPaint> deleterpathList = new ArrayList<pathAndPaint>();
    /**
     * Stroke in progress in screen coordinates; mrPath holds the same stroke in bitmap
     * coordinates.
     */
    private Path mPath;
    private Path mrPath;
    private float firstX;
    private float firstY;
    private boolean isMove = false;
    private EditText editText;
    private String string;
    private Bitmap bmp;
    int widthPixels = 0;
    int heightPixels = 0;
    int bmpWidght = 0;

    public void colorChanged(int color) {
        mPaint.setColor(color);
    }

    public int getColor() {
        return mPaint.getColor();
    }

    /**
     * Undo: moves the last stroke of both lists to the delete lists and redraws. With no strokes,
     * get(-1) throws and the catch turns the call into a no-op.
     */
    public void clear() {
        try {
            deletepathList.add(pathList.get(pathList.size() - 1));
            pathList.remove(pathList.size() - 1);

            deleterpathList.add(rpathList.get(rpathList.size() - 1));
            rpathList.remove(rpathList.size() - 1);

            doDraw();
        } catch (Exception e) {
        }
    }

    /**
     * Redo: the reverse of clear(); a no-op through the catch when nothing has been undone.
     */
    public void forward() {
        try {
            pathList.add(deletepathList.get(deletepathList.size() - 1));
            deletepathList.remove(deletepathList.size() - 1);

            rpathList.add(deleterpathList.get(deleterpathList.size() - 1));
            deleterpathList.remove(deleterpathList.size() - 1);
            doDraw();
        } catch (Exception e) {
        }
    }

    public ImageDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
        // All layout maths uses the display's pixel size, not the view's measured size.
        widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        heightPixels = context.getResources().getDisplayMetrics().heightPixels;
        bmpWidght = widthPixels / 3;
        sh = this.getHolder();// 初始化SurfaceHolder

        // 为了不把通明的变成黑色，让SurfaceView透明。
        sh.addCallback(this);// 设置生命周期回调接口的实现者
        sh.setFormat(PixelFormat.TRANSPARENT);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        // Default stroke is opaque red, 12 px wide, with round joins and caps.
        mPaint.setColor(0xffe60012);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(12);
        mPath = new Path();
        mrPath = new Path();
    }

    /**
     * 响应触屏操作。绘制时同时构建两条路径：一条用屏幕坐标，一条用位图坐标。
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isFingetDraw) {
            float x = event.getX();
            float y = event.getY();

            // getAction() is compared unmasked, so secondary-pointer actions match no case and are
            // ignored.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touch_start(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touch_move(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    touch_up();
                    invalidate();
                    break;
            }
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press inside the band's current position starts a drag.
                    if (event.getY() > heightPixels / 2 - greyHeight + padding && event.getY() < heightPixels / 2 + greyHeight + padding) {
                        lastY = event.getY();
                        clickPadding = padding;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // With no caption yet, any release places the band centred on the release
                    // point: a release at y = 1200 on a 1920 px screen gives padding 240.
                    if (string == null) {
                        padding = (int) (event.getY() - heightPixels / 2);
                        // Clamps padding to ±(bitmapTop / 2 - greyHeight); for bitmapTop 1440 that
                        // is -690 to 690.
                        if ((bitmapTop / 2 - greyHeight + padding) < 0) {
                            padding = (bitmapTop / 2 - greyHeight) * -1;
                        }
                        if ((bitmapTop / 2 + greyHeight + padding) > bitmapTop) {
                            padding = bitmapTop / 2 - greyHeight;
                        }
                        // Moves the EditText over the band's top; its layout params must be
                        // AbsoluteLayout params.
                        AbsoluteLayout.LayoutParams lp = ((AbsoluteLayout.LayoutParams) editText.getLayoutParams());
                        lp.y = heightPixels / 2 - greyHeight + padding;
                        editText.setLayoutParams(lp);
                        doDraw();
                        activity.openEditAgent();
                        lastY = -1;
                    } else {
                        // With a caption, a press and release both inside the band reopens the
                        // editor, and a release after a press elsewhere closes the editor and
                        // turns an empty caption into null, so the next tap places the band again.
                        if (lastY > 0 && (event.getY() > heightPixels / 2 - greyHeight + clickPadding && event.getY() < heightPixels / 2 + greyHeight + clickPadding)) {
                            activity.openEditAgent();
                        } else if (lastY < 0) {
                            try {
                                activity.closeEditAgent();
                                if (TextUtils.isEmpty(string)) {
                                    string = null;
                                }
                                doDraw();
                            } catch (Exception e) {
                            }

                        }
                        lastY = -1;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (lastY > 0) {
                        // Moves the band by the change since the last point, then stores the new
                        // point so each step adds only its own change.
                        padding += event.getY() - lastY;
                        if ((bitmapTop / 2 - greyHeight + padding) < 0) padding = (bitmapTop / 2 - greyHeight) * -1;
                        if ((bitmapTop / 2 + greyHeight + padding) > bitmapTop) {
                            padding = bitmapTop / 2 - greyHeight;
                        }
                        AbsoluteLayout.LayoutParams lp = ((AbsoluteLayout.LayoutParams) editText.getLayoutParams());
                        lp.y = heightPixels / 2 - greyHeight + padding;
                        editText.setLayoutParams(lp);
                        lastY = event.getY();
                        doDraw();
                    }
                    break;
            }
        }

        // Consuming every event keeps MOVE and UP events coming to this view.
        return true;
    }


    /**
     * 处理ACTION_DOWN事件，作相应的操作
     */
    private void touch_start(float x, float y) {
        isMove = false;

        // Clamps y to the bitmap's vertical span on screen; with offset 240, a touch at y = 100 is
        // drawn at 240.
        if ((heightPixels - bitmapTop) / 2 > y) {
            y = (heightPixels - bitmapTop) / 2;
        }

        if (heightPixels - (heightPixels - bitmapTop) / 2 < y) {
            y = heightPixels - (heightPixels - bitmapTop) / 2;
        }

        mPath.reset();
        mrPath.reset();
        mPath.moveTo(x, y);
        // The bitmap copy starts at y minus the offset; x needs no shift because the bitmap is
        // screen-wide and drawn at x = 0.
        mrPath.moveTo(x, y - (heightPixels - bitmapTop) / 2);
        mX = x;
        mY = y;
        firstX = x;
        firstY = y;
        doDraw();
        activity.startDraw();
    }

    /**
     * 处理ACTION_MOVE事件，作相应的操作
     */
    private void touch_move(float x, float y) {
        // Only movement more than 2 px from the start marks the gesture as a stroke; plain taps
        // are discarded in touch_up.
        if (Math.abs(x - firstX) > 2 || Math.abs(y - firstY) > 2) isMove = true;

        if ((heightPixels - bitmapTop) / 2 > y) {
            y = (heightPixels - bitmapTop) / 2;
        }

        if (heightPixels - (heightPixels - bitmapTop) / 2 < y) {
            y = heightPixels - (heightPixels - bitmapTop) / 2;
        }

        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Each segment curves toward the midpoint of the previous and current points, with the
        // previous point as control. Smaller moves are skipped without updating mX and mY, so they
        // add up until the tolerance is passed.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mrPath.quadTo(mX, mY - (heightPixels - bitmapTop) / 2, (x + mX) / 2, (y + mY) / 2 - (heightPixels - bitmapTop) / 2);
            mX = x;
            mY = y;
            doDraw();
        }
    }

    /**
     * 处理ACTION_UP事件，作相应的操作
     */
    private void touch_up() {
        if (isMove) {
            // Extends the stroke from the last midpoint to the final finger position.
            mPath.lineTo(mX, mY);
            mrPath.lineTo(mX, mY - (heightPixels - bitmapTop) / 2);

            pathAndPaint tempPaint = new pathAndPaint();
            // Copies are stored because mPath and mrPath are reset below and mPaint can change
            // colour.
            tempPaint.paint = new Paint(mPaint);
            tempPaint.path = new Path(mPath);
            pathAndPaint rtempPaint = new pathAndPaint();
            rtempPaint.paint = new Paint(mPaint);
            rtempPaint.path = new Path(mrPath);
            pathList.add(tempPaint);
            rpathList.add(rtempPaint);

            mPath.reset();
            mrPath.reset();
            // A new stroke drops the redo history.
            deletepathList.clear();
            deleterpathList.clear();
            doDraw();
            activity.endDraw();
        } else {
            mPath.reset();
            mrPath.reset();
        }
        activity.endDraw();
        isMove = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // doDraw checks this flag before it locks the canvas.
        create = true;
        doDraw();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        create = false;

    }

    /**
     * Wipes the whole surface to transparent.
     */
    void clearDraw() {
        Canvas canvas = sh.lockCanvas();
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        sh.unlockCanvasAndPost(canvas);

    }

    /**
     * 绘制到屏幕
     */
    public void doDraw() {

        // Returns quietly without a surface, a bitmap or a canvas. Otherwise it repaints the whole
        // frame: black fill, the bitmap at its offset, the saved strokes, the live stroke, then
        // the caption.
        if (!create) return;
        if (bmp == null) return;
        Canvas canvas = sh.lockCanvas();
        if (canvas == null) return;
        canvas.drawColor(0xFF000000);
        canvas.drawBitmap(bmp, 0, (heightPixels - bitmapTop) / 2, null);

        for (int i = 0; i < pathList.size(); i++)
            canvas.drawPath(pathList.get(i).path, pathList.get(i).paint);
        canvas.drawPath(mPath, mPaint);// 同时把path也显示出来

        if (string != null) {
            Paint p = new Paint();
            p.setAntiAlias(true);
            // Alpha 102 of 255 is about 40% black.
            p.setColor(Color.argb(102, 0, 0, 0));
            p.setStyle(Paint.Style.FILL);
            Rect r2 = new Rect(); // 绘制矩形框
            r2.left = 0;
            r2.right = widthPixels;
            r2.top = heightPixels / 2 - greyHeight + padding;
            r2.bottom = heightPixels / 2 + greyHeight + padding;
            canvas.drawRect(r2, p);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
                    | Paint.DEV_KERN_TEXT_FLAG);
            paint.setTextSize(30);
            paint.setColor(Color.WHITE);
            // Centres the text with getTextWidth; the baseline 40 px below the band top keeps 30
            // px text inside the 60 px band.
            canvas.drawText(string, widthPixels / 2 - getTextWidth(paint, string) / 2, r2.top + 25 + 15, paint);
        }

        sh.unlockCanvasAndPost(canvas);// 把缓冲区中的点显示到屏幕上

    }

    /**
     * Decodes the image, then scales it to screen width. A 3000×4000 image on a 1080×1920 screen
     * scales to 1080×1440, so bitmapTop is 1440; a scaled height above 1920 caps bitmapTop at
     * 1920, giving offset 0. A null array removes the bitmap, so doDraw draws nothing.
     */
    public void setBitmap(byte bs[], WriteActivity writeActivity, EditText editText) {
        activity = writeActivity;
        this.editText = editText;
        this.bs = bs;
        if (bs != null) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            bmp = BitmapFactory.decodeByteArray(bs, 0, bs.length, opt);
            if (opt.outHeight * widthPixels / opt.outWidth < heightPixels)
                bitmapTop = opt.outHeight * widthPixels / opt.outWidth;
            else bitmapTop = heightPixels;
            bmp = Bitmap.createScaledBitmap(bmp, widthPixels, opt.outHeight * widthPixels / opt.outWidth, true);
        } else bmp = null;
        doDraw();
    }

    /**
     * Null hides the band and lets the next tap place it again.
     */
    public void setString(String string) {
        this.string = string;
        doDraw();
    }

    /**
     * Sums each character's width rounded up, so the result is never below the true width; returns
     * 0 for null or empty text.
     */
    public static int getTextWidth(Paint paint, String str) {
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

    /**
     * Decodes bs again at the displayed size, makes a mutable copy, and draws the
     * bitmap-coordinate strokes and the caption. The band's centre bitmapTop / 2 + padding matches
     * the screen band: with offset 240 and bitmapTop 1440, 240 + 720 = 960 = 1920 / 2. com picks
     * size-limited compression over one quality-100 encoding.
     */
    public byte[] getBitmapBytes(boolean com) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length, opt);
        bitmap = Bitmap.createScaledBitmap(bitmap, widthPixels, opt.outHeight * widthPixels / opt.outWidth, true).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < rpathList.size(); i++)
            canvas.drawPath(rpathList.get(i).path, rpathList.get(i).paint);

        if (string != null) {
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setColor(Color.argb(102, 0, 0, 0));
            p.setStyle(Paint.Style.FILL);
            Rect r2 = new Rect(); // 绘制矩形框
            r2.left = 0;
            r2.right = widthPixels;
            r2.top = bitmapTop / 2 - greyHeight + padding;
            r2.bottom = bitmapTop / 2 + greyHeight + padding;
            canvas.drawRect(r2, p);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
                    | Paint.DEV_KERN_TEXT_FLAG);
            paint.setTextSize(30);
            paint.setColor(Color.WHITE);
            canvas.drawText(string, widthPixels / 2 - getTextWidth(paint, string) / 2, r2.top + 25 + 15, paint);
        }
        return com ? comp(bitmapTobyte(bitmap)) : bitmapTobyte(bitmap);
    }

    /**
     * Reads only the bounds, fits a target size inside 6400×6120 keeping the aspect ratio, sets
     * the sample size to (size - 1) / target (at least 1), decodes and transforms to the target,
     * then compresses. An 8000×6000 image targets 6400×4800 and gets sample size 7999 / 6400 = 1.
     */
    private byte[] comp(byte[] data) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, newOpts);
        newOpts.inJustDecodeBounds = false;
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        newOpts.inPurgeable = true;
        newOpts.inInputShareable = true;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        int ww = 6400;
        int hh = 6120;
        if (w > ww) {
            newOpts.outWidth = ww;
            int hhh = newOpts.outHeight * ww / w;
            if (hhh > hh) {
                newOpts.outHeight = hh;
                newOpts.outWidth = hh * ww / hhh;
            } else {
                newOpts.outHeight = hhh;
            }
        } else if (h > hh) {
            newOpts.outHeight = hh;
            newOpts.outWidth = w * hh / h;
        }

        int wbe = ((w - 1) / newOpts.outWidth);
        int hbe = ((h - 1) / newOpts.outHeight);
        int be = wbe > hbe ? wbe : hbe;
        if (be < 1) be = 1;
        newOpts.inSampleSize = be;
        // Saved before decoding, since a full decode overwrites outWidth and outHeight with the
        // decoded size.
        int tarW = newOpts.outWidth;
        int tarH = newOpts.outHeight;
        Bitmap image = null;
        // 内存不足时回收后重试; a second failure sends the bytes uncompressed.
        for (int tries = 0; ; tries++) {
            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, newOpts);
                image = PostImageService.transform(new Matrix(), bitmap, tarW, tarH, true, true);
                break;
            } catch (OutOfMemoryError e) {
                if (tries > 0) return data;
                System.gc();
            }
        }
        return compressImage(image);
    }


    /**
     * Recycles image before returning, so the caller must not draw it afterwards.
     */
    private byte[] compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Re-encodes at 10 less quality per pass until length / 1024 <= 40, that is, below 41984
        // bytes, or until quality 0 has been tried.
        while (baos.toByteArray().length / 1024 > 40 && options >= 0) {
            // Reset so the length check measures only the latest encoding.
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        image.recycle();
        return baos.toByteArray();
    }

    /**
     * Returns a quality-100 JPEG of image and recycles the bitmap.
     */
    private byte[] bitmapTobyte(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        baos.reset();
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        image.recycle();
        return baos.toByteArray();
    }
}
