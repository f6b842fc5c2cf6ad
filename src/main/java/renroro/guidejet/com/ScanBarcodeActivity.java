/*
 * Shows a live rear-camera preview and passes its frames to a ZBar ImageScanner, with an optional
 * torch toggle. onCreate builds the scanner, handler and surface callback; onResume opens the
 * camera; surfaceChanged sets orientation, attaches the frame callback, starts the preview and
 * starts autofocus; onPause detaches the callback and releases the camera. The helper objects in
 * the fields are built with this activity. The static accessors expose its camera, handler,
 * scanner, decode task and previewing flag to code outside the class without widening field
 * visibility.
 */
package renroro.guidejet.com;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.io.IOException;
import java.util.List;

import net.sourceforge.zbar.ImageScanner;

import unnamed.AutoFocusRetryRunnable;
import unnamed.BarcodePreviewCallback;
import unnamed.CameraAutoFocusCallback;
import unnamed.LanguageReloadActivity;

public class ScanBarcodeActivity extends LanguageReloadActivity implements SurfaceHolder.Callback,  CompoundButton.OnCheckedChangeListener
{ 
	private ApplicationState appState = null;
	/**
	 * Null while paused. It is opened in onResume and released and nulled in onPause, so
	 * surfaceChanged and surfaceCreated skip their work while it is null.
	 */
	private Camera camera = null;
	private SurfaceView surfaceView = null;
	private SurfaceHolder surfaceHolder = null;
	private ImageScanner scanner;
	/**
	 * Starts true. onPause and stopPreviewing clear it, and surfaceChanged sets it again once a
	 * preview with the frame callback is running.
	 */
	private boolean previewing = true;
	/**
	 * First set from the device feature list in onCreate, then narrowed in surfaceChanged to
	 * whether this camera actually lists torch mode.
	 */
	private boolean flashAvailable = false;
	
    /**
     * Built during field initialisation, before onCreate runs, and handed out through
     * getDecodeTask.
     */
    private Runnable decodeTask = new AutoFocusRetryRunnable(this);
    private Camera.PreviewCallback previewCallback = new BarcodePreviewCallback(this);
    /**
     * Passed to camera.autoFocus at the end of surfaceChanged.
     */
    public Camera.AutoFocusCallback autoFocusCallback = new CameraAutoFocusCallback(this);
    
    private Handler handler;

    static
    {
        // Loads the native iconv library when the class is first loaded, before onCreate can
        // create the ZBar scanner.
        System.loadLibrary("iconv");
    }
    
	public static Camera getCamera(ScanBarcodeActivity activity)
	{
	      return activity.camera;
	}

	public static Handler getHandler(ScanBarcodeActivity activity) 
	{
	      return activity.handler;
	}

	public static ApplicationState getAppState(ScanBarcodeActivity activity)
	{
	      return activity.appState;
	}

	public static Runnable getDecodeTask(ScanBarcodeActivity activity)
	{
	      return activity.decodeTask;
	}

	public static ImageScanner getScanner(ScanBarcodeActivity activity) 
	{
	      return activity.scanner;
	}
	
	public static void stopPreviewing(ScanBarcodeActivity activity) 
	{
	      // Only clears the flag; the camera and its preview are left untouched.
	      activity.previewing = false;
	}

