package com.rendatec.imobs.core;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.data.IMFieldOnChangeHandler;
import com.rendatec.imobs.core.database.DBImageQ;

import java.io.ByteArrayOutputStream;
import java.util.regex.Pattern;

public class ControlBuilder {

	private Screenbase m_screenbase;

	public static final String[] VIDEO_PERMISSIONS_LEGACY = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	public static final String[] VIDEO_PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
	public static View m_cameraDialog;
	public static View m_videoDialog;
	public static View m_viewDialog;

	private IMFieldOnChangeHandler mIMFieldOnChangeHandler;

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			Log.d("TEST_S","onActivityReSULT : "+requestCode);
			if (requestCode == 106) {
				HandleDrawMapRequext(requestCode, resultCode, data);
				return;
			}
			else if (requestCode == 107) {

				HandleScannerResult(requestCode, resultCode, data);
				return;

			}
			else if (requestCode == 1888) {
				// camera capture
				if (resultCode == -1) {
					Bitmap temp = null;

					String version = data.getStringExtra("version");
					// With the "CAMERA_CAPTURE_MOD" preference at "1", or a "version" extra of
					// "x", the bitmap is decoded from the "imagePath" extra. Otherwise it is taken
					// from the app singleton, and that holder is cleared right after it is read.
					if (utility.ReadPreferences("CAMERA_CAPTURE_MOD", m_screenbase).equals("1") || (version !=null && version.equals("x"))) {
						String imagePath = data.getStringExtra("imagePath");
						if (imagePath !=null && imagePath.length()>0)
							temp = BitmapFactory.decodeFile(imagePath);
					}
					else
					{
						IMobiApp zmobi = IMobiApp.GetInstance();
						temp = zmobi.getmCapturedImage();
						zmobi.setmCapturedImage(null);
					}

					int annoheight = temp.getHeight();
					// The height is read before temp is recycled. The copy is a mutable ARGB_8888
					// bitmap because a Canvas can only draw onto a mutable bitmap.
					Bitmap bMapScaled = temp.copy(Bitmap.Config.ARGB_8888, true);
					temp.recycle();

					Canvas canvas = new Canvas(bMapScaled);

					if (m_cameraDialog == null) {
						m_screenbase.ShowAlert("Error", "iManager encountered a problem : Error code : 502");
						return;
					}
					IMobiCtrl tag = null;
					if (m_cameraDialog.getTag() != null) {
						tag = (IMobiCtrl) m_cameraDialog.getTag();
						tag.setCamVersion(version);
					} else {
						m_screenbase.ShowAlert("Error", "iManager encountered a problem : Error code : 503");
						return;
					}

					String template = "";
					if (tag.getModeMap().getNamedItem("template") != null)
						template = tag.getModeMap().getNamedItem("template").getNodeValue();

					ImageView imageCapture = null;
					String imageData = "";
					View[] controlArray = tag.getCtrl();
					// A non-empty "template" attribute in the mode map selects template
					// annotation. An absent or empty one falls back to latitude/longitude text.
					if (template.length() > 0)
						WriteInfoToImage(canvas, template, annoheight);
					else
						WriteLatLongInfo(canvas, annoheight);

					// The thumbnail is square, 38 dp on each side in pixels. At density 2.0 that
					// is 76x76.
					int thumbnailHeight = utility.dpToPx(38, m_screenbase);
					Bitmap bit = ThumbnailUtils.extractThumbnail(bMapScaled, thumbnailHeight, thumbnailHeight);
					if (bit == null) return;
					try {
						// Slot 3 of the control array holds the preview ImageView. The video
						// branch also uses slot 1 for the file-name text.
						imageCapture = (ImageView) controlArray[3];
						imageCapture.setImageBitmap(bit);
						ByteArrayOutputStream outStream = new ByteArrayOutputStream();
						// The full annotated image, JPEG at quality 90, is Base64-encoded. It is
						// kept both in instance state and in the image queue.
						bMapScaled.compress(Bitmap.CompressFormat.JPEG, 90, outStream);

						imageData = Base64.encodeBytes(outStream.toByteArray());

						int count = imageData.length();
						if (count > 0) {
							m_screenbase.SetInstanceState(tag.getFieldId(), imageData);
							DBImageQ imageQ = DBImageQ.GetInstance(m_screenbase);
							long qid = imageQ.InsertImage("", tag.getFieldId(), m_screenbase.getFormId(), imageData, "j", "");
							// Only a positive queue id counts as stored. That id becomes the
							// ImageView tag, which the photo-editor branch reads back.
							if (qid > 0) {
								imageCapture.setTag(qid);
								if (mIMFieldOnChangeHandler != null) {
									mIMFieldOnChangeHandler.HandleOnChange(tag.getFormid(), tag.getInstance(), tag.getFieldId(), qid + "");
									if (mIMFieldOnChangeHandler.ismHasAutoSave()) {
										imageQ.SetAutoSave(qid + "");
									}
								}


							} else {
								imageCapture.setImageDrawable(null);
								bit.recycle();
								m_screenbase.ShowAlert("Error", "Unable to process image. Please try again");
								return;
							}
						} else {
							imageCapture.setImageDrawable(null);
							bit.recycle();
							m_screenbase.ShowAlert("Error", "Unable to process image. Please try again");
							return;
						}
						bMapScaled.recycle();


						// The script passed on is the "oncomplete" extra from the result. It runs
						// only when the control itself has a non-empty onComplete script.
						if (tag.getOnCompleteScript().length() > 0) {
							String onCompleteScript = data.getStringExtra("oncomplete");
							ExecuteOnComplete(tag, onCompleteScript);
						}

					} catch (Exception ex) {
						Logger.error(ex);
					} catch (Error err) {
						return;
					}
				}
			} else if (requestCode == 1061 && resultCode == -1) {
				// photo editor


				try {

					// This reloads the stored image by the queue id kept in the preview's tag,
					// then rebuilds the thumbnail. Any failure here is only logged.
					IMobiCtrl tag =  (IMobiCtrl) m_viewDialog.getTag();
					String imgQid = "";
					DBImageQ imgQAdapter = DBImageQ.GetInstance(m_screenbase);
					int thumbnailHeight = utility.dpToPx(38, m_screenbase);
					if (tag != null)
					{
						Log.d("TEST_S","Photo editor not null");
						View[] controlArray = tag.getCtrl();
						ImageView imageCapture = (ImageView) controlArray[3];
						imgQid = imageCapture.getTag().toString();
						String imgString = imgQAdapter.GetImageData(imgQid);
						byte[] imageByte = Base64.decode(imgString);
						Bitmap myBitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
						Bitmap myThumbnail = ThumbnailUtils.extractThumbnail(myBitmap, thumbnailHeight, thumbnailHeight);
						imageCapture.setImageBitmap(myThumbnail);
					}
					else
					{
						Log.d("TEST_S","Photo editor null");
					}

					Log.d("TEST_S","OnActivity Result ImageQid :"+imgQid);

				}
				catch (Exception ex)

				{
					Log.d("TEST_S","OnActivity Result Ex : "+ex.getMessage());
				}


			}
			else if (requestCode == 123 && resultCode == -1) {
				// video capture

				String filePaths = data.getStringExtra("url");
				if (m_videoDialog == null) {
					m_screenbase.ShowAlert("Error", "iManager encountered a problem : Error code : 502");
					return;
				}
				IMobiCtrl tagv = null;
				if (m_videoDialog.getTag() != null) {
					tagv = (IMobiCtrl) m_videoDialog.getTag();
				} else {
					m_screenbase.ShowAlert("Error", "iManager encountered a problem : Error code : 503");
					return;
				}
				View[] controlArray = tagv.getCtrl();
				TextView fileNameText = (TextView) controlArray[1];
				ImageView img = (ImageView) controlArray[3];
				// The path must be longer than one character. The stored name is the text after
				// the last "/", so "/sdcard/a/clip.mp4" gives "clip.mp4". A path with no "/" is
				// kept whole.
				if (filePaths.length() > 1) {
					int index = filePaths.lastIndexOf("/");
					String fileName = filePaths.substring(index + 1);
					tagv.setFileName(fileName);
					DBImageQ dbimageQ = DBImageQ.GetInstance(m_screenbase);
					// Only the file name is queued, with type "mp4", and the path itself is not
					// stored.
					long videoQid = dbimageQ.InsertImage("", tagv.getFieldId(), m_screenbase.getFormId(), fileName, "mp4", "");

					if (videoQid > 0) {
						Log.d("TEST_S","videoQId : "+videoQid);
						tagv.setSelectedValue(String.valueOf(videoQid));
						if (filePaths != null) {
							img.setTag(videoQid);
							img.setVisibility(View.VISIBLE);
						} else {
							img.setVisibility(View.GONE);
						}
					} else {
						return;
					}

				} else {
					return;
				}
			}
		} catch (Exception e) {
			Logger.error(e);
			try {
				if (e.getStackTrace() != null) {
					String error = "";
					error += " [Trace]    : ";
					for (StackTraceElement stelem : e.getStackTrace()) {
						String mProcName = stelem.getClassName();
						String mProcFile = stelem.getFileName();
						String mProcMethod = stelem.getMethodName();
						String mProcLine = stelem.getLineNumber() + "";
						error += mProcName + " " + mProcFile + " " + mProcMethod + " : " + mProcLine
								+ "\n";
					}
				}
			} catch (Exception ex1) {
			}
			Logger.Log(e);
			// Any exception in the branches above ends in this alert after being logged.
			m_screenbase.ShowAlert("Error", "iManager encountered a problem : Error code : 501");
			return;
		}
	}

	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only request code 1 is handled, and this method only logs; it starts nothing on success.
		// Below Android Q the storage permission is part of the request, so the expected result
		// count differs by SDK level.
		if (requestCode != 1) {
			return;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			if (grantResults.length == VIDEO_PERMISSIONS_LEGACY.length) {
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						Logger.Log("TEST_S", "onRequestPermission Microphone, Camera and storage: permissionDenied");
						return;
					}
				}
			} else {
				Logger.Log("TEST_S", "onRequestPermission Microphone, Camera: permissionDenied");
			}
		} else {
			if (grantResults.length == VIDEO_PERMISSIONS.length) {
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						Logger.Log("TEST_S", "onRequestPermission Microphone, Camera: permissionDenied");
						return;
					}
				}
			} else {
				Logger.Log("TEST_S", "onRequestPermission Microphone: permissionDenied");
			}
		}
	}

	/**
	 * GONE rather than INVISIBLE is set when the animation ends, so the group stops taking layout
	 * space.
	 */
	public class HideAnimation implements Animation.AnimationListener {
		private ViewGroup mviewGroup = null;

		public HideAnimation(ViewGroup viewGroup) {
			mviewGroup = viewGroup;
		}

		@Override
		public void onAnimationEnd(Animation arg) {
			mviewGroup.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

	}
	public class ReturnImageRotate {
		public Bitmap bitmap;
		public Canvas canvas;
	}

	public void setmIMFieldOnChangeHandler(IMFieldOnChangeHandler mIMFieldOnChangeHandler) {
		this.mIMFieldOnChangeHandler = mIMFieldOnChangeHandler;
	}
	/**
	 * The regex is a blocking pattern. Input whose whole text matches it is dropped by returning
	 * "", while null keeps the edit as typed.
	 */
	public static class ImobiInputFilter implements InputFilter {

		private String mFilter;
		private Pattern mPattern;

		public ImobiInputFilter(String filter) {
			mFilter = filter;
			mPattern = Pattern.compile(filter);
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
		                           Spanned dest, int dstart, int dend) {
			if (mPattern.matcher(source).matches()) {
				return "";
			}
			return null;
		}
	}
}
