/*
 * Captures the screen into a PNG file in the configured folder. takeScreenshot first asks the
 * native library for a "width height bpp" header and the pixel bytes. When that header doesn't
 * split into three fields, it asks a local socket service instead. writeImageFile then builds a
 * bitmap, rotates it opposite to the current display rotation and compresses it to disk. The
 * static busy flag is shared by all instances and makes overlapping calls return null, and
 * isScreenshotAllowed combines the native root check with a connection probe to the same service
 * port.
 */
package com.quatalia.screenshot;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.smsbackupandroid.lib.ExceptionHandler;
import com.smsbackupandroid.lib.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

public class NativeScreenshoter implements IScreenshoter {
	
	final static float DIF = 10;
	/**
	 * Shared by every instance; it is set for the whole of takeScreenshot and cleared in its
	 * finally block.
	 */
	static boolean busy = false;
	/**
	 * Connect timeout in milliseconds, used both for the capture request and for the availability
	 * probe.
	 */
	private static final int TIMEOUT = 1000;
	private static final int PORT = 42380;

	/**
	 * Raw frame: pixels holds width*height*bpp/8 bytes and is left at position 0, because
	 * copyPixelsFromBuffer reads from the current position.
	 */
	static final class Screenshot {
		/**
		 * Rejects a missing or empty buffer and non-positive dimensions; writeImageFile throws
		 * IllegalArgumentException when this fails.
		 */
		public boolean isValid() {
			return 	pixels != null && 
					pixels.capacity() != 0 && 
					pixels.limit() != 0 && 
					width > 0 && 
					height > 0;
		}
		public Buffer pixels;
		public int width;
		public int height;
		public int bpp;
	}
	
	private static final String SCREENSHOT_FOLDER = "screenshots";
	private static final String FILE_NAME_FORMAT = "yyyy-MM-dd-HH-mm-ss";
	private Context _ctx; 
	static {
		System.loadLibrary("hello-jni");
	}
	
	public NativeScreenshoter(Context ctx){
		_ctx = ctx;
	}

	public native byte[] getScreenshotBuffer();
	public static native String stringFromJNI();

	public static native int isRootRequired();

	
	/**
	 * Defaults to true, so any Throwable from the native call, including a link error, counts as
	 * needing root and is reported as such.
	 */
	public boolean rootNeed() {
		boolean result = true;
		try {
			result = (isRootRequired() == 1);
			if (result) {
				FlurryAgent.onEvent("RootRequired");
			}
		} catch (Throwable e) {
			FlurryAgent.onEvent("RootRequired");
		}
		return result;

	}

	
	/**
	 * Returns the display rotation in degrees (0, 90, 180 or 270), read by reflection; any failure
	 * other than a missing method is reported and yields 0.
	 */
	private int getScreenRotation() {
		int rotation = 0;
		WindowManager wm = (WindowManager) _ctx.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		try {
		    Class<?> displayClass = disp.getClass();
		    Method getRotation = displayClass.getMethod("getRotation");
		    int rot = (Integer)getRotation.invoke(disp);
		    switch (rot) {
			case Surface.ROTATION_0:  rotation = 0; break;
			case Surface.ROTATION_90: rotation = 90; break;
			case Surface.ROTATION_180:rotation = 180; break;
			case Surface.ROTATION_270:rotation = 270; break;
			
		    }
		} catch (NoSuchMethodException ex) {
			// getRotation is missing: derive 0 or 90 from the orientation
			int or = disp.getOrientation();			
			// When the display reports orientation 0, the configuration orientation decides, and
			// if that is undefined the width and height are compared; only a portrait result gives
			// 0, anything else gives 90.
			if (or == Surface.ROTATION_0) {
				Configuration info = _ctx.getResources().getConfiguration();
				or = info.orientation;
				if (or == Configuration.ORIENTATION_UNDEFINED) {
					if (disp.getWidth() == disp.getHeight()) {
						or = Configuration.ORIENTATION_SQUARE;
					} else 
						if (disp.getWidth() < disp.getHeight()) {
							or = Configuration.ORIENTATION_PORTRAIT;
					} else {
						or = Configuration.ORIENTATION_LANDSCAPE;
					}
				}
			}
			if (or == Configuration.ORIENTATION_PORTRAIT) {
				rotation = 0;
			} else {
				rotation = 90;
			}

		} catch (Exception e) {
			new ExceptionHandler(e, "GetScreenRotationError");
		}
		return rotation;
	}
	private Screenshot retreiveTestScreenshot(){
		Screenshot ss = new Screenshot();
		ss.width = 480;
		ss.height = 800;
		ss.bpp = 32;
		int BPP = 4;
		byte[] b = new byte[ss.width * ss.height  * BPP ];
		int bSize = ss.width * ss.height * ss.bpp / 8;
		for (int i = 0; i < bSize; i++) {
			b[i] = 0;
		}
		ByteBuffer bytes = ByteBuffer.allocate(bSize);
		bytes.put(b, 0, bSize);
		bytes.position(0);
		ss.pixels = bytes;
		return ss;
	}
	
