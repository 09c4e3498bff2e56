/*
 * Fetches server images chosen by screen density, keeps them in the app cache, and serves per-user
 * temporary files as streams. Each image name gets a density folder such as im_hdpi/, from a
 * switch or Getdpisize, and a URL built from imobiClient.ImageUrl and imobiClient.Domain. The Load
 * methods download that URL and the Save methods copy the bytes to disk under getCacheDir():
 * images in files/images and temp files in files/settings/<UserFolder>/temp. Display metrics are
 * read once into a static field and reused by every path lookup.
 */
package com.rendatec.imobs.core.Util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.ui.ImobiMain2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class ImageManager {

	/**
	 * Filled by SetDisplayMatrix on first need and never refreshed, so every later call sees the
	 * metrics of the first context passed in.
	 */
	private static DisplayMetrics mdisplayMetrics;

	/**
	 * Does nothing for an empty name. It returns early only when the file exists in the cache at
	 * files/images. Any exception during that check falls through to a download.
	 */
	public static void CheckImage(Activity context, String mfilename) {
		
		if (mfilename.length() > 0) {
			try {
				File sdCard = context.getCacheDir();
				File imgFile = new File(sdCard.getAbsolutePath()+"/files/images/" + mfilename);
			    if (!imgFile.exists()) {
				} else {
					return;
				}
			}catch (Exception e) {

			}
			String path = "";
			DisplayMetrics dm = GetDisplayMetrics(context);
			// Only the six exact platform density constants get a fixed folder here, and any other
			// value falls to Getdpisize. This is narrower than GetImage: a 400 dpi screen maps to
			// im_xxhdpi/ there, but here its folder depends on xdpi.
			switch(dm.densityDpi){
			case DisplayMetrics.DENSITY_LOW:
				path = "im_ldpi/";
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				path = "im_mdpi/";
				break;
			case DisplayMetrics.DENSITY_HIGH:
				path = "im_hdpi/";
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				path = "im_xhdpi/";
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				path = "im_xxhdpi/";
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:
				path = "im_xxxhdpi/";
				break;
			default:
				path = Getdpisize(dm);
				break;
			}
			// The returned bitmap is dropped. The call is made for its side effect of writing the
			// file into files/images, where later GetImage calls find it.
			LoadImageFromWebOperations(context, imobiClient.ImageUrl + "/imobi/images/"+imobiClient.Domain+"/"+ path + mfilename,mfilename);
		}
	}

	/**
	 * Lazily fills the shared metrics on the first call; the context only matters that first time.
	 */
	public static DisplayMetrics GetDisplayMetrics(Context context) {
		if (mdisplayMetrics == null) {
			SetDisplayMatrix(context);
		}
		return mdisplayMetrics;
	}

	
	public static Bitmap GetImage(Context context,String fname) {
		Bitmap b = null;
		if (fname.length() > 0) {
			try {
				// decodeFile gives null both when the file is missing and when it cannot be
				// decoded, and either case leads to a fresh download below.
				b = BitmapFactory.decodeFile(context.getCacheDir() + "/files/images/" + fname);
			} catch (Exception ex) {

			}

			if (b == null) {
				String path = "";
				DisplayMetrics dm = GetDisplayMetrics(context);
				// Besides the constants, common in-between densities are folded in. 300 and 340 go
				// with 320 to im_xhdpi/, 360, 400 and 440 go with 480 to im_xxhdpi/, and 560 and
				// 640 go to im_xxxhdpi/.
				switch(dm.densityDpi){
				case DisplayMetrics.DENSITY_LOW:
					path = "im_ldpi/";
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					path = "im_mdpi/";
					break;
				case DisplayMetrics.DENSITY_HIGH:
					path = "im_hdpi/";
					break;
				case 300:
				case DisplayMetrics.DENSITY_XHIGH:
				case 340:
					path = "im_xhdpi/";
					break;
				case 360:
				case 400:
				case 440:
				case DisplayMetrics.DENSITY_XXHIGH:
					path = "im_xxhdpi/";
					break;
				case 560:
				case 640:
					path = "im_xxxhdpi/";
					break;
				default:
					path = Getdpisize(dm);
				}

				// Example for a 320 dpi screen and the name a.png: ImageUrl + "/imobi/images/" +
				// Domain + "/im_xhdpi/a.png". A failed download leaves b null.
				b =  LoadImageFromWebOperations(context, imobiClient.ImageUrl + "/imobi/images/" + imobiClient.Domain + "/" + path + fname, fname);
			}
		}
		return b;
	}

	/**
	 * Builds the same URL as GetImage without touching the cache or the network, and returns an
	 * empty string for an empty name.
	 */
	public static String GetImageUrl(Context context,String fname) {
		String surl = "";
		if (fname.length() > 0) {
			String path = "";
			DisplayMetrics dm = GetDisplayMetrics(context);
			switch (dm.densityDpi) {
				case DisplayMetrics.DENSITY_LOW:
					path = "im_ldpi/";
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					path = "im_mdpi/";
					break;
				case DisplayMetrics.DENSITY_HIGH:
					path = "im_hdpi/";
					break;
				case 300:
				case DisplayMetrics.DENSITY_XHIGH:
				case 340:
					path = "im_xhdpi/";
					break;
				case 360:
				case 400:
				case 440:
				case DisplayMetrics.DENSITY_XXHIGH:
					path = "im_xxhdpi/";
					break;
				case 560:
				case 640:
					path = "im_xxxhdpi/";
					break;
				default:
					path = Getdpisize(dm);
			}

			surl = imobiClient.ImageUrl + "/imobi/images/" + imobiClient.Domain + "/" + path + fname;
		}
		return surl;
	}
	
	public static InputStream GetTempImage(Context context,String filename, String url, boolean refresh) {
		InputStream res = null;
		try {
			File file = new File(context.getCacheDir() + "/files/settings/"+imobiClient.UserFolder+"/temp/" + filename);
			// A missing file or refresh set to true forces a download. LoadImageFromWeb writes the
			// temp file and this method then opens that file. If the download wrote nothing,
			// FileInputStream throws and the catch turns that into a null result.
			if (!file.exists()  || refresh == true)
			{
				res = LoadImageFromWeb(context, url, filename);
				res = new FileInputStream(file);
			} else{
				res = new FileInputStream(file);
				// Each cache hit sets the file's modification time to now. The caller owns the
				// returned stream and must close it.
				file.setLastModified(new Date().getTime());
			}
		}catch (Exception ex){
		}
		return res;
	}

    /**
     * Works like GetTempImage but downloads through LoadJSFromWeb, which has no HTTP status check.
     */
    public static InputStream GetTempJS(Context context, String filename, String url, boolean refresh) {
        InputStream res = null;
        try {
            File file = new File(context.getCacheDir() + "/files/settings/" + imobiClient.UserFolder + "/temp/" + filename);
            if (!file.exists() || refresh == true) {
                res = LoadJSFromWeb(context, url, filename);
                res = new FileInputStream(file);
            } else {
                res = new FileInputStream(file);
                file.setLastModified(new Date().getTime());
            }
        } catch (Exception ex) {
        }
        return res;
    }

    /**
     * Fallback for densities the switches do not list, decided by horizontal dpi. Above 350 (160 +
     * 190) and below 560 (480 + 80) gives im_xxhdpi/, anything else gives im_hdpi/. For example,
     * xdpi 420 gives im_xxhdpi/ and xdpi 300 gives im_hdpi/.
     */
    private static String Getdpisize(DisplayMetrics ddd){
		String hdpi_low = "im_hdpi/", hdpi_high = "im_xxhdpi/";

		float density  = ddd.xdpi;
		String type = hdpi_low;
		if(density > DisplayMetrics.DENSITY_MEDIUM + 190 && density < DisplayMetrics.DENSITY_XXHIGH + 80)
		{
			type = hdpi_high;
		}

		return type;
	}

	/**
	 * Saves the body to the temp folder only on HTTP 200; other status codes write nothing and
	 * return null. The finally block closes the stream before the caller gets it, so callers read
	 * the saved file rather than the returned stream.
	 */
	public static InputStream LoadImageFromWeb(Context context,String url, String filename) {
		InputStream is = null;
		try {
			HttpURLConnection urlConnection = (HttpURLConnection) getURLConnection(new URL(url));
			urlConnection.addRequestProperty("Accept-Encoding", "gzip");
			urlConnection.addRequestProperty("X-Requested-With", ImobiMain2.PACKAGE_NAME);
			urlConnection.setRequestMethod("GET");
			if (urlConnection.getResponseCode() == 200) {
				is = urlConnection.getInputStream();
				SaveImageToTemp(context, is, filename);
			}
			return is;
		} catch (Exception e) {
            Logger.Log(e);
            return null;
		} catch (Error e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}

	/**
	 * Downloads through URL.getContent and writes the bytes into files/images under the cache. It
	 * then decodes that saved file, so the returned bitmap reflects what is on disk. Any exception
	 * or error gives null.
	 */
	public static Bitmap LoadImageFromWebOperations(Context context, String url, String filename) {
		Bitmap bm = null;
		InputStream is = null;
		try {
			is = (InputStream) new URL(url).getContent();
			SaveImageToSDCard(context, is, filename);
			is.close();
			bm = BitmapFactory.decodeFile(context.getCacheDir() + "/files/images/" + filename);
		} catch (Exception e) {
            Logger.Log(e);
		} catch (Error e) {
			e.printStackTrace();
		}
		return bm;
	}

    /**
     * Same flow as LoadImageFromWeb but without a status check, so whatever content the URL yields
     * is written to the temp folder.
     */
    public static InputStream LoadJSFromWeb(Context context, String url, String filename) {
        InputStream is = null;
        try {
            is = (InputStream) new URL(url).getContent();
            SaveImageToTemp(context, is, filename);
            return is;
        } catch (Exception e) {
            Logger.Log(e);
            return null;
        } catch (Error e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }
	/**
	 * Clears images under external storage at Android/data/<PACKAGE_NAME>/files/images, not the
	 * cache folder the loaders use. Subfolders are left alone. If the folder is missing, listFiles
	 * returns null and the resulting exception is only logged.
	 */
	public static void RemoveAllFile() {
		try {
			File sdCard1 = Environment.getExternalStorageDirectory();
			File dir = new File(sdCard1.getAbsolutePath()+"/Android/data/"+ImobiMain2.PACKAGE_NAME+"/files/images");
			File[] files = dir.listFiles();
			for (File file : files) {
				if (file.isFile()) {
					file.delete();

				}
			}
		} catch (Exception e) {
            Logger.Log(e);
		}
	}

	/**
	 * Renames within the cache folder files/settings/sq/mg, creating it if needed. Returns true
	 * only when renameTo succeeds, so a source name that does not exist gives false.
	 */
	public static boolean RenameFormImage(Context c, String filename, String filenameto) {
		boolean ret = false;
		try {
			File sdCard1 = c.getCacheDir();
			File dir = new File(sdCard1.getAbsolutePath() + "/files/settings/sq/mg");
			if (!dir.exists())
				dir.mkdirs();
			File file = new File(dir,filename);
			File toFile = new File(dir,filenameto);
			if (file.renameTo(toFile)) {
				file.delete();
				ret = true;
			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Writes under external storage at Android/data/<PACKAGE_NAME>/files/settings/sq/mg, deleting
	 * any earlier file of the same name first. Returns true after the bytes are flushed and false
	 * on any exception.
	 */
	public static boolean SaveFormImage(byte[] b, String filename) {
		boolean ret = false;
		try {
			File sdCard1 = Environment.getExternalStorageDirectory();
			File dir = new File(sdCard1.getAbsolutePath()+"/Android/data/"+ImobiMain2.PACKAGE_NAME+"/files/settings/sq/mg");
			if (!dir.exists())
				dir.mkdirs();
			File file = new File(dir,filename);
			file.delete();
			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			try {
				bos.write(b);
				bos.flush();
			} finally {
				fos.close();
				bos.close();
			}
			ret = true;
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Writes into files/images under the app cache, not to external storage. The input stream is
	 * left open for the caller to close, and a failure mid-copy is logged and may leave a partial
	 * file.
	 */
	public static void SaveImageToSDCard(Context context, InputStream is, String filename) {
		try {
			File dir = new File(context.getCacheDir() + "/files/", "images");
			dir.mkdirs();
			OutputStream os = new FileOutputStream(new File(dir, filename));
			try {
				byte[] buffer = new byte[1024];
				int bytesRead = 0;
				// read returns -1 at end of stream; a zero-byte read keeps the loop going.
				while ((bytesRead = is.read(buffer, 0, buffer.length)) >= 0) {
					os.write(buffer, 0, bytesRead);
				}

			} finally {
				os.close();
			}
		} catch (Exception ex) {
            Logger.Log(ex);
		}
	}

	public static void SaveImageToTemp(Context context, InputStream is,
                                       String filename) {
		try {
			// The folder depends on imobiClient.UserFolder at call time, so it must match the
			// value GetTempImage and GetTempJS use when they open the file.
			File dir = new File(context.getCacheDir() + "/files/settings/"+imobiClient.UserFolder+"/temp/");
			dir.mkdirs();
			OutputStream os = new FileOutputStream(new File(dir,filename));
			try {
				byte[] buffer = new byte[1024];
				int bytesRead = 0;
				while ((bytesRead = is.read(buffer, 0, buffer.length)) >= 0) {
					os.write(buffer, 0, bytesRead);
				}

			} finally {
				os.close();
			}
		} catch (Exception ex) {
            Logger.Log(ex);
		}
	}

	// Uses the platform's default certificate and host name checks
	private static URLConnection getURLConnection(URL url)
			throws IOException {
		return url.openConnection();
	}

	/**
	 * Only the first call queries the window manager's default display; later calls do nothing
	 * while the field is set.
	 */
	public static void SetDisplayMatrix(Context p) {
		if (mdisplayMetrics == null) {
			mdisplayMetrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) p
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			display.getMetrics(mdisplayMetrics);
		}
	}

}
