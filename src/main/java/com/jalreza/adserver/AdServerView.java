/*
 * Shows one server-chosen ad banner, switching between two image slots in a ViewFlipper with fade
 * animations. Attaching to a window starts a background thread that runs rotateAdsTask once. That
 * task builds a query from the media id, spot number, user id, IP and user-agent string, then
 * parses the reply. It renders either an image banner (type 1) or a text banner drawn over a
 * shared background (type 2), and posts the slot swap and the listener callback to the Handler.
 * Detaching clears isRunning, which the task checks after each blocking step so it can drop its
 * result; a tap opens the last stored link.
 */
package com.jalreza.adserver;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.jalreza.util.AdstirUtil;
import com.jalreza.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdServerView extends RelativeLayout {
	private static final String LOG_TAG = "adserver";
	private static final boolean TESTMODE = false;
	
	private static final String REQ_URL = "http://dist.ad-stir.com/ad?";
	private static final String TEXT_BANNER_URL = "http://ad-stir.com/images/sdkimg/txt_bg_2.gif";
	private static final int CONN_TIMEOUT = 7000;
	private static final int READ_TIMEOUT = 10000;
	


	/**
	 * Access-ordered LinkedHashMap used as an LRU cache: each get moves an entry to the end, and
	 * once a put makes the size 21, removeEldestEntry drops the least recently used bitmap.
	 */
	private static class ImageCacheHash extends LinkedHashMap<String, Bitmap> {
	    private static final long serialVersionUID = -5692689780981368986L;
	    private static final int MAX_ENTRIES = 20;
	    ImageCacheHash() {
	        super(MAX_ENTRIES, .75F, true);
	    }
	    protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
	        return size() > MAX_ENTRIES;
	    }
	}
	/**
	 * Static and synchronized, so downloaded images are shared by all instances and their
	 * background threads.
	 */
	private static Map<String, Bitmap> imageCache = Collections.synchronizedMap(new ImageCacheHash());

	private ViewFlipper adFlipper;

	private Bitmap bmp;
	
	private int alpha = 255;
	private String uid = null;
	private String mediaId = "test";
	private int spotNo = 0;
	
	
	private Paint text;
	
	private Context context;
	/**
	 * Holds the bitmap currently shown in each flipper slot, indexed like the flipper's children,
	 * so it can be recycled when that slot receives a new image.
	 */
	private Bitmap[] recycle = new Bitmap[2];
	
	private String link_url = "";
	private String ipAddress = "";
	
	private static final String JSON_UA = "Android_app_%s_%d";
	private String json_ua = "Android_app";

	private Handler mHandler;
	
	public AdServerView(Context context) {
		super(context);
		_init(context);
	}
	
	public AdServerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_init(context);
	}

	public AdServerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_init(context);
	}


	/**
	 * Read by the next request the task builds; a spot number of 0 leaves ad_spot_no out of the
	 * query.
	 */
	public void setParam(String mediaId, int adspotid) { 
		this.mediaId = mediaId;
		this.spotNo = adspotid;
	}
	
	private void _init(Context context) { 
		this.context = context;

		uid = AdstirUtil.getUIID(context);
		
		try {
			// The model name is URL-encoded because the string is appended to the query unescaped;
			// any failure here keeps the default user-agent and the empty IP.
			this.json_ua = String.format(JSON_UA, URLEncoder.encode(Build.MODEL, "UTF-8"), Build.VERSION.SDK_INT);
			ipAddress = AdstirUtil.getIPv4();
		} catch (Exception e) {
			/// NOP
		}

		// scale the banner height to the shorter screen side
		WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
		Display disp = wm.getDefaultDisplay();
		final int defOuterHeightPixels = 50;
		final int defWidthPixels = 320;
		// Scales the 50-pixel height of a 320-pixel-wide banner to the shorter screen side; for
		// example, a 720 by 1280 display gives 50 * 720 / 320 = 112 pixels.
		int height = defOuterHeightPixels * Math.min(disp.getWidth(), disp.getHeight()) / defWidthPixels;
		
		// Bound to the constructing thread's looper, so runnables posted from the background task
		// run there rather than on the worker thread.
		mHandler = new Handler(); 

		adFlipper = new ViewFlipper(context);
		addView(adFlipper, 0, new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		adFlipper.setInAnimation(context, android.R.anim.fade_in);
		adFlipper.setOutAnimation(context, android.R.anim.fade_out);
		
		{
			// Each slot starts with a 1 by 1 placeholder so that recycle[pos] is not null when the
			// first real banner replaces it.
			Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
			ImageView iv = new ImageView(context);
			iv.setImageBitmap(b);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setAlpha(alpha);
			iv.setMinimumHeight(height);
			adFlipper.addView(iv, 0, new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			recycle[0] = b;
		}
		
		{
			Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
			ImageView iv = new ImageView(context);
			iv.setImageBitmap(b);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setAlpha(alpha);
			iv.setMinimumHeight(height);
			adFlipper.addView(iv, 1, new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			recycle[1] = b;
		}
		
		// White 15-pixel anti-aliased paint used to draw the text of type 2 banners.
		text = new Paint();
		text.setColor(0xFFFFFFFF);
		text.setAntiAlias(true);
		text.setTextSize(15);
	}

	
	private Thread thread;

	private void startTimers() {
		isRunning = true;
		thread = new Thread(rotateAdsTask);
		thread.start();
	}
	
	/**
	 * Only clears the flag; the worker thread is not interrupted and stops at its next isRunning
	 * check.
	 */
	private void stopTimers() {
		if ( null != thread ) {
			isRunning = false;
			thread = null;
		} 
	}

	private Runnable rotateAdsTask = new Runnable() {
		
		@Override
		public void run() {
			if ( !isRunning ) {
				return;
			}

			boolean result = false;

			if ( AdstirUtil.networkStateCheck(context) ) {
				int type = 0;
				String image_url = "";
				String link = "";
				String fulltext = "";
				Bitmap b = null;
				// This outer try catches only OutOfMemoryError from decoding or copying images,
				// which then ends as a failed result.
				try {
					try {
						StringBuilder urlSb = new StringBuilder();
						urlSb.append(REQ_URL);
						if (TESTMODE) {
							urlSb.append("test=1");
						}else {
							urlSb.append("enc=utf8"); 
						}
						if ( null != mediaId ) {
							urlSb.append("&app_id=").append(mediaId);
						}
						if ( null != ipAddress ) {
							urlSb.append("&ip=").append(ipAddress);
						}
						if ( null != json_ua ) {
							urlSb.append("&ua=").append(json_ua);
						}
						if ( null != uid ) {
							urlSb.append("&uid=").append(uid);
						}
						if ( 0 != spotNo ) {
							urlSb.append("&ad_spot_no=").append(spotNo);
						}
						String url = urlSb.toString();
						Log.i("AdServer", "requestURL = " + url );
						String resp = loadStringFromUrl(url);
						// The view may have been detached during the blocking request; the reply
						// is then dropped with no callback.
						if ( !isRunning ) {
							return;
						}
						debug(url);
						debug(resp);
						// The body is split at each comma followed by a quote, into at most 10
						// pieces; braces and quotes are stripped, and the value starts two
						// characters after the first colon. For example, "type": 1 becomes type:
						// 1, the colon is at index 4, and v is the substring from index 6, which
						// is 1. A null reply throws here and is caught below, leaving type 0.
						String[] w = resp.split(", \"", 10);
						for ( String s : w ) {
							s =  s.replaceAll("[{}\"]", "").trim();
							int p = s.indexOf(':');
							String v = "";
							// A piece too short for that leaves v empty; an empty or non-numeric
							// type throws NumberFormatException, which stops parsing of the
							// remaining pieces.
							if ( ++p + 1 < s.length() ) {
								v = s.substring(p + 1);
							}
							debug(v);
							if ( s.startsWith("type") ) {
								type = Integer.parseInt(v);
							}else if ( s.startsWith("image_url") ) {
								image_url = v;
							}else if ( s.startsWith("link_url") ) {
								link = v;
							}else if ( s.startsWith("text") ) {
								fulltext = jsonUnescape(v);
							}
						}
						debug(String.format("type=[%d], image_url=[%s], link_url=[%s], fulltext=[%s]"
								, type, image_url, AdServerView.this.link_url, fulltext));
						
					} catch (Exception e) {
						debug("JSON parse error!!");
						debug(e);
					}
				
					// Any type other than 1 or 2 leaves b null, so the result is reported as a
					// failure.
					switch (type) {
					case 1:
						Bitmap t = loadImageFromUrl(image_url);
						if ( t != null ) {
							// The copy is taken because the cached bitmap is shared, while the
							// copy becomes owned by a flipper slot and is recycled when that slot
							// is next replaced.
							b = t.copy(Bitmap.Config.ARGB_8888, true);
						}
						break;

					case 2:
						// The background is downloaded once per view and then reused.
						getBackGround();
						if ( null != bmp ) {
							b = bmp.copy(Bitmap.Config.ARGB_8888, true);

							if ( null != b ) { 
								Bitmap icon = null;
								if ( null != image_url && 0 != image_url.compareTo("") ) {
									 icon = loadImageFromUrl(image_url);
								}
								Canvas c = new Canvas(b);
								if ( null != icon ) {
									c.drawBitmap(icon, 4f, 4f, null);
								}

								String[] lines = fulltext.split("\n");
								// Text starts 48 pixels in, to the right of the icon drawn at (4,
								// 4). With a single line the baseline moves 12 pixels lower; a
								// second line sits 17 pixels below the first, and only the first
								// two lines are drawn.
								c.drawText(lines[0], 48f, -text.getFontMetrics().ascent + ((lines.length>1)?0:12), text);
								if ( lines.length > 1 ) {
									c.drawText(lines[1], 48f, -text.getFontMetrics().ascent + 17, text);
								}
							}
							
						}
						break;
					}
					if ( !isRunning ) {
						return;
					}
					if ( null != b ) {
						AdServerView.this.link_url = link;
						final Bitmap bb = b;
						mHandler.post(new Runnable() {
							public void run() {
								// The new image goes into the hidden slot, 1 minus the displayed
								// index, and the bitmap that slot held is recycled; the flip then
								// fades the new image in while the displayed slot's bitmap stays
								// intact.
								int pos = 1 - adFlipper.getDisplayedChild();
								ImageView iv = (ImageView) adFlipper.getChildAt(pos);
								iv.setImageBitmap(bb);
								recycle[pos].recycle();
								recycle[pos] = bb;

								adFlipper.showNext();
								adFlipper.setVisibility(View.VISIBLE);
							}
						});
						result = true;
					}
					Log.i("AdServerView", "AdServerResult = "+result);
				} catch (OutOfMemoryError e) {
					/// NOP
				}
			} else {
				debug("inactive network!!");
			}
			if ( !isRunning ) {
				return;
			}
			
			// Callbacks are posted so the listener runs on the handler's thread, and the null
			// check is repeated there because the listener may change before the runnable runs.
			if ( null != adListener ) { 
				Log.i("AdServerView", "adListener = " + adListener);
				
				if ( result ) { 
					mHandler.post( new Runnable() { 
						public void run() { 
							if ( null != adListener ) { 
								adListener.onReceived();
							}
						}
					});
				} else { 
					Log.i("AdServerView", "adListener Faile");
					mHandler.post( new Runnable() { 
						public void run() { 
							if ( null != adListener ) {
								Log.i("AdServerView", "adListner = Failed");
								adListener.onFailed();
							}
						}
					});
				}
			}
		}
	};

	private void getBackGround() {
		if (bmp == null) {
			// A failed download leaves bmp null, so the next text ad tries again.
			bmp = loadImageFromUrl(TEXT_BANNER_URL);
		}
	}

	private boolean isRunning = false;
	private Bitmap loadImageFromUrl(String url) {
		debug("loadImageFromUrl: " + url);
		Bitmap b;
		try {
			// Cache hits skip the network; only successfully decoded bitmaps are stored, so a
			// failed URL is fetched again on each call.
			if (imageCache.containsKey(url)) {
				debug("use cache:" + url);
				b = imageCache.get(url);
			} else {
				URL url_value = new URL(url);
				URLConnection conn = url_value.openConnection();
				conn.setConnectTimeout(CONN_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				InputStream in = conn.getInputStream();
				try {
					b = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
				if ( null != b ) {
					imageCache.put(url, b);
					debug("set cache("+imageCache.size()+"):" + url);
				}
			}
		} catch (Exception e) {
			debug(e);
			b = null;
		}
		return b;
	}

	private int idx = 0;
	/**
	 * Reads the whole body as UTF-8, joining lines with newlines; any failure returns null.
	 */
	private String loadStringFromUrl(String url) {
		String s;
		try {
			URL url_value = new URL(url);
			URLConnection conn = url_value.openConnection();
			conn.setConnectTimeout(CONN_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer buf = new StringBuffer();
			try {
				for (String str; (str = reader.readLine()) != null;) {
					buf.append(str);
					buf.append("\n");
				}
			} finally {
				reader.close();
			}
			s = buf.toString();
		} catch (Exception e) {
			debug(e);
			s = null;
		}
		return s;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Each attach starts a new thread that performs one request.
		startTimers();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopTimers();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// DOWN is consumed so that the matching UP arrives here and opens the link.
		if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			try {
				debug("click:" + AdServerView.this.link_url);
				// Before any banner is shown link_url is empty; an exception from starting the
				// activity is printed, and the event then goes to the superclass.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AdServerView.this.link_url));
				getContext().startActivity(i);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Turns the JSON escapes for newline, quote and backslash into their characters and drops the
	 * backspace, formfeed, return and tab escapes; other escapes, such as unicode ones, are left
	 * as written.
	 */
	private String jsonUnescape(String str) {
		return str
			.replaceAll("\\\\b", "")  // backspace
			.replaceAll("\\\\f", "")  // formfeed
			.replaceAll("\\\\n", "\n")  // newline
			.replaceAll("\\\\r", "")  // return
			.replaceAll("\\\\t", "")  // tab
			.replaceAll("\\\\\"", "\"")  
			.replaceAll("\\\\\\\\", "\\\\")
			;
	}
	
	/**
	 * Both debug methods log only when TESTMODE is true, so they are silent as the constant
	 * stands.
	 */
	private void debug(String str) {
		if ( TESTMODE ) {
			android.util.Log.i(LOG_TAG, str);
		}
	}
	private void debug(Throwable ex) {
		if ( TESTMODE ) {
			android.util.Log.e(LOG_TAG, ex.getMessage(), ex);
		}
	}

	
	
	private AdServerListener adListener = null;
			
	/**
	 * Results go to whichever listener is set when the posted runnable runs; a null listener
	 * receives nothing.
	 */
	public void setListener( AdServerListener listener ) { 
		this.adListener = listener;
	}
}
