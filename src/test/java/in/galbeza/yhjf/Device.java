/*
 * Supplies the camera side that the app's camera screen needs under Robolectric: two camera infos,
 * a created preview surface, the camera CameraManager holds, one generated preview frame and a
 * JPEG encoder for YuvImage. openCamera and deliverFrame need CameraManager to hold an open
 * camera, so a test installs the cameras and creates the surface first; otherwise getParameters is
 * called on null.
 */
package in.galbeza.yhjf;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.OutputStream;
import java.lang.reflect.Field;

/** The phone's cameras and screen surface, which Robolectric only shadows (the host's part). */
public class Device {
	/** A back camera and a front one. */
	public static void installCameras() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		// Ids 0 and 1 are the indexes Camera.open takes for the back and the front camera.
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(1, front);
	}

	/** The system creates the preview surface of the camera screen. */
	public static void createSurface(CameraActivity camera) {
		SurfaceView view = (SurfaceView) camera.findViewById(R.id.preview_view);
		SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// Every callback the activity registered on the holder is told the surface exists.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	/** The camera that CameraManager holds open. */
	public static Camera openCamera() throws Exception {
		// Reads CameraManager's private camera field by reflection, so renaming that field breaks
		// every caller.
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		return (Camera) field.get(CameraManager.get());
	}

	/** The open camera delivers one NV21 preview frame: a left half dark, a right half light. */
	public static void deliverFrame() throws Exception {
		Camera camera = openCamera();
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 is a full-size luma plane followed by interleaved V and U at half width and half
		// height, so a 4x2 preview needs 8 + 4 = 12 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				nv21[y * size.width + x] = (byte) (x < size.width / 2 ? 40 : 220);
			}
		}
		// Chroma 128 is zero colour difference, so the frame is grey: dark on the left half, light
		// on the right.
		java.util.Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
		shadowOf(camera).invokePreviewCallback(nv21);
	}

	/** The platform's NV21 to JPEG encoder, which Robolectric's graphics lack. */
	@Implements(YuvImage.class)
	public static class JpegYuvImage {
		@RealObject
		private YuvImage real;

		@Implementation
		protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
			int w = real.getWidth(), h = real.getHeight();
			byte[] yuv = real.getYuvData();
			int[] argb = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int luma = yuv[y * w + x] & 0xff;
					// Each 2x2 pixel block shares one V,U pair: chroma starts at w*h, one chroma
					// row serves two luma rows, and x & ~1 rounds x down to even. For w=4, h=2 and
					// pixel (3,1): 8 + 0*4 + 2 = 10, so V is byte 10 and U byte 11.
					int uv = w * h + (y / 2) * w + (x & ~1);
					int v = (yuv[uv] & 0xff) - 128, u = (yuv[uv + 1] & 0xff) - 128;
					// YUV to RGB with BT.601 coefficients; luma 220 with neutral chroma gives 220
					// on all three channels.
					int r = clamp(luma + 1.402 * v), g = clamp(luma - 0.344 * u - 0.714 * v), b = clamp(luma + 1.772 * u);
					argb[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
				}
			}
			Bitmap full = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
			// The full picture is cropped to the requested rectangle before compressing.
			Bitmap part = Bitmap.createBitmap(full, rect.left, rect.top, rect.width(), rect.height());
			return part.compress(Bitmap.CompressFormat.JPEG, quality, stream);
		}

		private static int clamp(double c) {
			// The int cast truncates toward zero before the result is bounded to 0..255.
			return Math.max(0, Math.min(255, (int) c));
		}
	}
}
