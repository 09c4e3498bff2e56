/*
 * SurfaceView callback that opens the camera when its surface is created. It sets JPEG output at
 * 1600x1200, quality 100 and rotation 180, then attaches the preview to the stored holder. The
 * preview starts on the first surface change and is stopped and released when the surface is
 * destroyed. isPreviewStarted limits startPreview to once per surface lifetime.
 */
package com.rendatec.imobs.core;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class Preview extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * surfaceCreated passes this field, not the callback's holder argument, to setPreviewDisplay.
     */
    SurfaceHolder holder;
    protected Activity activity;
    public Camera mCamera;
    private boolean isPreviewStarted;
    
	protected Preview()
	{
		super(null);
	}

	public void StartPreview()
	{
		// Any exception is swallowed, for example when mCamera is still null.
		try {
	        mCamera.startPreview();
        } catch (Exception e) {
        }
	}

    public boolean isPortrait() {
        return (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }
    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
        
           try
           {
           // Later size changes do not restart the preview; the flag is cleared only in
           // surfaceDestroyed.
           if(!isPreviewStarted)
           {
        	   mCamera.startPreview();
        	   isPreviewStarted = true;
           }
           
           }
           catch(Exception ex)
           {
        	   //Do nothing
           }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
            mCamera = Camera.open();
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setJpegQuality(100);
            parameters.setPictureFormat(ImageFormat.JPEG);
            
            parameters.setPictureSize(1600, 1200);
            
            parameters.setRotation(180);
            try {
                    // If the camera rejects the parameters, the failure is printed and setup still
                    // goes on to attach the preview display.
                    mCamera.setParameters(parameters);
            } catch (RuntimeException e) {
                    e.printStackTrace();
            }
            
           
            try {  
                    mCamera.setPreviewDisplay(this.holder);  
            } catch (IOException e) {  
                    e.printStackTrace();  
            }  
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            isPreviewStarted = false;
    }
}
