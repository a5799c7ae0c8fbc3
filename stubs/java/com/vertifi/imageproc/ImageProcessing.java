package com.vertifi.imageproc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import java.util.ArrayList;

/**
 * Small working replacement for the vendor's check-image processor, which no registry serves:
 * it crops the picture to the guide (rtSource, fractions of the picture), scales it to the
 * front image's size when one is given (else to 1600 pixels wide at most), and turns it grey
 * with the brightness offset. A picture that cannot be read, or is too small to read, adds an
 * error and gives null.
 */
public class ImageProcessing {
	private static final int MIN_WIDTH = 200;
	private static final int MAX_WIDTH = 1600;

	public static Bitmap onProcessImage(Context context, Bitmap source, ArrayList<String> errors, Rect rectFront,
			RectF rtSource, int brightness, Camera.Size sizeRawImage, Camera.Size sizePreview) {
		if (source == null) {
			errors.add("The picture could not be read. Please try again.");
			return null;
		}
		int left = (int) (source.getWidth() * rtSource.left);
		int top = (int) (source.getHeight() * rtSource.top);
		int width = (int) (source.getWidth() * rtSource.width());
		int height = (int) (source.getHeight() * rtSource.height());
		if (width < MIN_WIDTH || height < MIN_WIDTH / 4) {
			errors.add("The check image is too small to read. Please move closer and try again.");
			return null;
		}
		int outWidth = rectFront != null ? rectFront.width() : Math.min(width, MAX_WIDTH);
		int outHeight = rectFront != null ? rectFront.height() : height * outWidth / width;
		Bitmap result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
		ColorMatrix grey = new ColorMatrix();
		grey.setSaturation(0);
		grey.postConcat(new ColorMatrix(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0,
				brightness, 0, 0, 0, 1, 0 }));
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setColorFilter(new ColorMatrixColorFilter(grey));
		new Canvas(result).drawBitmap(source, new Rect(left, top, left + width, top + height),
				new Rect(0, 0, outWidth, outHeight), paint);
		return result;
	}
}
