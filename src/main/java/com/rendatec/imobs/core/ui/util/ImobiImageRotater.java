/*
 * Turns raw camera image bytes into a downsampled, resized and rotated bitmap on a background
 * thread. The constructor stores the source size, target size, rotation and front-camera flag.
 * doInBackground then picks a power-of-two sample size with getRoughSize, decodes, mirrors
 * front-camera images with flip, scales to the target width with getResizedBitmap, and finally
 * rotates. The finished bitmap, or null when a step fails, is passed to OnBitmap, which must be
 * set before the task runs.
 */
package com.rendatec.imobs.core.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.rendatec.imobs.core.Log.Logger;

import java.lang.ref.WeakReference;

public class ImobiImageRotater extends AsyncTask<String, Void, Bitmap> {
	private int mimgWidth, mimgHeight, mNewImgWidth, mNewImgHeight, mRotate;
	private boolean mIsfrontCamera = false;
	private WeakReference<byte[]> mdata;
	private WeakReference<Bitmap> rotateBitmap;
	public BitmapHandler OnBitmap;

	/**
	 * Called from doInBackground, so the handler runs on the worker thread, not the main thread.
	 */
	public interface BitmapHandler {
		public void OnBitmap(Bitmap bitmap);
	}

	public ImobiImageRotater(int imgWidth, int imgHeight, int NewImgWidth,
			int NewImgHeight, byte[] data, boolean IsfrontCamera, int Rotate) {
		mimgWidth = imgWidth;
		mimgHeight = imgHeight;
		mNewImgWidth = NewImgWidth;
		mNewImgHeight = NewImgHeight;
		mIsfrontCamera = IsfrontCamera;
		this.mRotate = Rotate;

		mdata = new WeakReference<byte[]>(data);
	}

	/**
	 * A 270-degree rotation mirrors across the horizontal axis; every other rotation mirrors
	 * across the vertical axis.
	 */
	private WeakReference<Bitmap> flip(Bitmap d) {
		Matrix m = new Matrix();
		if (mRotate == 270) {
			m.preScale(1, -1);
		} else {
			m.preScale(-1, 1);

		}
		return new WeakReference<Bitmap>(Bitmap.createBitmap(d, 0, 0, d.getWidth(), d
				.getHeight(), m, false));
	}

	/*******************************************************************
	 *** RESIZE THE BITMAP TO THE REQUIRED WIDTH ***
	 ********************************************************************/
	private WeakReference<Bitmap> getResizedBitmap(Bitmap bm, int newHeight,
			int newWidth) {
		// Scales both axes by newWidth divided by the current width, so the aspect ratio is kept.
		// Memory errors are caught silently and give null.
		try {
			int width = bm.getWidth();
			int height = bm.getHeight();

			// calculate the scale
			float scaleWidth = ((float) newWidth) / width;

			// create a matrix for the manipulation
			Matrix matrix = new Matrix();
			// resize the bit map
			matrix.postScale(scaleWidth, scaleWidth);

			// recreate the new Bitmap
			return new WeakReference<Bitmap>(Bitmap.createBitmap(bm, 0, 0, width, height,
					matrix, false));
		} catch (Exception e) {
			Logger.Log(e);
		} catch (Error e) // handle insufficient memory problems that app may
							// cause
		{
		}
		return null;
	}

	private IMGSize getRoughSize(int imgWidth, int imgHeigh, int reqWidth) {
		IMGSize imgSize = new IMGSize();
		// This is integer division: 4000 down to 1000 gives a ratio of 4, but 2500 down to 1000
		// gives 2, and a reqWidth of 0 throws.
		imgSize.ratio = imgWidth / reqWidth;
		imgSize.sampleSize = 1;

		int reqHeight = (int) (imgHeigh / imgSize.ratio);

		// double the sample size while both halved sides stay above the requested ones
		while (true) {
			// With a 4000x3000 source and a reqWidth of 1000, reqHeight is 750. The halves
			// 2000x1500 and 1000x750 both pass, so sampleSize becomes 4, and then a width of 500
			// stops the loop.
			if ((imgWidth = imgWidth / 2) < reqWidth
					|| (imgHeigh = imgHeigh / 2) < reqHeight)
				break;
			imgSize.sampleSize *= 2;
		}
		return imgSize;
	}

	private static class IMGSize {
		int sampleSize;
		float ratio;

	}

	@Override
	protected Bitmap doInBackground(String... arg0) {
		try {
			IMGSize imgsize = getRoughSize(mimgWidth, mimgHeight, mNewImgWidth);

			Matrix matrix = new Matrix();
			matrix.postScale(imgsize.ratio, imgsize.ratio);

			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			// Decoding at this sample size reduces memory use before the exact resize.
			bmOptions.inSampleSize = imgsize.sampleSize;
			Bitmap decoded = BitmapFactory.decodeByteArray(
					mdata.get(), 0, mdata.get().length, bmOptions);
			WeakReference<Bitmap> bitmap = new WeakReference<Bitmap>(decoded);
			bitmap = mIsfrontCamera ? flip(decoded) : bitmap;

			bitmap = getResizedBitmap(bitmap.get(), mNewImgHeight, mNewImgWidth);

			// Now do the rotation - this will return a NEW bitmap which will be
			// rotated
			if (bitmap != null && mRotate != 0) {
				int mBitWidth = bitmap.get().getWidth();
				int mBitHeight = bitmap.get().getHeight();
				int xpivot = mBitWidth / 2;
				int ypivot = mBitHeight / 2;
				WeakReference<Bitmap> rotated;
				// A 180-degree rotation keeps the canvas size; any other angle, such as 90 or 270,
				// swaps width and height.
				if (mRotate == 180) {
					rotated = new WeakReference<Bitmap>(Bitmap.createBitmap(mBitWidth,
							mBitHeight, Bitmap.Config.ARGB_8888));
				} else {
					rotated = new WeakReference<Bitmap>(Bitmap.createBitmap(mBitHeight,
							mBitWidth, Bitmap.Config.ARGB_8888));
				}

				Canvas rotateCanvas = new Canvas(rotated.get());
				Matrix rotateMatrix = new Matrix();
				rotateMatrix.setRotate(mRotate, xpivot, ypivot);
				// The rotated copy is drawn at the origin because createBitmap with a matrix
				// already moves the content into its new bounding box.
				rotateCanvas.drawBitmap(new WeakReference<Bitmap>(Bitmap.createBitmap(
						bitmap.get(), 0, 0, mBitWidth, mBitHeight, rotateMatrix, true)).get(), 0,
						0, null);
				bitmap = rotated;
			}
			rotateBitmap = bitmap;
		} catch (Exception ex) {
			Logger.Log(ex);
		} catch (Error err) {

		}

		// This is null when an exception or error stopped the pipeline before rotateBitmap was
		// set.
		Bitmap result = rotateBitmap != null ? rotateBitmap.get() : null;
		if (OnBitmap != null) {
			OnBitmap.OnBitmap(result);
		}

		return result;
	}

	@Override
	protected void onPostExecute(Bitmap b) // this will be in the main thread...
	{
	}
}
