/*
 * Scans barcodes: it opens the default camera, decodes each preview frame with a zbar ImageScanner
 * and finishes as soon as a symbol is found. onCreate enables only the symbol types named in the
 * "format" extra. If the camera permission is held it opens the camera at once; otherwise it opens
 * it in onRequestPermissionsResult. It then gives the camera and previewCallback to a
 * CameraPreviewV2 inside a container that SetPreviewScale resizes. mCamera is shared by the
 * lifecycle methods: onPause releases it and onResume opens it again, and on a hit the decoded
 * text is stored on the application object before the activity finishes with RESULT_OK.
 */
package com.rendatec.imobs.core.scanner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rendatec.imobs.core.IMobiApp;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Util.Utility;
import com.rendatec.imobs.core.data.SystemInfo;
import com.rendatec.imobs.core.ui.CameraPreviewV2;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ScannerActivity extends Activity {
	/**
	 * The one permission checked by allPermissionsGranted and requested with request code 10.
	 */
	private final String[] REQUIRED_PERMISSIONS = new String[]{"android.permission.CAMERA"};
	private Handler autoFocusHandler;
	private Camera mCamera;
	/**
	 * Only cancelled in the shown code, and only when it is non-null: on a successful scan and on
	 * back press.
	 */
	private Timer resetTimer;
	private boolean previewing = true;
	ImageScanner scanner;
	private CameraPreviewV2 mPreview;
	FrameLayout previewContainer;
	AppCompatImageView flashButton;

	static {
		// Runs once when the class is initialised, before onCreate builds the ImageScanner.
		System.loadLibrary("iconv");
	}

	/**
	 * openCamera does not catch, so a failure from Camera.open reaches the caller. Flash is set to
	 * auto only when three things hold: the device reports a flash or matches one of two named
	 * models, the supported list holds something other than a lone "off", and the model is not
	 * GT-S7392.
	 */
	private void CreateCamera() {
		mCamera = openCamera();
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setJpegQuality(100);
		parameters.setPictureFormat(ImageFormat.JPEG);
		PackageManager pm = getPackageManager();
		SystemInfo info = SystemInfo.GetInstance(this);
		List<String> flashModes = parameters.getSupportedFlashModes();
		if (pm.hasSystemFeature("android.hardware.camera.flash") || info.getmModel().equals("iBall_Andi_3.5KKe_Winner") || info.getmModel().equals("P2S")) {
			if (flashModes != null
					&& flashModes.size() > 0
					&& !(flashModes.size() == 1 && flashModes.get(0).equals("off"))
					&& !info.getmModel().equals("GT-S7392")) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			}
		}
		mCamera.setParameters(parameters);
	}

	/**
	 * Sets ENABLE to 0 for each of the sixteen listed symbol types, so only the types that
	 * SetReaderFormat turns back on are decoded.
	 */
	private void DisableAllReaderFormat(ImageScanner scanner) {
		scanner.setConfig(Symbol.QRCODE, Config.ENABLE, 0);
		scanner.setConfig(Symbol.CODABAR, Config.ENABLE, 0);
		scanner.setConfig(Symbol.CODE128, Config.ENABLE, 0);
		scanner.setConfig(Symbol.CODE39, Config.ENABLE, 0);
		scanner.setConfig(Symbol.CODE93, Config.ENABLE, 0);
		scanner.setConfig(Symbol.DATABAR, Config.ENABLE, 0);
		scanner.setConfig(Symbol.DATABAR_EXP, Config.ENABLE, 0);
		scanner.setConfig(Symbol.EAN13, Config.ENABLE, 0);
		scanner.setConfig(Symbol.EAN8, Config.ENABLE, 0);
		scanner.setConfig(Symbol.I25, Config.ENABLE, 0);
		scanner.setConfig(Symbol.ISBN10, Config.ENABLE, 0);
		scanner.setConfig(Symbol.ISBN13, Config.ENABLE, 0);
		scanner.setConfig(Symbol.PARTIAL, Config.ENABLE, 0);
		scanner.setConfig(Symbol.PDF417, Config.ENABLE, 0);
		scanner.setConfig(Symbol.UPCA, Config.ENABLE, 0);
		scanner.setConfig(Symbol.UPCE, Config.ENABLE, 0);
	}

	/**
	 * Picks the smaller ratio so the scaled preview fits the screen with its aspect kept. For
	 * example, a 1080x1920 screen and a 640x480 preview give ratios 1.6875 and 4.0, so 1.6875 is
	 * used and the size becomes 1080x810.
	 */
	private float GetImageScale(int width, int height) {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		int screenWidth = dm.widthPixels;
		float widthScale = (float) screenWidth / (float) width;
		float heightScale = (float) screenHeight / (float) height;
		return widthScale < heightScale ? widthScale : heightScale;
	}

	private void SetPreviewScale() {
		// CameraPreviewV2 calls this with the preview size. It reads previewContainer, so that
		// field must be set before a size is reported.
		this.mPreview.OnPreviewSize = new CameraPreviewV2.PreviewSizeInterface() {
			public void OnSize(int width, int height) {
				float scale = ScannerActivity.this.GetImageScale(width, height);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ScannerActivity.this.previewContainer.getLayoutParams();
				params.width = Math.round((float) width * scale);
				params.height = Math.round((float) height * scale);
				ScannerActivity.this.previewContainer.setLayoutParams(params);
			}
		};
	}

	/**
	 * Uses a fixed 640 by 480 pixels whatever the screen size.
	 */
	private void SetPreviewSize() {
		ViewGroup.LayoutParams layoutParams = this.previewContainer.getLayoutParams();
		layoutParams.width = 640;
		layoutParams.height = 480;
		this.previewContainer.setLayoutParams(layoutParams);
	}

	private void SetReaderFormat(String format) {
		// In zbar, symbol type 0 addresses every symbology, so this clears them all before the
		// named ones are turned on.
		this.scanner.setConfig(0, Config.ENABLE, 0);
		// Names are split on commas and compared in upper case; names that don't match and
		// untrimmed names such as " EAN13" are skipped. For example, "qrcode,ean13" enables QRCODE
		// and EAN13, and an empty string leaves nothing enabled. A null format throws at length(),
		// so callers must supply the extra.
		if (format.length() > 0) {
			String[] formats = format.split(",");
			for (int i = 0; i < formats.length; ++i) {
				if (formats[i].toUpperCase().equals("QRCODE")) {
					scanner.setConfig(Symbol.QRCODE, Config.ENABLE, 1);
				} else
					if (formats[i].toUpperCase().equals("CODABAR")) {
						scanner.setConfig(Symbol.CODABAR, Config.ENABLE, 1);
					} else
						if (formats[i].toUpperCase().equals("CODE128")) {
							scanner.setConfig(Symbol.CODE128, Config.ENABLE, 1);
						} else
							if (formats[i].toUpperCase().equals("CODE39")) {
								scanner.setConfig(Symbol.CODE39, Config.ENABLE, 1);
							} else
								if (formats[i].toUpperCase().equals("CODE93")) {
									scanner.setConfig(Symbol.CODE93, Config.ENABLE, 1);
								} else
									if (formats[i].toUpperCase().equals("DATABAR")) {
										scanner.setConfig(Symbol.DATABAR, Config.ENABLE, 1);
									} else
										if (formats[i].toUpperCase().equals("DATABAR_EXP")) {
											scanner.setConfig(Symbol.DATABAR_EXP, Config.ENABLE, 1);
										} else
											if (formats[i].toUpperCase().equals("EAN13")) {
												scanner.setConfig(Symbol.EAN13, Config.ENABLE, 1);
											} else
												if (formats[i].toUpperCase().equals("EAN8")) {
													scanner.setConfig(Symbol.EAN8, Config.ENABLE, 1);
												} else
													if (formats[i].toUpperCase().equals("I25")) {
														scanner.setConfig(Symbol.I25, Config.ENABLE, 1);
													} else
														if (formats[i].toUpperCase().equals("ISBN10")) {
															scanner.setConfig(Symbol.ISBN10, Config.ENABLE, 1);
														} else
															if (formats[i].toUpperCase().equals("ISBN13")) {
																scanner.setConfig(Symbol.ISBN13, Config.ENABLE, 1);
															} else
																if (formats[i].toUpperCase().equals("PARTIAL")) {
																	scanner.setConfig(Symbol.PARTIAL, Config.ENABLE, 1);
																} else
																	if (formats[i].toUpperCase().equals("PDF417")) {
																		scanner.setConfig(Symbol.PDF417, Config.ENABLE, 1);
																	} else
																		if (formats[i].toUpperCase().equals("UPCA")) {
																			scanner.setConfig(Symbol.UPCA, Config.ENABLE, 1);
																		} else if (formats[i].toUpperCase().equals("UPCE")) {
						scanner.setConfig(Symbol.UPCE, Config.ENABLE, 1);
					}
			}
		}
	}

	Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			try {
				Camera.Size size = camera.getParameters().getPreviewSize();
				// The default NV21 preview data starts with a width-by-height luminance plane, and
				// that plane is what the greyscale Y800 image reads.
				Image barcode = new Image(size.width, size.height, "Y800");
				barcode.setData(data);
				// scanImage returns how many symbols were found, so any nonzero count ends
				// scanning.
				if (scanner.scanImage(barcode) != 0) {
					if (resetTimer != null) {
						resetTimer.cancel();
					}
					previewing = false;
					((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200L);
					mPreview.setEnabled(false);
					// The camera is released before the results are read, so no further frames
					// arrive.
					ReleaseCamera();
					SymbolSet results = scanner.getResults();
					Iterator<Symbol> iterator = results.iterator();
					// Each symbol overwrites the stored text, so with several symbols the last one
					// remains.
					while (iterator.hasNext()) {
						Symbol sym = iterator.next();
						IMobiApp app = IMobiApp.GetInstance();
						Intent intent = new Intent();
						app.setMcaptbarode(sym.getData());
						// The scanned text goes to the application object rather than into the intent.
						ScannerActivity.this.setResult(RESULT_OK, intent);
						ScannerActivity.this.finish();
					}
				}
			} catch (Exception e) {
				// Any failure closes the activity without calling setResult, so the caller gets
				// the default canceled result.
				mPreview.setEnabled(false);
				ReleaseCamera();
				finish();
			}
		}
	};

	private boolean allPermissionsGranted() {
		String[] permissions = REQUIRED_PERMISSIONS;
		for (String s : permissions) {
			// Any permission that is not granted stops the check.
			if (ContextCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	private void toggleFlash(View view) {
		// mCamera is null after ReleaseCamera, so taps made then are ignored.
		if (mCamera != null) {
			Camera.Parameters p = mCamera.getParameters();
			String mode = p.getFlashMode();
			// Switches only between torch and off, and the icon follows the chosen state.
			if (mode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
				p.setFlashMode("off");
				flashButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_outline_flash));
			} else {
				p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				flashButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_fill_flash));
			}
			mCamera.setParameters(p);
		}
	}

	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			// Unlike openCamera, this returns null instead of throwing when the camera cannot be
			// opened.
			c = Camera.open();
		} catch (Exception e) {
		}
		return c;
	}

	private Camera openCamera() {
		return Camera.open();
	}

	public void ReleaseCamera() {
		if (this.mCamera != null) {
			// The callback is cleared first, so previewCallback receives no frame from a camera
			// that is being released. Setting mCamera to null makes repeated calls do nothing and
			// lets onResume see that it must reopen.
			this.mCamera.setPreviewCallback(null);
			this.mCamera.stopPreview();
			this.mCamera.release();
			this.mCamera = null;
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity, and the camera is then stopped and released.
		super.onBackPressed();
		mPreview.setEnabled(false);
		if (resetTimer != null) {
			resetTimer.cancel();
		}
		this.previewing = false;
		ReleaseCamera();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanner);
		// Fullscreen with brightness forced to full while the scanner is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(lp);
		Utility.isExternalWindow = true;
		this.autoFocusHandler = new Handler();
		this.scanner = new ImageScanner();
		// Formats must be disabled before SetReaderFormat runs, so only the requested types end up
		// enabled.
		this.DisableAllReaderFormat(this.scanner);
		String format = getIntent().getStringExtra("format");
		this.SetReaderFormat(format);
		if (this.allPermissionsGranted()) {
			CreateCamera();
		} else {
			// mCamera stays null here, so the preview below is built without a camera and started
			// once permission arrives.
			ActivityCompat.requestPermissions(this, this.REQUIRED_PERMISSIONS, 10);
		}
		// This must run after CreateCamera so that the preview receives the opened camera when
		// permission is already held.
		this.mPreview = new CameraPreviewV2(this, this.mCamera, this.previewCallback, null);
		this.previewContainer = (FrameLayout) this.findViewById(R.id.cameraPreview);
		this.previewContainer.addView(this.mPreview);
		// This must come after previewContainer is assigned, because the size callback resizes
		// that container.
		this.SetPreviewScale();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		flashButton = (AppCompatImageView) this.findViewById(R.id.btn_flash_modes);
		flashButton.bringToFront();
		// On API 19 and lower the vector icon is loaded through AppCompatResources; both branches
		// show the same drawable.
		if (Build.VERSION.SDK_INT <= 19) {
			flashButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_outline_flash));
		} else {
			flashButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_outline_flash));
		}
		flashButton.setOnClickListener(this::toggleFlash);

	}

	@Override protected void onDestroy() {
		// This has the same release steps as ReleaseCamera, but here preview stops before the
		// callback is cleared.
		if (this.mCamera != null) {
			this.mCamera.stopPreview();
			this.mCamera.setPreviewCallback(null);
			this.mCamera.release();
			this.mCamera = null;
		}

		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 10 matches the request code passed to requestPermissions in onCreate.
		if (requestCode == 10) {
			if (this.allPermissionsGranted()) {
				this.CreateCamera();
				this.mPreview.StartPreview(this.mCamera);
			} else {
				ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA");
				// Without the camera the activity cannot scan, so it tells the user and closes.
				Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT).show();
				this.finish();
			}
		}

	}

	@Override protected void onResume() {
		Utility.isExternalWindow = true;
		super.onResume();
		// The camera released in onPause is opened again for the preview.
		if (this.mCamera == null && this.allPermissionsGranted()) {
			this.CreateCamera();
			this.mPreview.StartPreview(this.mCamera);
		}
	}

	@Override protected void onPause() {
		super.onPause();
		// The camera is released on every pause, and onResume reopens it when mCamera is null.
		ReleaseCamera();
	}

	@Override protected void onStart() {
		super.onStart();

		// flashButton is set in onCreate, which runs before onStart. The button is hidden when the
		// device reports no flash feature, even though CreateCamera accepts two models without
		// that feature.
		if (flashButton != null) {
			flashButton.setVisibility(getPackageManager().hasSystemFeature("android.hardware.camera.flash") ? View.VISIBLE : View.GONE);
		}
	}

}
