/*
 * Edits a photo before sending: it reads the JPEG bytes from CameraActivity.bitmap, fixes
 * orientation, re-encodes them and hands them to an ImageDraw view on every resume. One click
 * listener routes every control by view id. The controls toggle finger drawing with a colour
 * palette, call ImageDraw's clear and forward, and open a hidden EditText whose text the
 * TextWatcher mirrors into the drawing. Save writes the image to external storage on a background
 * thread. Send writes it with MyBitmap.saveFile and opens SendActivity for a result, and an OK
 * result closes this screen with OK too.
 */
package in.galbeza.yhjf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import in.galbeza.yhjf.dto.friend.DUserFriend;
import in.galbeza.yhjf.util.SharePreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WriteActivity extends TDActivity {

    private ImageView saveImage;
    private ImageView backImage;
    private ImageView sendImage;
    private EditText blankEdit;
    private ImageDraw bitmapView;
    private View timeImage;
    private TextView timeText;
    private ImageView writeImage;
    private ImageView draw;
    /**
     * JPEG bytes after orientation correction; passed again to ImageDraw on each onResume.
     */
    private byte[] bitmap;
    private String id;
    private AlertDialog alertDialog;
    SharePreferenceUtil preferenceUtil;
    /**
     * Typed caption. closeEditAgent turns an empty value into null and openEditAgent turns null
     * back into "".
     */
    private String temp = "";
    private ImageView write_back;
    private ImageView write_forward;
    /**
     * Display time in seconds, 1 to 10, loaded from preferences and sent to SendActivity.
     */
    private int time = 5;
    /**
     * Optional friend from the intent, passed on to SendActivity only when present.
     */
    private DUserFriend nearById;
    private boolean fromNearBy = false;
    private ImageView colorRed, colorOrange, colorYellow, colorGeen, colorBlue,
            colorPurple;
    private View colorLayout;
    private View capLayout;

    /**
     * The write_back and write_forward buttons are visible only while finger drawing is on.
     */
    public void updateDrawImage() {
        if (bitmapView.isFingetDraw) {
            write_back.setVisibility(View.VISIBLE);
            write_forward.setVisibility(View.VISIBLE);

        } else {
            write_back.setVisibility(View.GONE);
            write_forward.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the back, text, draw and undo-area buttons and the colour and cap layouts; endDraw
     * restores them.
     */
    public void startDraw() {
        backImage.setVisibility(View.GONE);
        write_back.setVisibility(View.GONE);
        write_forward.setVisibility(View.GONE);
        writeImage.setVisibility(View.GONE);
        draw.setVisibility(View.GONE);
        colorLayout.setVisibility(View.GONE);
        capLayout.setVisibility(View.GONE);
    }

    /**
     * The colour layout is shown again here whether or not drawing mode is on.
     */
    public void endDraw() {
        updateDrawImage();
        backImage.setVisibility(View.VISIBLE);
        writeImage.setVisibility(View.VISIBLE);
        draw.setVisibility(View.VISIBLE);
        colorLayout.setVisibility(View.VISIBLE);
        capLayout.setVisibility(View.VISIBLE);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            final int id = arg0.getId();
            switch (id) {
                case R.id.time:
                    alertDialog.show();
                    break;
                case R.id.back:
                    // A confirmation appears only when at least one path has been drawn; typed
                    // text alone does not trigger it.
                    if (bitmapView.pathList.size() > 0) {
                        new AlertDialog.Builder(WriteActivity.this).setMessage("图片已经修改，确定放弃？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                WriteActivity.this.finish();
                                WriteActivity.this.overridePendingTransition(R.anim.slide, R.anim.slide);
                            }
                        }).show();
                    } else {
                        WriteActivity.this.finish();
                        WriteActivity.this.overridePendingTransition(R.anim.slide, R.anim.slide);
                    }
                    break;
                case R.id.write_back:
                    // Calls ImageDraw's clear, then updates the drawing buttons to match the mode.
                    bitmapView.clear();
                    updateDrawImage();
                    break;
                case R.id.write_forward:
                    bitmapView.forward();
                    updateDrawImage();
                    break;
                case R.id.draw:
                    // Toggles finger drawing. Turning it on hides the keyboard and shows the
                    // palette; turning it off hides the palette.
                    if (!bitmapView.isFingetDraw) {
                        bitmapView.isFingetDraw = true;
                        closeEditAgent();
                        draw.setSelected(true);
                        colorLayout.setVisibility(View.VISIBLE);
                        updateDrawImage();
                    } else {
                        bitmapView.isFingetDraw = false;
                        draw.setSelected(false);
                        updateDrawImage();
                        colorLayout.setVisibility(View.GONE);
                    }
                    break;
                case R.id.color_red:
                    bitmapView.colorChanged(Color.RED);
                    break;
                case R.id.color_orange:
                    // Colours are given as ARGB ints with full alpha; red, green and blue use the
                    // Color constants.
                    bitmapView.colorChanged(0xffff8000);
                    break;
                case R.id.color_yellow:
                    bitmapView.colorChanged(0xfffff000);
                    break;
                case R.id.color_geen:
                    bitmapView.colorChanged(Color.GREEN);
                    break;
                case R.id.color_bule:
                    bitmapView.colorChanged(Color.BLUE);
                    break;
                case R.id.color_purple:
                    bitmapView.colorChanged(0xff800080);
                    break;
                // Switching to text turns off finger drawing and hides the palette, so the two
                // modes never run together.
                case R.id.write:
                    openEditAgent();
                    bitmapView.isFingetDraw = false;
                    draw.setSelected(false);
                    colorLayout.setVisibility(View.GONE);
                    updateDrawImage();
                    break;
                case R.id.save:
                    try {
                        // Only System.gc runs on failure; the user sees no message.
                        saveToPhone(bitmapView.getBitmapBytes(false));
                    } catch (Exception e) {
                        System.gc();
                    }
                    break;
                case R.id.send:
                    byte[] data = bitmapView.getBitmapBytes(true);
                    // The file name is the date and time as month_day_hour_minute_second_ followed
                    // by the epoch milliseconds, so two sends in the same second still differ.
                    SimpleDateFormat df = new SimpleDateFormat("MM_dd_HH_mm_ss_");
                    String fileName = df.format(new Date()) + System.currentTimeMillis();
                    try {
                        // If saving fails, SendActivity still starts with the same file name.
                        MyBitmap.saveFile(data, fileName);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Intent it = new Intent(WriteActivity.this, SendActivity.class);
                    it.putExtra("time", time);
                    it.putExtra("id", WriteActivity.this.id);
                    //从最新中发送
                    if (nearById != null) {
                        it.putExtra("nearById", nearById);
                    }
                    it.putExtra("fromNearBy", fromNearBy);
                    it.putExtra("bitmap", fileName);
                    // draw is true when any path exists; write is true when text is non-empty, and
                    // the null set by closeEditAgent counts as empty.
                    it.putExtra("draw", bitmapView.pathList.size() > 0);
                    it.putExtra("write", !TextUtils.isEmpty(temp));
                    // Request code 10; onActivityResult checks only the result code.
                    startActivityForResult(it, 10);
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the OK result back and closes, so the caller learns the send completed.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            WriteActivity.this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key closes without the discard confirmation that the on-screen back
        // button shows.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WriteActivity.this.finish();
            WriteActivity.this.overridePendingTransition(R.anim.slide, R.anim.slide);
        }
        // Returns false for every key, including back after finishing, so the event is not
        // consumed here.
        return false;
    }

    /**
     * Restores a null caption to "", pushes it to ImageDraw and forces the soft keyboard onto the
     * hidden EditText.
     */
    public void openEditAgent() {
        if (temp == null) {
            temp = "";
        }
        blankEdit.requestFocus();
        bitmapView.setString(temp);
        InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        input.showSoftInput(blankEdit, InputMethodManager.SHOW_FORCED);
    }

    public void closeEditAgent() {
        InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of whichever view has focus at this moment.
        input.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        if (TextUtils.isEmpty(temp)) {
            temp = null;
        }
    }

    /**
     * Writes the JPEG bytes to the download folder under external storage on a new thread so the
     * file write does not block the UI. It reports the outcome with a toast on the UI thread.
     */
    private void saveToPhone(final byte[] data) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                SimpleDateFormat df = new SimpleDateFormat("MM_dd_HH_mm_ss_");
                final File dirfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/download/");
                if (!dirfile.exists() || !dirfile.isDirectory()) {
                    // mkdir creates only this one folder level.
                    dirfile.mkdir();
                }
                final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/download/" + df.format(new Date()) + System.currentTimeMillis()
                        + ".jpg");
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(data, 0, data.length);
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // 通知MediaScanner，有新的图片产生了
                            MediaScannerConnection.scanFile(WriteActivity.this, new String[]{
                                    file.getAbsolutePath()
                            }, new String[1], null);
                            Toast.makeText(WriteActivity.this, "保存成功\ndownload/"
                                    + file.getName(), Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(WriteActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (OutOfMemoryError e) {
                    System.gc();
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(WriteActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bitmap is set again on every resume, including when returning from SendActivity.
        bitmapView.setBitmap(bitmap, WriteActivity.this, blankEdit);
    }

    @Override
    public void onConfigurationChanged(Configuration arg0) {
        super.onConfigurationChanged(arg0);

    }

    /**
     * Only afterTextChanged is used; it copies each edit into temp and redraws the caption.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            temp = s.toString();
            bitmapView.setString(temp);
        }
    };

    /**
     * Encodes at JPEG quality 100 and then recycles the source bitmap, so the caller must not use
     * that bitmap afterwards.
     */
    private byte[] compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        image.recycle();
        return baos.toByteArray();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.write);
        preferenceUtil = new SharePreferenceUtil(this);
        id = getIntent().getStringExtra("id");
        nearById = (DUserFriend) getIntent().getSerializableExtra("nearById");
        fromNearBy = getIntent().getBooleanExtra("fromNearBy", false);
        // Shared static bytes from CameraActivity; a null value makes the decodes below throw.
        bitmap = CameraActivity.bitmap;
        Bitmap tembitmap;
        // cameraid 1 marks a front-camera photo, which is mirrored; any other value gets only the
        // landscape rotation.
        if (getIntent().getIntExtra("cameraid", 0) == 1) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The first decode only fills outWidth and outHeight; the second decodes the pixels at
            // full size.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length, opt);
            opt.inJustDecodeBounds = false;
            Bitmap temp = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length, opt);
            Matrix matrix = new Matrix();
            // Rotation is the display orientation for the front camera at a display rotation of 0.
            int rotation = CameraManager.getDisplayOrientation(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
            // 前置摄像头翻转
            if (rotation == 270 || rotation == -90) {
                // This matrix maps x to -x, a horizontal mirror, which is applied in both
                // branches.
                matrix.setValues(new float[]
                        {
                                -1, 0, 0, 0, 1, 0, 0, 0, 1
                        });
                // Only landscape images are rotated. With 270 the rotation is added after the
                // mirror, giving mirror then rotate by 270.
                if (opt.outHeight < opt.outWidth) {
                    matrix.postRotate(rotation);
                }
            } else {
                matrix.setValues(new float[]
                        {
                                -1, 0, 0, 0, 1, 0, 0, 0, 1
                        });
                if (opt.outHeight < opt.outWidth) {
                    // preRotate puts the rotation before the mirror. For example, with rotation 90
                    // the image is rotated -90 and then mirrored.
                    matrix.preRotate(-rotation);
                }
            }
            try {
                // createBitmap crops nothing because it uses the full decoded size, and true
                // applies bilinear filtering during the transform.
                tembitmap = Bitmap.createBitmap(temp, 0, 0, opt.outWidth, opt.outHeight, matrix, true);
                // If the transform or encode throws, bitmap keeps the original unrotated bytes.
                bitmap = compressImage(tembitmap);
            } catch (Exception e) {
            }
        } else {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length, opt);
            opt.inJustDecodeBounds = false;
            Bitmap temp = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length, opt);
            Matrix matrix = new Matrix();
            // For back-camera or other photos, a landscape image is rotated 90 degrees to portrait
            // and a portrait image is only re-encoded.
            if (opt.outHeight < opt.outWidth) {
                matrix.setRotate(90);
            }
            tembitmap = Bitmap.createBitmap(temp, 0, 0, opt.outWidth, opt.outHeight, matrix, true);
            bitmap = compressImage(tembitmap);
        }
        draw = (ImageView) findViewById(R.id.draw);
        draw.setOnClickListener(clickListener);
        write_forward = (ImageView) findViewById(R.id.write_forward);
        write_forward.setOnClickListener(clickListener);
        write_back = (ImageView) findViewById(R.id.write_back);
        write_back.setOnClickListener(clickListener);
        colorRed = (ImageView) findViewById(R.id.color_red);
        colorRed.setOnClickListener(clickListener);
        colorOrange = (ImageView) findViewById(R.id.color_orange);
        colorOrange.setOnClickListener(clickListener);
        colorYellow = (ImageView) findViewById(R.id.color_yellow);
        colorYellow.setOnClickListener(clickListener);
        colorGeen = (ImageView) findViewById(R.id.color_geen);
        colorGeen.setOnClickListener(clickListener);
        colorBlue = (ImageView) findViewById(R.id.color_bule);
        colorBlue.setOnClickListener(clickListener);
        colorPurple = (ImageView) findViewById(R.id.color_purple);
        colorPurple.setOnClickListener(clickListener);
        colorLayout = findViewById(R.id.colorLayout);
        capLayout = findViewById(R.id.capLayout);

        blankEdit = (EditText) findViewById(R.id.blank_edit);
        blankEdit.addTextChangedListener(mTextWatcher);
        bitmapView = (ImageDraw) findViewById(R.id.bitmap_view);
        backImage = (ImageView) findViewById(R.id.back);
        backImage.setOnClickListener(clickListener);
        timeImage = findViewById(R.id.time);
        timeImage.setOnClickListener(clickListener);
        timeText = (TextView) findViewById(R.id.timeText);
        time = preferenceUtil.getTime();
        timeText.setText(time + "");
        saveImage = (ImageView) findViewById(R.id.save);
        saveImage.setOnClickListener(clickListener);
        sendImage = (ImageView) findViewById(R.id.send);
        sendImage.setOnClickListener(clickListener);
        writeImage = (ImageView) findViewById(R.id.write);
        writeImage.setOnClickListener(clickListener);
        // Item index maps to seconds as 10 minus the index: index 0 gives 10 s and index 9 gives 1
        // s. The value is stored, shown and written to preferences.
        alertDialog = new AlertDialog.Builder(this).setTitle("请选择").setItems(new String[]
                {
                        "10秒", "9秒", "8秒", "7秒", "6秒", "5秒", "4秒", "3秒", "2秒", "1秒"
                }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                time = 10 - which;
                timeText.setText((10 - which) + "");
                preferenceUtil.setTime(10 - which);
            }
        }).create();

    }

}
