package org.bravovan.mobilecommon.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import org.bravovan.mobilecommon.shared.Base64Coder;

/**
 * A check image from its base64 text.
 */
public class CheckImageAdapter {
	private final String _base64;

	public CheckImageAdapter(String base64) {
		_base64 = base64;
	}

	/**
	 * The decoded image, or null when the text is not an image.
	 */
	public Bitmap getFullSizeImage() {
		byte[] data = Base64Coder.decode(_base64);
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Saves the image as check_NUMBER_SIDE.png in external storage; false when it cannot be written.
	 */
	public static boolean writeToFile(Activity activity, Bitmap bitmap, Bitmap.CompressFormat format, int quality,
			String checkNumber, String side) {
		File file = new File(Environment.getExternalStorageDirectory(), "check_" + checkNumber + "_" + side.toLowerCase() + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(format, quality, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
