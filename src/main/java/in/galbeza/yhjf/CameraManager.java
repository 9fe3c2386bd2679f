package in.galbeza.yhjf;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Holds the one open android.hardware.Camera of the app and its preview.
 */
public class CameraManager {
	private static CameraManager cameraManager;
	private Camera camera;
	private boolean previewing;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * Opens the camera onto the holder and returns its preview size as {long side, short side}.
	 */
	public int[] openDriver(SurfaceHolder holder, int cameraId) throws IOException {
		if (camera == null) {
			camera = Camera.open(cameraId);
		}
		camera.setPreviewDisplay(holder);
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		camera.setDisplayOrientation(getDisplayOrientation(0, info.facing));
		Camera.Size size = getSize();
		return new int[] { Math.max(size.width, size.height), Math.min(size.width, size.height) };
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewing = false;
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	/**
	 * Sets a Camera.Parameters flash mode ("off", "auto", "on") where the camera supports it.
	 */
	public void setFlash(String mode) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(mode);
		camera.setParameters(parameters);
	}

	public void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
		if (camera != null) {
			camera.setOneShotPreviewCallback(callback);
		}
	}

	public Camera.Size getSize() {
		return camera.getParameters().getPreviewSize();
	}

	/**
	 * Clockwise rotation that shows the preview of the camera facing that way upright on a
	 * display turned by degrees; a front camera is mirrored, so its angle is counted backwards.
	 */
	public static int getDisplayOrientation(int degrees, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					return (360 - (info.orientation + degrees) % 360) % 360;
				}
				return (info.orientation - degrees + 360) % 360;
			}
		}
		return 0;
	}
}
