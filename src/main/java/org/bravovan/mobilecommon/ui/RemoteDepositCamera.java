/*
 * Captures a photo for a remote deposit: it opens the camera, shows its preview centred on screen
 * under a green guide rectangle, and on a button tap runs autofocus and then takes a JPEG. The
 * autofocus callback calls takePicture, and the picture callback stores the bytes and sizes in
 * RemoteDepositGlobal before finishing with CAMERA_OK, or PROCESS_BAD when no data arrives. The
 * camera is released in onPause and reopened in onResume.
 */
package org.bravovan.mobilecommon.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.webservices.utilities.RemoteDepositGlobal;

public class RemoteDepositCamera extends BaseView {
	private RemoteDepositCameraPreview preview;
	private Button buttonClick;
	private Camera camera;
	private FrameLayout frameLayout;
	/**
	 * Blocks a second capture while autofocus or the shot is running; cleared by the picture
	 * callback, by either failure path and on each rebuild.
	 */
	private Boolean cameraBusy;
	public static final int CAMERA_OK = 1;
	public static final int PROCESS_BAD = 2;
	public static final int CAMERA_BACK = 3;
	private int minHeight;
	private int maxHeight;
	private int minWidth;
	private int maxWidth;
	/**
	 * Guide edges as fractions of the preview: rows 15% to 75% of the height, columns 5% to 95% of
	 * the width.
	 */
	public static final float GRID_TOP = .15f;
	public static final float GRID_BOTTOM = .75f;
	public static final float GRID_LEFT = .05f;
	public static final float GRID_RIGHT = .95f;
	public static final int BLUEPOINT_SCALE_WIDTH = 1200;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (frameLayout != null)
		{
			frameLayout.removeAllViews();
		}
		setupView();
	}
	
	private void setupView() {
		setContentView(R.layout.remotedepositcamera);
        cameraBusy = false;

        // Create our Preview view
        if (preview == null)
        {
        	preview = new RemoteDepositCameraPreview(this);
        }
        // The camera is opened only when null, so after a configuration change the existing camera
        // is reused and setCamera is not called again here.
        if (camera == null)
        {
        	camera = getCameraInstance();
        	preview.setCamera(camera, this.getWindowManager().getDefaultDisplay().getHeight());
        }
        if (camera == null)
        {
        	badCamera();
        	return;
        }
        int camheight = camera.getParameters().getPreviewSize().height;
        int camwidth = camera.getParameters().getPreviewSize().width;

		RelativeLayout rl = (RelativeLayout)findViewById(R.id.cameraLayout);
		
        frameLayout = new FrameLayout(this);
        // The same parameters size and centre both the preview frame and the overlay image, so the
        // guide lines match the preview pixel for pixel.
        RelativeLayout.LayoutParams rlparams = new RelativeLayout.LayoutParams(camwidth, camheight);
        rlparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        frameLayout.setLayoutParams(rlparams);
        frameLayout.addView(preview);
        rl.addView(frameLayout);
        minHeight = (int) (camheight * GRID_TOP);
        maxHeight = (int) (camheight * GRID_BOTTOM);
        minWidth = (int) (camwidth * GRID_LEFT);
        maxWidth = (int) (camwidth * GRID_RIGHT);
        // Row-major overlay buffer: x walks rows over the height and y walks columns over the
        // width. For a 640 by 480 preview, minHeight is 72, maxHeight 360, minWidth 32 and
        // maxWidth 608.
        int buf[] = new int[(camwidth * camheight)];
        // Create a staging grid where we will draw the guidelines
        for (int x = 0; x < camheight; x++)
        {
        	for (int y = 0; y< camwidth; y++)
        	{
        		// Each edge is three pixels thick and spans only strictly between the
        		// perpendicular bounds, so in the 640 by 480 case the top edge covers rows 71 to
        		// 73 at columns 33 to 607. Line pixels are opaque green, all others fully
        		// transparent so the preview shows through.
        		if (((x == minHeight) || (x == (minHeight - 1)) || (x == (minHeight + 1))) && (y > minWidth) && (y < maxWidth))
        		{
        			buf[(x * camwidth) + y] = 0xFF00FF00;
        		}
        		else if (((x == maxHeight) || (x == (maxHeight - 1)) || (x == (maxHeight + 1)))&& (y > minWidth) && (y < maxWidth))
        		{
        			buf[(x * camwidth) + y] = 0xFF00FF00;
        		}
        		else if (((y == minWidth) || (y == (minWidth - 1)) || (y == (minWidth + 1))) && (x > minHeight) && (x < maxHeight))
        		{
        			buf[(x * camwidth) + y] = 0xFF00FF00;
        		}
        		else if (((y == maxWidth) || (y == (maxWidth - 1)) || (y == (maxWidth + 1))) && (x > minHeight) && (x < maxHeight))
        		{
        			buf[(x * camwidth) + y] = 0xFF00FF00;
        		}
        		else
        		{
        			buf[(x * camwidth) + y] = 0x00000000;
        		}
        	}
        }
        // Post the staging grid to a bitmap
        Bitmap bitmap = Bitmap.createBitmap(buf, camwidth, camheight, Bitmap.Config.ARGB_4444);
        // Create an image view where we will put our new bitmap 
        ImageView iv = new ImageView(this);
        iv.setLayoutParams(rlparams);
        // Copy our staging grid into the new bitmap
        iv.setImageBitmap(bitmap);
        // Attach the grid to the our layout
        rl.addView(iv);
        
        buttonClick = (Button) findViewById(R.id.camerabutton);
        buttonClick.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v)
        	{
        		onTakePicture();
        	}
        });
        buttonClick.bringToFront();
        TextView tv = (TextView)findViewById(R.id.topCameraText);
        tv.bringToFront();
        tv = (TextView)findViewById(R.id.bottomCameraText);
        tv.bringToFront();
	}

	/**
	 * A tap while cameraBusy is set does nothing; if autoFocus throws, the flag is cleared so the
	 * next tap can retry.
	 */
	protected void onTakePicture()
	{
        try
        {
        	if (cameraBusy == false)
        	{
        		// Mark the camera as busy
        		cameraBusy = true;
            	// Invoke the autofocus and let the callback handle taking the picture
            	camera.autoFocus(mAutoFocusCallback);
        	}
        }
        catch (Exception e)
        {
        	cameraBusy = false;
        	Log.e("RDC", "autoFocus failed", e);
        	
        }
        
	}
	
    public void badCamera()
    {
		DialogUtility.ShowNoReturnDialog(this, "Problem accessing the camera. Please try again later", "finish");
    }
	
	@Override
	public void onBackPressed()
	{
        preview.surfaceDestroyed(preview.surfaceHolder);
        setResult(CAMERA_BACK);
		super.onBackPressed();
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();

    // Release drawable callbacks so the views can be collected
    unbindDrawables(findViewById(R.id.cameraLayout));
    System.gc();

    }
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
    
	public Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken (byte[] data, Camera camera)
		{
			cameraBusy = false;
			Log.d("RDC", "jpegCallback");
            if (data != null)
			{
            	RemoteDepositGlobal.rawImage = data;
            	RemoteDepositGlobal.sizePreview = camera.getParameters().getPreviewSize();
            	RemoteDepositGlobal.sizeRawImage = camera.getParameters().getPictureSize();
            	setResult(CAMERA_OK);
			}
        	else
        	{
				Log.d("RDC", "Data is null");
        		setResult(PROCESS_BAD);
        	}
			finish();
		}
	};

	/**
	 * The preview is detached before release so it does not hold a released camera; nulling the
	 * field lets onResume open a fresh one.
	 */
	@Override
	protected void onPause() {
	    super.onPause();
	    //release the camera for other applications
	    if (camera != null)
	    {
	    	//remove preview
	    	preview.setCamera(null, 0);
	        camera.release();
	    	camera = null;
	    }
	}
	
	@Override
	public void onResume() {	    
		super.onResume();
	    //reset the camera
	    if (camera == null) {
	    	camera = getCameraInstance();
	    }
	    preview.setCamera(camera, this.getWindowManager().getDefaultDisplay().getHeight());
	    //Start preview
	    if (camera != null) {
	    	camera.startPreview();
	    }
	}
	
    /** A safe way to get an instance of the Camera object. */
    private static Camera getCameraInstance()
    {
        Camera c = null;
        try
        {
            c = Camera.open();
        }
        catch (Exception e)
        {
            //c is still null
        }
        return c;
    }
    // Called when the autofocus is finished
    private final Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
	
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			try
			{
				camera.takePicture(null, null, jpegCallback);
			}
			catch (Exception e)
			{
				cameraBusy = false;
				Log.e("RDC", "takePicture failed", e);
				
			}
		}
	};    
}
