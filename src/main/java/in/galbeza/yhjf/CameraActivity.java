/*
 * Runs a full-screen camera screen. It opens a camera through the CameraManager singleton once its
 * preview surface exists, scales the preview to the screen width, and on the shutter button turns
 * one preview frame into a JPEG that it hands to WriteActivity. The surface callbacks and onResume
 * share the hasSurface flag, so either onResume or surfaceCreated opens the camera, and onPause
 * closes it again. The flash mode and camera index live in fields and are applied on capture or on
 * switch. Unless started from the main screen, it also checks for an app update and fetches
 * notifications, storing them through a content provider and refreshing the tab badges.
 */
package in.galbeza.yhjf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.galbeza.yhjf.dto.DUserProfile;
import in.galbeza.yhjf.dto.app.DVersion;
import in.galbeza.yhjf.dto.friend.DUserFriend;
import in.galbeza.yhjf.dto.noti.DNotis;
import in.galbeza.yhjf.util.AsyncImageTask;
import in.galbeza.yhjf.util.Constants;
import in.galbeza.yhjf.util.JsonAction;
import in.galbeza.yhjf.util.JsonCallBack;
import in.galbeza.yhjf.util.Net;
import in.galbeza.yhjf.util.SharePreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

public class CameraActivity extends TDActivity implements
		SurfaceHolder.Callback {

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * True between surfaceCreated and surfaceDestroyed. onResume reads it to decide whether it can
	 * open the camera now or must wait for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * JPEG bytes of the last capture. They are stored here in a static field, not put into the
	 * intent, just before WriteActivity is started.
	 */
	public static byte[] bitmap;
	private int numberOfCameras;
	/**
	 * Index of the open camera, from 0 to numberOfCameras - 1. It is also sent to WriteActivity as
	 * "cameraid".
	 */
	private int cameraCurrentlyLocked;
	private ImageView flashImage, capImage, roteImage;

	private ToneGenerator tone;
	private String id;
	private View paddingView;
	private boolean fromMain = false;
	private TextView main_tab_main_count, main_tab_friend_count;
	private View main_tab_main, main_tab_friend;
	private SharePreferenceUtil util;
	private AsyncImageTask imageTask;
	private AlertDialog versionDialog;
	private boolean fromNearBy = false;
	private DUserFriend nearById;

	Camera.ShutterCallback shutter = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
			if (tone == null)
				tone = new ToneGenerator(AudioManager.STREAM_SYSTEM,
						ToneGenerator.MAX_VOLUME);
		}
	};
	/**
	 * Flash mode values, indexed by currentFlash. They are only passed to CameraManager at capture
	 * time, not when the mode is toggled.
	 */
	private static final String[] flashs = { "off", "auto", "on" };
	private int currentFlash = 0;

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.flash:
				changeFlash();
				break;
			case R.id.rote:
				// The open driver is stopped and closed before the next index is opened. The field
				// is advanced only after initCamera returns. Example with 2 cameras and index 1:
				// (1 + 1) % 2 opens camera 0.
				CameraManager.get().stopPreview();
				CameraManager.get().closeDriver();
				initCamera(surfaceHolder,
						(cameraCurrentlyLocked + 1) % numberOfCameras);
				cameraCurrentlyLocked = (cameraCurrentlyLocked + 1)
						% numberOfCameras;
				break;
			case R.id.cap:
				// Applies the chosen flash mode, then takes a single preview frame rather than a
				// full picture. The callback runs once, for the next frame only.
				CameraManager.get().setFlash(flashs[currentFlash]);
				CameraManager.get().setOneShotPreviewCallback(
						new Camera.PreviewCallback() {

							@Override
							public void onPreviewFrame(byte[] data, Camera camera) {
								// The frame is NV21 at the current preview size. It is compressed
								// whole, through a rectangle covering the full frame, at JPEG
								// quality 100.
								Camera.Size size = CameraManager.get().getSize();
								int w = size.width;
								int h = size.height;
								YuvImage image = new YuvImage(data,
										ImageFormat.NV21, w, h, null);
								ByteArrayOutputStream os = new ByteArrayOutputStream(
										data.length);
								// If compression fails, nothing happens and the preview keeps
								// running, so the user can press capture again.
								if (!image.compressToJpeg(
										new Rect(0, 0, w, h), 100, os)) {
									return;
								}
								Intent intent = new Intent(CameraActivity.this,
										WriteActivity.class);
								bitmap = os.toByteArray();
								// The camera is released before WriteActivity starts, so it is
								// free for the next screen. onResume reopens it when this activity
								// comes back.
								CameraManager.get().stopPreview();
								CameraManager.get().closeDriver();
								intent.putExtra("id", id);
								intent.putExtra("fromNearBy", fromNearBy);
								intent.putExtra("cameraid",
										cameraCurrentlyLocked);
								if (nearById != null)
									intent.putExtra("nearById", nearById);
								// Request code 10. onActivityResult ignores the code and reacts
								// only to the result.
								startActivityForResult(intent, 10);
								overridePendingTransition(R.anim.slide,
										R.anim.slide);
							}
						});
				break;
			case R.id.main_tab_friend:
				Intent ii = new Intent(CameraActivity.this, MainActivity.class);
				ii.putExtra("tab", 1);
				startActivity(ii);
				// Both tab buttons send the same close broadcast and finish this screen. They
				// differ only in the "tab" extra: 1 for friends, 0 for main.
				sendBroadcast(new Intent("in.galbeza.yhjf.nearbyclose"));
				CameraActivity.this.finish();
				overridePendingTransition(R.anim.slide, R.anim.slide);
				break;
			case R.id.main_tab_main:
				Intent i = new Intent(CameraActivity.this, MainActivity.class);
				i.putExtra("tab", 0);
				startActivity(i);
				sendBroadcast(new Intent("in.galbeza.yhjf.nearbyclose"));
				CameraActivity.this.finish();
				overridePendingTransition(R.anim.slide, R.anim.slide);
				break;
			}
		}
	};

	/**
	 * Cycles currentFlash 0, 1, 2, 0 and updates the icon to match. Example: at 2, the increment
	 * gives 3, which is at least flashs.length, so it wraps to 0.
	 */
	private void changeFlash() {
		currentFlash++;
		if (currentFlash >= flashs.length) {
			currentFlash = 0;
		}
		switch (currentFlash) {
		case 0:
			Toast.makeText(this, "不闪光", Toast.LENGTH_SHORT).show();
			flashImage.setImageResource(R.drawable.flash_none);
			break;
		case 1:
			Toast.makeText(this, "自动闪光", Toast.LENGTH_SHORT).show();
			flashImage.setImageResource(R.drawable.flash_auto);
			break;
		case 2:
			Toast.makeText(this, "强制闪光", Toast.LENGTH_SHORT).show();
			flashImage.setImageResource(R.drawable.flash_flash);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK from a child, which in this class can only be WriteActivity, closes this
		// screen. Other results leave the camera screen in place.
		switch (resultCode) {
		case Activity.RESULT_OK:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The touch listener and holder are set up on every resume, because onPause has closed the
		// camera.
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// double tap switches to the next camera
				if (numberOfCameras > 1 && event.getAction() == MotionEvent.ACTION_DOWN) {
					// A second ACTION_DOWN within 300 ms of the first counts as a double tap.
					// Resetting lastTouch to 0 stops a third quick tap from switching again.
					if (System.currentTimeMillis() - lastTouch < 300) {
						lastTouch = 0;
						CameraManager.get().stopPreview();
						CameraManager.get().closeDriver();
						initCamera(surfaceHolder, (cameraCurrentlyLocked + 1)
								% numberOfCameras);
						cameraCurrentlyLocked = (cameraCurrentlyLocked + 1)
								% numberOfCameras;
					} else {
						lastTouch = System.currentTimeMillis();
					}
				}
				// Returns false, so the touch is not consumed.
				return false;
			}
		});
		surfaceHolder = surfaceView.getHolder();
		// If the surface survived the pause, the camera is reopened here. Otherwise surfaceCreated
		// opens it once the holder calls back.
		if (hasSurface) {
			initCamera(surfaceHolder, cameraCurrentlyLocked);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
			surfaceHolder
					.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard stops a second open if the surface is created again while the flag is still
		// set.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder, cameraCurrentlyLocked);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag makes the next onResume wait for surfaceCreated instead of opening on
		// a dead surface.
		hasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * Opens camera id and keeps the preview's aspect ratio at full screen width. The view height
	 * is previewSize[0] * w / previewSize[1], and the padding view above it takes half the
	 * leftover height. Example: preview {1280, 720} on a 720x1600 screen gives hight 1280 and
	 * padding (1600 - 1280) / 2 = 160.
	 */
	private void initCamera(SurfaceHolder surfaceHolder, int id) {
		try {

			int[] previewSize = CameraManager.get().openDriver(surfaceHolder, id);
			int w = getResources().getDisplayMetrics().widthPixels;
			int h = getResources().getDisplayMetrics().heightPixels;
			int hight = previewSize[0] * w / previewSize[1];

			paddingView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(h - hight) / 2));
			surfaceView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					hight));
			CameraManager.get().startPreview();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			displayFrameworkBugMessageAndExit();
		} catch (RuntimeException e) {
			e.printStackTrace();
			displayFrameworkBugMessageAndExit();
		}
	}

	/**
	 * Shows a dialog with a single OK button and no actions of its own.
	 */
	private void displayFrameworkBugMessageAndExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.msg_camera_framework_bug));
		builder.setPositiveButton(R.string.button_ok, null);
		builder.setOnCancelListener(null);
		builder.show();
	}

	@Override
	public void onBackPressed() {
		// Leaving a camera screen that was not opened from the main screen broadcasts the logout
		// action before finishing.
		if (!fromMain)
			sendBroadcast(new Intent(Constants.LOGINOUT_ACTION));
		finish();
		overridePendingTransition(R.anim.slide, R.anim.slide);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		fromMain = getIntent().getBooleanExtra("fromMain", false);
		fromNearBy = getIntent().getBooleanExtra("fromNearBy", false);

		nearById = (DUserFriend) getIntent().getSerializableExtra("nearById");
		util = new SharePreferenceUtil(this);
		imageTask = new AsyncImageTask(this);
		CameraManager.init(getApplication());
		hasSurface = false;

		setContentView(R.layout.camera);
		id = getIntent().getStringExtra("id");

		paddingView = findViewById(R.id.padding);
		// Any Exception or Error from the camera count query falls back to 1. With 1 camera, the
		// switch button is hidden and double tap is disabled.
		try {
			numberOfCameras = Camera.getNumberOfCameras();
		} catch (Exception | Error e) {
			numberOfCameras = 1;
		}

		flashImage = (ImageView) findViewById(R.id.flash);
		flashImage.setOnClickListener(clickListener);
		capImage = (ImageView) findViewById(R.id.cap);
		main_tab_main = findViewById(R.id.main_tab_main);
		main_tab_friend = findViewById(R.id.main_tab_friend);

		capImage.setOnClickListener(clickListener);
		roteImage = (ImageView) findViewById(R.id.rote);
		if (numberOfCameras <= 1) {
			roteImage.setVisibility(View.GONE);
		} else {
			roteImage.setOnClickListener(clickListener);
		}
		main_tab_main.setOnClickListener(clickListener);
		main_tab_friend.setOnClickListener(clickListener);

		main_tab_main_count = (TextView) findViewById(R.id.main_tab_main_count);
		main_tab_friend_count = (TextView) findViewById(R.id.main_tab_friend_count);

		// The badges start from counts stored in preferences. messageCallBack raises the same
		// counts and refreshes these views.
		if (util.getMessageCount() > 0) {
			main_tab_main_count.setVisibility(View.VISIBLE);
			main_tab_main_count.setText("" + util.getMessageCount());
		} else {
			main_tab_main_count.setVisibility(View.GONE);
		}
		if (util.getFriendCount() > 0) {
			main_tab_friend_count.setVisibility(View.VISIBLE);
			main_tab_friend_count.setText("" + util.getFriendCount());
		} else {
			main_tab_friend_count.setVisibility(View.GONE);
		}
		// The version check and notification fetch run only when not started from the main screen.
		// The fetch runs on its own thread.
		if (!fromMain) {
			Net.getVersion(this, versionCallBack, DVersion.class);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Net.getMessage(JsonAction.ACTION_ACTIVITY, CameraActivity.this, messageCallBack,
							DNotis.class);
				}
			}).start();
		}
		// The profile is fetched only while no nickname is stored. profileCallBack stores the
		// nickname it returns.
		if (TextUtils.isEmpty(util.getNickName())) {
			Net.get(false, JsonAction.ACTION_SELF, this, profileCallBack, DUserProfile.class, null,
					null);
		}
		Intent service = new Intent(this, GetMsgService.class);
		startService(service);
	}
	
	/**
	 * Stores each fetched notification as a row through MessageLogProvider on a background thread
	 * and bumps the friend count or the message count. For send_photo it starts a download keyed
	 * by the new row id. After each entry it broadcasts the type and refreshes both badges on the
	 * UI thread.
	 */
	private JsonCallBack messageCallBack = new JsonCallBack() {

		@Override
		public void onSuccess(Object responseObject) {
			new Thread(new Runnable() {
			
				@Override
				public void run() {
					final DNotis dNotis = (DNotis) responseObject;
					if (dNotis.getNotifications() != null
							&& dNotis.getNotifications().size() != 0) {

						// This loop and its preference updates hold the SharePreferenceUtil class
						// lock, so two batches cannot interleave count increments or maxTime
						// updates.
						synchronized (SharePreferenceUtil.class) {
							for (int i = 0; i < dNotis.getNotifications().size(); i++) {
								ContentValues values = new ContentValues();
								values.put("type", dNotis
										.getNotifications().get(i).getType());
								values.put("owner_id",
										util.getUserId());
								// The server timestamp is shifted by the stored server-time offset
								// and capped at now. getDate then makes it later than every stored
								// date, so rows keep a strict order.
								long time = dNotis.getNotifications().get(i)
										.getCeatedAt().getTime()
										+ util.getServerTime();
								if (time > System.currentTimeMillis())
									time = System.currentTimeMillis();
								time = getDate(time);
								dNotis.getNotifications().get(i)
										.setCeatedAt(new Date(time));
								values.put("date", time);
								values.put("content",
										Net.gson.toJson(dNotis.getNotifications()
												.get(i)));
								Uri insert = getContentResolver().insert(
										MessageLogProvider.URI_CONTENT, values);
								String type = dNotis.getNotifications().get(i)
										.getType();
								// friend_propose and friend_added raise the friend badge. Every
								// other type, including send_photo, raises the message badge.
								if ("friend_propose".equals(type)
										|| "friend_added".equals(type)) {
									util.setFriendCount(util.getFriendCount() + 1);
								} else {
									util.setMessageCount(util.getMessageCount() + 1);
								}
								if ("send_photo".equals(type)) {
									try {
										// The row id is the last path segment of the returned URI.
										// Example: ".../12" gives 12. Any failure here skips only
										// the photo download for that entry.
										String id = insert
												.toString()
												.substring(
														insert.toString()
																.lastIndexOf("/") + 1);
										int idInt = Integer.parseInt(id);
										imageTask.downloadPhoto(dNotis
												.getNotifications().get(i), idInt);
									} catch (Exception e) {
									}
								}
								Intent broadCast = new Intent();
								broadCast.setAction(Constants.ACTION);
								broadCast.putExtra("type", type);
								sendBroadcast(broadCast);

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (util.getMessageCount() > 0) {
											main_tab_main_count
													.setVisibility(View.VISIBLE);
											main_tab_main_count
													.setText(util.getMessageCount()
															+ "");
										} else {
											main_tab_main_count
													.setVisibility(View.GONE);
										}

										if (util.getFriendCount() > 0) {
											main_tab_friend_count
													.setVisibility(View.VISIBLE);
											main_tab_friend_count
													.setText(util.getFriendCount()
															+ "");
										} else {
											main_tab_friend_count
													.setVisibility(View.GONE);
										}
									}
								});

							}
						}
					}
					
				}
			}).start();
		}

		@Override
		public void onFail(int reason, Object responseObject) {
			// Only HTTP-style reasons 500 and 404 show a toast. Other failures and onError are
			// silent.
			if (reason == 500
					|| reason == 404) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							Toast.makeText(CameraActivity.this,
									getString(R.string.register_error),
									Toast.LENGTH_SHORT).show();

						} catch (Exception e) {
						}
					}
				});
			}

		}

		@Override
		public void onError(int errcode) {
		}
	};

	/**
	 * Returns a date later than the last stored one. Example: stored 1000, time 900 or 1000 returns
	 * 1001 and stores 1001. Time 1200 returns and stores 1200. A stored value later than now is
	 * first clamped to now.
	 */
	private long getDate(long time) {
		// The stored maximum is capped at now before the comparison, so a stored value in the
		// future cannot push dates ahead of the clock.
		long maxTime = util.getMaxTime();
		if (maxTime > System.currentTimeMillis())
			maxTime = System.currentTimeMillis();
		if (maxTime >= time) {
			util.setMaxTime(maxTime + 1);
			time = maxTime + 1;
		} else {
			util.setMaxTime(time);
		}
		return time;
	}

	/**
	 * Saves the nickname from the profile response on the UI thread. This fills the preference
	 * that onCreate checks before calling again.
	 */
	private JsonCallBack profileCallBack = new JsonCallBack() {

		@Override
		public void onSuccess(Object responseObject) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final DUserProfile dUserProfile = (DUserProfile) responseObject;
					String myName = dUserProfile.getNickName();
					util.setNickName(myName);
				}
			});

		}

		@Override
		public void onFail(int reason, Object responseObject) {
			if (reason == 500
					|| reason == 404) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							Toast.makeText(CameraActivity.this,
									getString(R.string.register_error),
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}
					}
				});
			}

		}

		@Override
		public void onError(int errcode) {
		}
	};
	/**
	 * Acts on the server's update code. A code that is missing or not a number parses as 0 and
	 * does nothing. Code 1 offers an optional update, code 2 forces one, and code 3 is ignored.
	 */
	private JsonCallBack versionCallBack = new JsonCallBack() {

		@Override
		public void onSuccess(Object responseObject) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final DVersion dVersion = (DVersion) responseObject;
					int code = 0;
					try {
						code = Integer.parseInt(dVersion.getCode());
					} catch (Exception e) {
					}
					switch (code) {
					case 0:
						break;
					case 1:
						// The optional dialog is suppressed only when this exact version was
						// postponed and less than three days have passed since then.
						if (dVersion.getNewVersion().equals(
								util.getIgoneVersion())
								&& System.currentTimeMillis()
										- util.getIgonetime() < DateUtils.DAY_IN_MILLIS * 3) {
							// this version was postponed less than three days ago
						} else {
							versionDialog = new AlertDialog.Builder(
									CameraActivity.this)
									.setTitle(
											"发现最新版本:"
													+ dVersion.getNewVersion()
													+ ",是否更新?")
									.setMessage(dVersion.getContent())
									.setPositiveButton("更新",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													String url = dVersion
															.getLink();
													// A null link shows a failure toast. Otherwise
													// DownloadService is started with the link and the
													// version name.
													if (url == null) {
														Toast.makeText(
																CameraActivity.this,
																"更新失败",
																Toast.LENGTH_SHORT)
																.show();
													} else {
														Intent intent = new Intent(
																CameraActivity.this,
																DownloadService.class);
														intent.putExtra("link",
																url);
														intent.putExtra(
																"version",
																dVersion.getNewVersion());
														startService(intent);
													}

												}
											})
									.setNegativeButton("取消", null)
									.setNeutralButton("暂不升级",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Postponing stores the version and the current
													// time, which the three-day check above compares
													// against.
													util.setIgoneVersion(dVersion
															.getNewVersion());
													util.setIgonetime(System
															.currentTimeMillis());
												}
											}).create();
							// Showing the dialog is wrapped in a try/catch, so an exception from
							// show() is swallowed.
							try {
								versionDialog.show();
							} catch (Exception e) {
							}
						}
						break;
					case 2:

						// The forced-update dialog cannot be cancelled. Its cancel button
						// broadcasts the logout action and finishes this screen.
						versionDialog = new AlertDialog.Builder(
								CameraActivity.this).setTitle("发现最新版本:"
								+ dVersion.getNewVersion() + ",是否更新?(不更新将无法使用)")
								.setMessage(dVersion.getContent())
								.setPositiveButton("更新", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										String url = dVersion.getLink();
										if (url == null) {
											Toast.makeText(CameraActivity.this,
													"更新失败", Toast.LENGTH_SHORT)
													.show();
										} else {
											Intent intent = new Intent(
													CameraActivity.this,
													DownloadService.class);
											intent.putExtra("link", url);
											intent.putExtra("version",
													dVersion.getNewVersion());
											startService(intent);
										}

									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										sendBroadcast(new Intent(
												Constants.LOGINOUT_ACTION));
										finish();
									}
								}).create();
						versionDialog.setCancelable(false);
						try {
							versionDialog.show();
						} catch (Exception e) {
						}
						break;
					case 3:

						break;
					}

				}
			});

		}

		@Override
		public void onFail(int reason, Object responseObject) {
			if (reason == 500
					|| reason == 404) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {

							Toast.makeText(CameraActivity.this,
									getString(R.string.register_error),
									Toast.LENGTH_SHORT).show();

						} catch (Exception e) {
						}

					}
				});

			}

		}

		@Override
		public void onError(int errcode) {

		}
	};

	@Override
	protected void onPause() {

		// The preview is stopped and the driver closed on every pause, so other apps can use the
		// camera. onResume or surfaceCreated reopens it.
		CameraManager.get().stopPreview();
		CameraManager.get().closeDriver();
		super.onPause();
	}

	/**
	 * Time of the last ACTION_DOWN on the preview, or 0 after a double tap.
	 */
	private long lastTouch = 0;
}
