/*
 * Stores and loads images as files in one album directory on external storage. Every method keeps
 * only the text after the last slash of the given path or URL and uses it as the file name inside
 * path, so two sources ending in the same name share one file. Saving creates the directory with a
 * .nomedia marker on first use and skips writing when the file already exists. Reading returns raw
 * bytes or a decoded Bitmap, and a file that fails to decode is deleted.
 */
package in.galbeza.yhjf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MyBitmap {

	/**
	 * Public and mutable, and read by each method at call time. It ends in a slash, so file names
	 * are appended directly.
	 */
	public static String path  = Environment.getExternalStorageDirectory().getAbsolutePath() + "/album/";
	

	public static Bitmap readBitMapByFile(String path_tem) {
		try (InputStream is = new FileInputStream(
					path
							+ path_tem.substring(path_tem.lastIndexOf("/") + 1))) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			int count = 0;
			// The loop also stops when read returns 0, not only at -1 for end of stream.
			while ((count = is.read(buffer, 0, buffer.length)) > 0) {
				baos.write(buffer, 0, count);
			}
			byte[] data = baos.toByteArray();
			// 图片解码
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			int sampleSize = 1; // 1:原大小 2：原图的1/2
			opts.inSampleSize = sampleSize;
			// on out of memory, retry with a larger sample size
			while (true) {
				try {
					Bitmap bm = BitmapFactory.decodeByteArray(data, 0,
							data.length, opts);
					// A null result means the bytes did not decode as an image, so the file is
					// removed and later reads miss it.
					if (bm == null) {
						deleteFile(path_tem);
						return null;
					} else {
						return bm;
					}
				} catch (OutOfMemoryError e) {
					System.gc();
					sampleSize++;
					opts.inSampleSize = sampleSize;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void deleteFile(String path_tem) {
		try {
			File file = new File(
					path
							+ path_tem.substring(path_tem.lastIndexOf("/") + 1));
			// The result of delete and any exception are ignored, so a missing file is not an
			// error.
			file.delete();
		} catch (Exception e) {
		}
	}

	public static boolean saveFile(Bitmap bm, String fileName)
			throws IOException {
		if (!new File(path).exists()) {
			// mkdir creates only the last directory level, and the .nomedia file is made only
			// together with the directory. An IOException from creating it propagates to the
			// caller.
			new File(path).mkdir();
			new File(path, ".nomedia").createNewFile();
		}
		if (!new File(path + fileName.substring(fileName.lastIndexOf("/") + 1))
				.exists()) {
			try {
				File myCaptureFile = new File(
						path
								+ fileName.substring(fileName.lastIndexOf("/") + 1));
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(myCaptureFile));
				// Writes a quality-50 JPEG whatever the name's extension. The method returns true
				// without writing when the file exists, and false when opening or writing throws.
				bm.compress(Bitmap.CompressFormat.JPEG, 50, bos);
				bos.flush();
				bos.close();
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	public static boolean saveFile(byte[] data, String fileName)
			throws IOException {
		if (!new File(path).exists()) {
			new File(path).mkdir();
			new File(path, ".nomedia").createNewFile();
		}
		if (!new File(path + fileName.substring(fileName.lastIndexOf("/") + 1))
				.exists()) {
			try {
				File myCaptureFile = new File(
						path
								+ fileName.substring(fileName.lastIndexOf("/") + 1));
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(myCaptureFile));
				// Bytes are written as given, with no decoding or recompression.
				bos.write(data);
				bos.flush();
				bos.close();
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	public static byte[] readFile(String path_tem) {
		try (InputStream is = new FileInputStream(
					path
							+ path_tem.substring(path_tem.lastIndexOf("/") + 1))) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			int count = 0;
			while ((count = is.read(buffer, 0, buffer.length)) > 0) {
				baos.write(buffer, 0, count);
			}
			return baos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
