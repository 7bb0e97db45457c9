package de.mirorix.ar;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import de.mirorix.utils.Log;

import java.io.IOException;
import java.util.List;

/**
 * The picture of the back camera, behind the augmented view. Without a camera (or when it cannot
 * be opened) the surface stays empty and the markers are drawn on it all the same. It tells
 * ARData the view angle of the picture.
 */
@SuppressWarnings("deprecation")
public class CameraSurface extends SurfaceView implements SurfaceHolder.Callback {

	private Camera mCamera;

	public CameraSurface(Context context) {
		super(context);
		getHolder().addCallback(this);
		// Old Android versions need this surface type for the camera picture; newer ones ignore
		// it.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * @return true when the device has a camera
	 */
	public static boolean hasCamera(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
				&& Camera.getNumberOfCameras() > 0;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasCamera(getContext())) {
			Log.i(getClass(), "no camera, the markers are shown without a picture");
			return;
		}
		try {
			// null when the device has no camera on its back
			mCamera = Camera.open();
			if (mCamera != null) {
				mCamera.setPreviewDisplay(holder);
			}
		} catch (IOException e) {
			Log.e(getClass(), "cannot show the camera picture: " + e.getMessage());
			// Releasing also sets mCamera to null, so surfaceChanged does nothing for a camera
			// that failed here.
			releaseCamera();
		} catch (RuntimeException e) {
			// the camera is used by another app or not allowed
			Log.e(getClass(), "cannot open the camera: " + e.getMessage());
			releaseCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera == null) {
			return;
		}
		try {
			// The preview is stopped before orientation and preview size change, and started again
			// after the parameters are set.
			mCamera.stopPreview();
			int rotation = getDisplayOrientation();
			mCamera.setDisplayOrientation(rotation);
			boolean turned = rotation == 90 || rotation == 270;
			Camera.Parameters parameters = mCamera.getParameters();
			// The camera sizes count the sensor's long side as width, so a turned surface is
			// matched with its sides swapped. A 1080×1920 portrait surface is matched as
			// 1920×1080.
			Camera.Size size = turned ? findPreviewSize(parameters.getSupportedPreviewSizes(), height, width)
					: findPreviewSize(parameters.getSupportedPreviewSizes(), width, height);
			if (size != null) {
				parameters.setPreviewSize(size.width, size.height);
			}
			mCamera.setParameters(parameters);
			// the screen's width shows the picture's short side when the picture is turned
			ARData.setViewAngle(turned ? parameters.getVerticalViewAngle() : parameters.getHorizontalViewAngle());
			mCamera.startPreview();
		} catch (RuntimeException e) {
			Log.e(getClass(), "cannot start the camera picture: " + e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	private void releaseCamera() {
		if (mCamera != null) {
			try {
				// stopPreview can throw; catching it here makes sure release still runs.
				mCamera.stopPreview();
			} catch (RuntimeException e) {
				Log.e(getClass(), "cannot stop the camera picture: " + e.getMessage());
			}
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * @return how far the picture of the back camera must be turned for the screen, in degrees
	 */
	private int getDisplayOrientation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(findBackCamera(), info);
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int degrees = 0;
		switch (windowManager.getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		default:
			break;
		}
		// Adding 360 keeps the value non-negative before the modulo. With sensor 90: display at 0
		// gives 90, display at 270 gives (90 - 270 + 360) % 360 = 180.
		return (info.orientation - degrees + 360) % 360;
	}

	private static int findBackCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return i;
			}
		}
		// Without a back camera, camera 0 is used.
		return 0;
	}

	/**
	 * @return the supported size whose aspect ratio comes closest to the surface's, the larger of
	 *         equal ones
	 */
	private static Camera.Size findPreviewSize(List<Camera.Size> sizes, int width, int height) {
		// With null here the caller keeps the camera's current preview size.
		if (sizes == null || width <= 0 || height <= 0) {
			return null;
		}
		double ratio = (double) width / height;
		Camera.Size best = null;
		double bestDifference = Double.MAX_VALUE;
		for (Camera.Size size : sizes) {
			double difference = Math.abs((double) size.width / size.height - ratio);
			// Ratios within 0.01 of the best count as equal, and the wider size wins among them.
			// For a 1920×1080 surface, 1280×720 and 1920×1080 tie at 1.778, and 1920×1080 is
			// chosen.
			if (best == null || difference < bestDifference - 0.01
					|| (Math.abs(difference - bestDifference) <= 0.01 && size.width > best.width)) {
				best = size;
				bestDifference = difference;
			}
		}
		return best;
	}
}