	public static boolean isPreviewing(ScanBarcodeActivity activity) 
	{
	      return activity.previewing;
	}
	 
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		// Only the flash check box is handled, and onCreate registers this listener only when the
		// device reports a flash.
		if (buttonView.getId() == R.id.flashCheckBox)
		{
			try
			{
				// The preview is stopped around the parameter change and restarted afterwards.
				// Because of the inner try, a rejected flash mode still reaches startPreview,
				// while a failing stopPreview or startPreview drops to the outer catch.
				camera.stopPreview();
				
				try
				{
					Camera.Parameters params = camera.getParameters();
					
					// Checked selects torch mode, which keeps the light on continuously; unchecked
					// turns it off.
					if (isChecked)
					{
						params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					}
					else
					{
						params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					}
					
					camera.setParameters(params);
				}
				catch (Exception ex)
				{
					ex.toString();
					ApplicationState.placeholder();
				}
				
				camera.startPreview();
			}
			catch (Exception ex)
			{
				ex.toString();
				ApplicationState.placeholder();
			}
		}
	}
	 
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	       super.onCreate(savedInstanceState);
	       
	       appState = (ApplicationState)getApplicationContext();
	       
	       setContentView(R.layout.camera);
	       
	       //создаем объект, заботящийся о распознавании
	       
	       // Instance barcode scanner
	       scanner = new ImageScanner();
	       // Both scanner settings get the value 3. They are set once here, before any frame can
	       // arrive, because the frame callback is only attached in surfaceChanged.
	       scanner.setConfig(0, 256, 3);
	       scanner.setConfig(0, 257, 3);
	       
	       // Created on the UI thread in onCreate, so runnables posted to it through getHandler
	       // run on the main thread.
	       handler = new Handler();
	       
	       surfaceView = (SurfaceView)findViewById(R.id.cameraPreview);
	       surfaceHolder = surfaceView.getHolder();
	       surfaceHolder.addCallback(this);
	       // Older Android versions require push buffers for a camera preview surface; newer ones
	       // ignore this call.
	       surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	       
	       PackageManager pm = getPackageManager();
	       
	       // The check box stays hidden, as in the layout, unless a flash is reported;
	       // surfaceChanged can hide it again if the camera lacks torch mode.
	       flashAvailable = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	       
	       if (flashAvailable)
	       {
	    	   CheckBox flashBox = (CheckBox)findViewById(R.id.flashCheckBox);
	    	   
	    	   flashBox.setVisibility(View.VISIBLE);
	    	   flashBox.setOnCheckedChangeListener(this);
	       }
	       
	 }
	
	@Override
    public void onPause() 
	{
	      super.onPause();
	      
	      // camera is null if opening failed in onResume, so there is nothing to release.
	      if (camera != null) 
	      {
	            // Stop updating the preview
	            previewing = false;

	            // We're not using any of the preview images
	            // so remove the preview callback
	            camera.setPreviewCallback(null);

	            // Finally we can release the camera
	            camera.release();
	            // Nulling the field lets onResume open the camera again.
	            camera = null;
	      }
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
	     	try
	     	{
	     		// The null check keeps a resume without an intervening pause from opening the
	     		// camera twice. If opening fails, the exception is swallowed and camera stays
	     		// null, so the surface callbacks do nothing.
	     		if (camera == null)
	     		{
		     		// Open the default i.e. the first rear facing camera.
	
		     		camera = Camera.open();
	     		}
	     	} 
	     	catch (Exception ex)
	     	{
	     		ex.toString();
	     		ApplicationState.placeholder();
	     	}
	     	
	}
	
	@Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	      // Make sure we have a surface in the holder before proceeding
	      if (holder.getSurface() == null || camera == null)
	      {
	            return;
	      }

	      try 
	      {
	            try 
	            {
	                  // Stop the running preview before reconfiguring
	                  camera.stopPreview();
	            } 
	            catch (Exception e) 
	            {
	                  // Ignore...
	            }

	            try 
	            {
	            	// Narrows the device-level flash feature to this camera. For example, with the
	            	// feature reported but supported modes of only off and auto, flashAvailable
	            	// becomes false and the check box is hidden.
	            	if (flashAvailable)
	            	{
	            		List<String> modes = camera.getParameters().getSupportedFlashModes();
		       
	            		flashAvailable = modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
		       
	            		if (!flashAvailable)
	            		{
	            			CheckBox flashBox = (CheckBox)findViewById(R.id.flashCheckBox);
	            			flashBox.setVisibility(View.GONE);
	            		}
	            	}
	            } 
	            catch (Exception e) 
	            {
	                  // Ignore
	            }
	            
	            


	            // Rotates only the on-screen preview for portrait display; the frame data passed
	            // to the preview callback keeps the sensor orientation.
	            camera.setDisplayOrientation(90);
	            camera.setPreviewDisplay(holder);
	            // This is the only place frames are routed to the scanner, and it runs again on
	            // every surface change after the preview was stopped above.
	            camera.setPreviewCallback(previewCallback);
	            camera.startPreview();
	            // onPause clears the flag; it is set again here so the autofocus retry keeps running
	            previewing = true;
	            // Autofocus starts only after the flag is set, and its result goes to
	            // autoFocusCallback.
	            camera.autoFocus(autoFocusCallback);
	      }
	      catch (Exception ex)
	      {
	    	  ex.toString();
	    	  ApplicationState.placeholder();
	      }
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
	      try 
	      {
	    	  // Starts a preview without the frame callback. Scanning begins only when the
	    	  // platform follows surfaceCreated with surfaceChanged.
	    	  if (camera != null)
	    	  {
	    		  camera.setPreviewDisplay(holder);
	    		  camera.startPreview();
	    	  }
	      } 
	      catch (IOException e)
	      {
	    	  e.toString();
	    	  ApplicationState.placeholder();
	      }
	}

	/**
	 * The camera is released in onPause rather than here.
	 */
	@Override
    public void surfaceDestroyed(SurfaceHolder holder) 
	{
	  // Ignore
	}	 
}
