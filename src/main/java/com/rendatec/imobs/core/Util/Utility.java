/*
 * Static helpers shared across the app: a UI-thread alert, a connectivity snackbar, gzip packing
 * with a length header, the distance between two coordinates, and bitmap downsampling. The public
 * boolean flags are app-wide state set and read by other classes; of the fields, only snackbar is
 * used by the methods here.
 */
package com.rendatec.imobs.core.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Utility {

	public static final String USER_REG_DATA = "user_reg_data";
	public static boolean isLoaded = true, isNavigate = true;
	public static boolean isFieldVersionUpdating = false;
	public static boolean isScreenVersionUpdating = false;
	public static boolean isPIPEnabled = false;
	public static boolean isImobi = false, isOTPSend = false, isFromBackground = false,isExternalWindow = false;

	/**
	 * Set by the offline branch of ShowUtilSnackbar, then reused and cleared by its online branch.
	 */
	public static Snackbar snackbar;

	/**
	 * context must be an Activity. A failed cast is caught here, but exceptions inside the posted
	 * runnable happen later on the UI thread and are not caught by this try.
	 */
	public static void ShowAlert(String title, String msg, Context context) {
		try {
			((Activity) context).runOnUiThread(() -> {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
				alertDialog.setTitle(title);
				alertDialog.setMessage(msg);
				alertDialog.setIcon(android.R.drawable.stat_notify_error);

				AlertDialog alert = alertDialog.create();
				alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialog, which) -> dialog.cancel());

				alert.show();
			});
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("TEST_S", e.getMessage());
		}
	}

	public static void ShowUtilSnackbar(boolean isOnline, View view)
	{
		try {
			// Going online with no snackbar showing does nothing. Otherwise the current snackbar
			// turns green and is dismissed after 1500 ms.
			if (isOnline) {
				if (snackbar == null)
					return;

				snackbar.setText("Online");
				snackbar.getView().setBackgroundColor(Color.parseColor("#009624"));
				final Snackbar shown = snackbar;
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						timer.cancel();
						shown.dismiss();
						// Cleared only if no newer offline snackbar replaced it during the delay,
						// so a later warning stays reachable.
						if (snackbar == shown) {
							snackbar = null;
						}
					}
				}, 1500);
			} else {
				// Each offline call makes a new snackbar that stays until dismissed.
				snackbar = Snackbar.make(view, "No internet connection!", Snackbar.LENGTH_SHORT);
				View snackbarView = snackbar.getView();
				snackbarView.setBackgroundColor(Color.parseColor("#D32F2F"));
				if (snackbar.isShownOrQueued()) {
					Log.d("TEST_S", "Dismiss Snack Bar");
					snackbar.dismiss();
				}

				snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
				TextView textView = snackbarView.findViewById(R.id.snackbar_text);
				textView.setTextColor(Color.WHITE);
				snackbar.show();
			}
		}catch (Exception e){
			Log.d("TEST_S", "NEtwork Status : "+e.getMessage());
		}
	}

	public static byte[] compress(String string) throws IOException {
		// The 4-byte little-endian header holds string.length(), a character count, while the body
		// is the gzip of the default-charset bytes. decompress skips the header without reading
		// it.
		byte[] header = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(string.length()).array();
		ByteArrayOutputStream os = new ByteArrayOutputStream(string.length());
		GZIPOutputStream gos = new GZIPOutputStream(os);
		gos.write(string.getBytes());
		gos.close();
		os.close();


		byte[] compressed = new byte[os.toByteArray().length+4];
		System.arraycopy(header, 0, compressed, 0, 4);
		System.arraycopy(os.toByteArray(), 0, compressed, 4, os.toByteArray().length);
		return compressed;

	}

	public static String decompress(byte[] compressed) throws IOException {
		final int BUFFER_SIZE = 32;
		// skip the 4-byte length header written by compress
		ByteArrayInputStream is = new ByteArrayInputStream(compressed, 4, compressed.length - 4);
		GZIPInputStream gis = new GZIPInputStream(is, BUFFER_SIZE);
		ByteArrayOutputStream string = new ByteArrayOutputStream();
		byte[] data = new byte[BUFFER_SIZE];
		int bytesRead;
		while ((bytesRead = gis.read(data)) != -1) {
			string.write(data, 0, bytesRead);
		}
		gis.close();
		is.close();
		return string.toString();
	}

	public static double gps2m(double a, double b, double c, double d) {
		// Divides by 57.294, about 180/π, to turn degrees into radians.
		a = a / 57.294f;
		b = b / 57.294f;
		c = c / 57.294f;
		d = d / 57.294f;
		// The three terms add up to sin a sin c + cos a cos c cos(b - d), so a and c act as
		// latitudes and b and d as longitudes. The sum is the cosine of the central angle between
		// the two points.
		double t1 = Math.cos(a) * Math.cos(b) * Math.cos(c) * Math.cos(d);
		double t2 = Math.cos(a) * Math.sin(b) * Math.cos(c) * Math.sin(d);
		double t3 = Math.sin(a) * Math.sin(c);
		// Rounding can push the sum just above 1, which would make acos return NaN. Clamping keeps
		// it at 1, so identical points give 0.
		double tt = Math.acos(Math.min(1.0, t1 + t2 + t3));

		return (6366000 * tt);
	}


	/**
	 * scale uses integer division, so 1000 over 300 gives 3. Example, 1000x800 to width 300:
	 * destHeight is 266. The first pass halves to 500x400 and sampleSize becomes 2, then the
	 * second pass gives width 250, below 300, and returns 2. A destWidth of 0 throws
	 * ArithmeticException.
	 */
	private static IMGSize getRoughSize(int imgWidth, int imgHeight, int destWidth){
		IMGSize size = new IMGSize();
		size.scale = imgWidth/destWidth;
		size.sampleSize = 1;
		int destHeight = (int) (imgHeight/size.scale);

		//按照2的指数大小来进行裁剪
		while(true){
			imgWidth /=2;
			if(imgWidth<destWidth)
				return size;

			imgHeight /=2;
			if(imgHeight<destHeight)
				return size;

			size.sampleSize *=2;
		}
	}
	public static Bitmap compressBitmap(Bitmap originImage, int destWidth){
		//获得图片的大致尺寸，当然，这个尺寸不严格
		IMGSize size = getRoughSize(originImage.getWidth(),originImage.getHeight(),destWidth);

		Matrix matrix = new Matrix();
		matrix.postScale(size.scale, size.scale);
		BitmapFactory.Options opts=new BitmapFactory.Options();
		opts.inSampleSize = size.sampleSize;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Re-encodes as JPEG at quality 100 so BitmapFactory can decode it again with
		// inSampleSize, which shrinks each side by that power of two.
		originImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] rawImage = baos.toByteArray();
		Bitmap result = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length, opts);
		Matrix m = new Matrix();
		result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), m, true);
		return  result;
	}

	private static class IMGSize{
		float scale;
		int sampleSize;
	}
}
