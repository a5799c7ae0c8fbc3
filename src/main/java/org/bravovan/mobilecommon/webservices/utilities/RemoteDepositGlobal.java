/*
 * Holds process-wide static state for capturing front and back images: raw and encoded images,
 * thumbnails, camera sizes, screen size, density and an error list. init must run before
 * getWindowWidth or getWindowHeight, because both divide by the density it stores.
 */
package org.bravovan.mobilecommon.webservices.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;

public class RemoteDepositGlobal
{
	public final static int FRONT_IMAGE = 2000;
	public final static int BACK_IMAGE = 2001;

	public static byte[] rawImage = null;

	public static int windowWidth = 0;
	public static int windowHeight = 0;
	public static float screenDensity = 0;

	public static Rect rectFront = null;

	public static Camera.Size sizeRawImage = null;
	public static Camera.Size sizePreview = null;

	/**
	 * One list shared by every caller in the process; nothing here adds to it or clears it.
	 */
	public static ArrayList<String> Errors = new ArrayList<String>();

	public static String base64Front = null;
	public static String base64Back = null;
	public static Bitmap smallFront = null;
	public static Bitmap smallBack = null;

	public static void init(Context context)
	{
		WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();

		windowWidth = d.getWidth();
		windowHeight = d.getHeight();
		// A portrait display of 720 by 1280 is stored as width 1280 and height 720.
		if (windowWidth < windowHeight)
		{
			// Keep the width as the longer (landscape) side.
			int temp = windowWidth;
			windowWidth = windowHeight;
			windowHeight = temp;
		}

		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);

		screenDensity = metrics.density;
	}

	// Returns the display width divided by the screen density saved in init.
	public static int getWindowWidth(Activity activity)
	{
		// Unlike init, this does not swap sides, so it follows the current orientation; 1280 at
		// density 2.0 gives 640. Before init the density is 0, and the float division yields
		// infinity, which the int cast turns into Integer.MAX_VALUE.
		return (int) (activity.getWindowManager().getDefaultDisplay().getWidth() / screenDensity);
	}

	// Returns the display height divided by the screen density saved in init.
	public static int getWindowHeight(Activity activity)
	{
		// For example, a height of 720 at density 1.5 gives 480.
		return (int) (activity.getWindowManager().getDefaultDisplay().getHeight() / screenDensity);
	}
	
}
