/*
 * Decodes a base64 image string with Base64Coder and stretches the bitmap to exactly the given
 * width and height, ignoring aspect ratio.
 */
package org.bravovan.mobilecommon.shared;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtility {
	public static Bitmap DecodeImageData(String strImageString, int iNewWidth, int iNewHeight) {
        byte [] imageData = Base64Coder.decode(strImageString);
        
        Bitmap img = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        
        // decodeByteArray returns null for data it can't decode, and that null is returned as is.
        if (img != null) {
               img = Bitmap.createScaledBitmap(img, iNewWidth, iNewHeight, false);
        }
               
        return img;
	}

}