	/**
	 * Returns null when the native header doesn't split into exactly three fields, so
	 * takeScreenshot tries the service; exceptions are reported and rethrown, so they skip that
	 * fallback.
	 */
	private Screenshot retreiveRawScreenshot() throws Exception {
		try {
			String jniString = stringFromJNI();
			FlurryAgent.onEvent(jniString);
			String[] screenData = jniString.split(" ");
			if (screenData.length == 3) {
				Screenshot ss = new Screenshot();
				ss.width = Integer.parseInt(screenData[0]);
				ss.height = Integer.parseInt(screenData[1]);
				ss.bpp = Integer.parseInt(screenData[2]);

				byte[] b = getScreenshotBuffer();
				// For example, 480x800 at 32 bpp gives 480*800*32/8 = 1,536,000 bytes; if the
				// native array is shorter, put throws and the capture fails.
				int bSize = ss.width * ss.height * ss.bpp / 8;
				ByteBuffer bytes = ByteBuffer.allocate(bSize);
				bytes.put(b, 0, bSize);
				// Rewinds after put so the bitmap copy starts at the first pixel.
				bytes.position(0);
				ss.pixels = bytes;
				return ss;
			}
			return null;
		} catch (Exception e) {
			new ExceptionHandler(e, "RawScreenshotError");
			throw new Exception(e);
		}
	}
	/**
	 * Sends SCREEN to the local service, reads a space-separated header, then fills the buffer's
	 * backing array with width*height*bpp/8 pixel bytes.
	 */
	private Screenshot retreiveRawScreenshotFromService() throws Exception {
		Socket s = new Socket();				
		try {
			s.connect(new InetSocketAddress("localhost", PORT), TIMEOUT);
			OutputStream os = s.getOutputStream();
			os.write("SCREEN".getBytes("ASCII"));
			InputStream is = s.getInputStream();
			StringBuilder sb = new StringBuilder();
			// header "width height bpp" ends with a zero byte or end of stream
			for (int c; (c = is.read()) != -1 && c != 0;) {
				sb.append((char)c);
			}				
			String[] screenData = sb.toString().split(" ");
			// Extra header fields are ignored; with fewer than three, the method closes the socket
			// and returns null.
			if (screenData.length >= 3) {
				Screenshot ss = new Screenshot();
				ss.width = Integer.parseInt(screenData[0]);
				ss.height = Integer.parseInt(screenData[1]);
				ss.bpp = Integer.parseInt(screenData[2]);
				int bSize = ss.width * ss.height * ss.bpp / 8;
				ByteBuffer bytes = ByteBuffer.allocate(bSize);
				InputStream is1 = new BufferedInputStream(is);
				byte[] buf = bytes.array();
				int rSize = 0;
				// Loops because one read may return fewer bytes than asked; if the stream ends
				// early the loop stops, and the unread tail stays zero from allocation.
				while (rSize < buf.length) {
					int n = is1.read(buf, rSize, buf.length - rSize);
					if (n <= 0) {
						break;
					}
					rSize += n;
				}
				bytes.position(0);
				ss.pixels = bytes;		
				return ss;
			}
				
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			s.close();
		}
		return null;
	}

	

