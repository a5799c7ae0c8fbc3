/*
 * A SurfaceView that shows a camera's preview on its own surface. setCamera hands in the camera.
 * The surface callbacks then start the preview when the surface is created, restart it when the
 * surface changes, and stop it when the surface is destroyed.
 */
package org.bravovan.mobilecommon.ui;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The camera's live preview for RemoteDepositCamera.
 */
public class RemoteDepositCameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	public SurfaceHolder surfaceHolder;
	private Camera camera;
	private int screenHeight;

	public RemoteDepositCameraPreview(Context context) {
		super(context);
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
	}

	/**
	 * A null camera stops the preview.
	 */
	public void setCamera(Camera camera, int screenHeight) {
		// The running preview is stopped only when the camera is cleared, not when one camera
		// replaces another.
		if (this.camera != null && camera == null)
			this.camera.stopPreview();
		this.camera = camera;
		this.screenHeight = screenHeight;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (camera == null)
			return;
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera == null || holder.getSurface() == null)
			return;
		try {
			// The preview has to stop before the display is attached to the changed surface, and
			// then start again.
			camera.stopPreview();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null)
			camera.stopPreview();
	}
}