	private void writeImageFile(Screenshot ss, String file) throws IOException {
		if (ss == null || !ss.isValid()) {
			throw new IllegalArgumentException();
		}
		if (file == null || file.length() == 0) {
			throw new IllegalArgumentException();
		}
		// 16 bpp maps to RGB_565; 32 and any other depth are read as ARGB_8888, four bytes per
		// pixel.
		Bitmap.Config pf = null;
		switch (ss.bpp) {
		case 16: pf = Bitmap.Config.RGB_565; break;
		case 32: pf = Bitmap.Config.ARGB_8888; break;
		default: pf = Bitmap.Config.ARGB_8888;
		}
		Bitmap bmp = Bitmap.createBitmap(ss.width, ss.height, pf);
		bmp.copyPixelsFromBuffer(ss.pixels);

		int rot = getScreenRotation();
		if (rot != 0) {
			Matrix matrix = new Matrix();
			// Rotates opposite to the display rotation, so 90 becomes -90, which swaps the output
			// width and height.
			matrix.postRotate(-rot);
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true); 
		}

		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);

			fos.close();
			fos = null;
		} catch (FileNotFoundException e) {
			// A target that can't be opened is reported and surfaced as an unchecked
			// InvalidParameterException; an IOException from close propagates as is.
			new ExceptionHandler(e, "WriteImageFileError");
			throw new InvalidParameterException();
		}
		
	}
	/**
	 * Returns the absolute path of the saved PNG, or null if a capture is already in progress; any
	 * failure in capture, writing or gallery registration is rethrown wrapped in an IOException.
	 */
	public String takeScreenshot() throws IOException {
		if (busy) { 
			return null;
		}
		try {
			busy = true;
			String file = null;
			// The folder is created on demand; the result of mkdirs isn't checked, so a failure
			// shows up later when the file is opened.
			File screensPath = new File(PrefStore.getFolderPath(_ctx));
			if (!screensPath.exists()) {
				screensPath.mkdirs();
				FlurryAgent.onEvent("ScreenshotDirCreated");
			} 
			String path = screensPath.getAbsolutePath();
			// The name is the timestamp plus .png, so captures within the same second share one
			// path.
			file = path + "/" + getScreenshotFileName() + ".png";
			Screenshot ss = null;
			try {
				ss = retreiveRawScreenshot();
				if (ss == null) {
					ss = retreiveRawScreenshotFromService();					
				}
				writeImageFile(ss, file);
				Utils.addPhotoToGallery(_ctx, file);
				return file;
			} catch (Exception e) {
				e.printStackTrace();
				new ExceptionHandler(e, "TakeScreenshotError");
				throw new IOException(e);
			}
		} finally {
			busy = false;				
		}
	}

	/**
	 * Formats the current local time to the second; if formatting throws, it uses a hex string
	 * from a random UUID's hash instead.
	 */
	public static String getScreenshotFileName() {
		String s;
		try {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat(FILE_NAME_FORMAT);
			s = sdf.format(cal.getTime());
		} catch (Exception e) {
			new ExceptionHandler(e, "GetScreenshotFileNameError");
			s = Integer.toHexString(UUID.randomUUID().hashCode());
		}
		return s;
	}

	/**
	 * Reports whether anything accepts connections on the service port within TIMEOUT; the socket
	 * is closed without sending a request.
	 */
	@Override
	public boolean isNativeServiceRun() {
		try {
			Socket s = new Socket();				
			s.connect(new InetSocketAddress("localhost", PORT), TIMEOUT);
			s.close();
			FlurryAgent.onEvent("NativeSericeFound");
			return true;
		} catch (Exception e) {
			FlurryAgent.onEvent("NativeSericeNotFound");
		}
		return false;
	}

	/**
	 * Capture is possible when the native path needs no root, or when the local service answers.
	 */
	@Override
	public boolean isScreenshotAllowed() {
		return !rootNeed() || isNativeServiceRun();
	}

}
