/*
 * Gathers helpers used across the app: a lazily built singleton that holds the share handlers and
 * device data, and static helpers for hashing, hex encoding, JPEG quality, time and duration text,
 * and file names. The constructor registers four ShareHandler objects by package name.
 * getShareTargets matches them against activities that accept images through ACTION_SEND, and
 * ShareAdapter looks handlers up in the same map. fillParams adds device, app, display and network
 * values to an HttpUrl builder, and both signParams and getToken end in md5. Most instance getters
 * fetch their value on first use and cache it in a field.
 */
package org.syroto.daily.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import timber.log.Timber;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * encapsulate all tool functions
 */
public final class ShareHelper {
	public static final String dot = Character.toString('.');

	public static final Gson gson = new Gson();

	/**
	 * Digit tables indexed by a nibble value from 0 to 15; toHexChars picks one of them by letter
	 * case.
	 */
	private static final char[] hexDigitsLower = { '0', '1', '2', '3', '4',
			'5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	private static final char[] hexDigitsUpper = { '0', '1', '2', '3', '4',
			'5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	/**
	 * Set by the first getInstance call and kept for the life of the process.
	 */
	private static ShareHelper instance = null;

	private Context context = null;
	/**
	 * Cached IMEI and IMSI. Each stays null until READ_PHONE_STATE is granted, and is looked up
	 * again on every call until then.
	 */
	private String deviceId = null;
	private String subscriberId = null;
	private PackageInfo packageInfo;
	private OkHttpClient httpClient = null;
	private ConnectivityManager connectivityManager = null;
	private WifiManager wifiManager = null;
	private DisplayMetrics displayMetrics;
	private String channel = null;
	/**
	 * Cached result of getShareTargets; an empty list counts as not cached.
	 */
	private List<ShareTarget> shareTargets = null;
	/**
	 * Handlers keyed by the package name each one reports. A second handler reporting the same
	 * package would replace the first one.
	 */
	private Map<String, ShareHandler> handlers = new HashMap<String, ShareHandler>();

	private ShareHelper(Context context) {
		this.context = context.getApplicationContext();

		final ShareHandler weixinShareHandler = new WeixinShareHandler();
		final ShareHandler qqShareHandler = new QqShareHandler();
		final ShareHandler qzoneShareHandler = new QzoneShareHandler();
		final ShareHandler weiboShareHandler = new WeiboShareHandler();
		handlers.put(weixinShareHandler.getPackageName(), weixinShareHandler);
		handlers.put(qqShareHandler.getPackageName(), qqShareHandler);
		handlers.put(qzoneShareHandler.getPackageName(), qzoneShareHandler);
		handlers.put(weiboShareHandler.getPackageName(), weiboShareHandler);
	}

	/**
	 * quality level to jpeg encoding
	 */
	public static int jpegQualityFor(int width, int height) {
		int[] qualities = new int[] { 60, 55, 50, 45 };
		int[] logos = new int[] { 80, 80, 75, 70 };
		int[] goods = new int[] { 30, 30, 25, 20 };

		int quality_level = 0;
		long pixels = width * height;
		// The level is 0 below 5000 pixels. It is 2 or 3 when there are at least 50000 pixels and
		// both sides are at least 150, and 1 otherwise. For example, 60x60 (3600 pixels) gives 60,
		// 1000x60 (60000 pixels, but too short) gives 55, 300x300 (90000 pixels) gives 50, and
		// 600x600 (360000 pixels) gives 45.
		if (pixels < 5000) {
			quality_level = 0;
		} else if ((pixels >= 50000) && (width >= 150) && (height >= 150)) {
			if (pixels < 250000) {
				quality_level = 2;
			} else {
				quality_level = 3;
			}
		} else {
			quality_level = 1;
		}
		return qualities[quality_level];
	}

	/**
	 * get friendly duration
	 */
	public static String formatDuration(int secs) {
		// Minutes are not capped at 59: 3725 seconds gives 62:05, 125 gives 02:05 and 45 gives
		// 00:45.
		if (secs >= 60) {
			return String.format("%02d:%02d", secs / 60, secs % 60);
		} else {
			return String.format("00:%02d", secs);
		}
	}

	/**
	 * 缩略显示日期时间
	 */
	public static String formatTimestamp(long timestamp) {
		Calendar now = Calendar.getInstance();
		Calendar time = Calendar.getInstance();
		// The year is checked first because DAY_OF_YEAR alone would treat the same calendar day of
		// a past year as today.
		time.setTimeInMillis(timestamp);

		// 时间时间格式化
		if (now.get(Calendar.YEAR) != time.get(Calendar.YEAR)) {
			// 不是今年
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
					.format(time.getTime());
		} else {
			// 今年
			if (now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR)) {
				// 当天
				return new SimpleDateFormat("HH:mm:ss", Locale.CHINA)
						.format(time.getTime());
			} else {
				return new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA)
						.format(time.getTime());
			}
		}
	}

	/**
	 * calculate md5 of http parameters, sorted by name and followed by token
	 */
	public static String signParams(HttpUrl params, String token) {
		// The TreeMap orders names with String.compareTo. A URL with b=2&a=1 and token t therefore
		// hashes the text a1b2t, and a name that appears twice keeps only its last value.
		int size = params.querySize();
		Map<String, String> flexibleMap = new TreeMap<String, String>();
		for (int i = 0; i < size; i++) {
			String key = params.queryParameterName(i);
			String value = params.queryParameterValue(i);
			flexibleMap.put(key, value);
		}
		StringBuilder flexibleBuilder = new StringBuilder();
		for (Map.Entry<String, String> entry : flexibleMap.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			flexibleBuilder.append(key).append(value);
		}
		// The token goes last, after all name-value pairs, and no separators are inserted
		// anywhere.
		flexibleBuilder.append(token);
		return md5(flexibleBuilder.toString());
	}

	/**
	 * get md5 text for string
	 */
	public static String md5(String s) {
		// Returns null if hashing throws; otherwise returns 32 lowercase hex characters built from
		// the 16-byte digest.
		String md5 = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input is hashed as that
			// encoding's bytes.
			byte[] md5bytes = digest.digest(s.getBytes());
			md5 = toHexString(md5bytes);
		} catch (Exception e) {
			Timber.e(e, e.toString());
		}
		return md5;
	}

	public static String toHexString(byte[] bytes) {
		return new String(toLowerHex(bytes));
	}

	/**
	 * Creates the singleton from the first caller's context; later calls ignore their context
	 * argument.
	 */
	public static ShareHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ShareHelper(context);
		}
		return instance;
	}

	/**
	 * The quality comes from jpegQualityFor applied to the bitmap's size; the stream is closed
	 * once its bytes have been copied out.
	 */
	public static byte[] compressJpeg(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(
				Bitmap.CompressFormat.JPEG,
				jpegQualityFor(bitmap.getWidth(), bitmap.getHeight()), baos);
		byte[] bytes = baos.toByteArray();
		IoUtils.closeQuietly(baos);
		return bytes;
	}

	public static char[] toHexChars(byte[] data, boolean toLower) {
		return encodeHex(data, toLower ? hexDigitsLower : hexDigitsUpper);
	}

	protected static char[] encodeHex(byte[] data, char[] toDigits) {
		int l = data.length;
		char[] out = new char[l << 1];
		// two characters form the hex value.
		for (int i = 0, j = 0; i < l; i++) {
			// Masking with 0xF0 before the unsigned shift drops the sign bits of negative bytes.
			// Byte -1 gives 0xF0 >>> 4 = 15 and 0x0F & -1 = 15, so the pair is ff; without the
			// mask the shifted value would index far past 15.
			out[j++] = toDigits[(0xF0 & data[i]) >>> 4];
			out[j++] = toDigits[0x0F & data[i]];
		}
		return out;
	}

	/**
	 * <p>
	 * Gets the base name, minus the full path and extension, from a full
	 * filename.
	 * </p>
	 * 
	 * <p>
	 * This method will handle a file in either Unix or Windows format. The text
	 * after the last forward or backslash and before the last dot is returned.
	 * </p>
	 * 
	 * <pre>
	 * a.txt        -> a
	 * a/b/c.txt    -> c
	 * a.b/c        -> c
	 * a/b/c        -> c
	 * </pre>
	 * 
	 * @param filename
	 *            the filename to query
	 * @return the name of the file without the path and extension, or null
	 *         for a null filename
	 */
	public static String getBaseName(String filename) {
		// getFileName removes the path first, so a dot inside a directory name never counts as an
		// extension.
		return stripExtension(getFileName(filename));
	}

	/**
	 * Returns the filename without its extension; the path is kept.
	 * 
	 * <pre>
	 * {@code
	 * stripExtension(null) -> null
	 * stripExtension("foo.xml") -> "foo"
	 * }
	 * </pre>
	 * 
	 * @param filename
	 *            the filename to be stripped.
	 * @return the filename without extension
	 */
	public static String stripExtension(String filename) {
		if (filename == null)
			return null;
		else {
			// find the position of last dot
			int dotIndex = lastDotIndex(filename);
			// A -1 from lastDotIndex covers both cases, a name with no dot and a dot found only in
			// a directory part; either way the name is returned unchanged.
			if (dotIndex == -1)
				return filename;
			else
				return filename.substring(0, dotIndex);
		}
	}

	/**
	 * find last dot index of file path
	 */
	public static int lastDotIndex(String filename) {
		int dotIndex = -1;
		if (filename != null) {
			dotIndex = filename.lastIndexOf('.');
			int index = lastSeparatorIndex(filename);
			// A dot before the last separator belongs to a directory. For a.b/c the dot is at 1
			// and the slash at 3, so -1 is returned.
			if (index > dotIndex) {
				dotIndex = -1;
			}
		}
		return dotIndex;
	}

	/**
	 * 从文件路径里取出文件名
	 */
	public static String getFileName(String filename) {
		return filename == null ? null : filename.substring(
				lastSeparatorIndex(filename) + 1);
	}

	/**
	 * search last separator position
	 */
	public static int lastSeparatorIndex(String filename) {
		// Both slash kinds are searched so Unix and Windows paths both work. In a/b\c the
		// backslash at 3 outranks the slash at 1.
		return filename == null ? -1 : Math.max(filename.lastIndexOf('/'),
				filename.lastIndexOf('\\'));
	}

	public static char[] toLowerHex(byte[] bytes) {
		return toHexChars(bytes, true);
	}

	/**
	 * get physical file path from content uri
	 */
	public String getPathFromUri(Uri uri) {
		String path = null;
		// A file URI is read directly. Any other scheme is queried through the content resolver
		// for the DATA column.
		if (uri.getScheme().equals("file")) {
			path = uri.getPath();
		} else {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, projection,
						null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// An empty cursor leaves the path null. If getColumnIndexOrThrow throws because
				// the column is missing, the finally block still closes the cursor.
				if (cursor.moveToFirst()) {
					path = cursor.getString(column_index);
				}
			} finally {
				IoUtils.closeQuietly(cursor);
			}
		}
		return path;
	}

	/**
	 * Returns the field itself, so ShareAdapter sees the same handlers that were registered in the
	 * constructor.
	 */
	public Map<String, ShareHandler> getHandlers() {
		return handlers;
	}

	/**
	 * set common http parameters
	 */
	public void fillParams(HttpUrl.Builder params) {
		// Parameters are appended after any query already in the builder; VideoPlayer relies on
		// this to keep the media URL's own query.
		PackageInfo pi = getPackageInfo();
		DisplayMetrics dm = getDisplayMetrics();

		NetworkInfo activeNetworkInfo = getActiveNetworkInfo();

		params.addQueryParameter("imei", getImei());
		params.addQueryParameter("imsi", getImsi());
		params.addQueryParameter("os", "Android_" + android.os.Build.VERSION.RELEASE);
		params.addQueryParameter("package", pi.packageName);
		params.addQueryParameter("version_name", pi.versionName);
		params.addQueryParameter("version_code", String.valueOf(pi.versionCode));
		params.addQueryParameter("vendor", android.os.Build.MANUFACTURER);
		params.addQueryParameter("model", android.os.Build.MODEL);
		params.addQueryParameter("width", String.valueOf(dm.widthPixels));
		params.addQueryParameter("height", String.valueOf(dm.heightPixels));
		params.addQueryParameter("locale", Locale.getDefault().toString());
		params.addQueryParameter("wifi_mac", getWifiManager().getConnectionInfo()
				.getMacAddress());
		params.addQueryParameter("token", getToken());
		params.addQueryParameter("channel", getChannel());

		// Without an active network, network is set to NO_NETWORK and neither wifi nor sdk is
		// added.
		if (activeNetworkInfo == null) {
			params.addQueryParameter("network", "NO_NETWORK");
		} else {
			params.addQueryParameter("network", activeNetworkInfo.getTypeName());

			if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI
					&& activeNetworkInfo.getExtraInfo() != null) {
				// Quote characters are stripped from the Wi-Fi extra info before it is sent. Newer
				// platforms give no extra info, and then wifi is left out.
				params.addQueryParameter("wifi",
						activeNetworkInfo.getExtraInfo().replace("\"", ""));
			}

			params.addQueryParameter("sdk", String.valueOf(Build.VERSION.SDK_INT));
		}
	}

	/**
	 * 获取应用程序版本信息
	 */
	public PackageInfo getPackageInfo() {
		// On NameNotFoundException the field stays null, and the lookup runs again on the next
		// call.
		if (packageInfo == null) {
			try {
				packageInfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				Timber.e(e, "failed to get package info of myself");
			}
		}
		return packageInfo;
	}

	/**
	 * 获取手机IMEI
	 */
	public String getImei() {
		// TelephonyManager is asked only after the runtime permission check passes; without the
		// permission the method returns null.
		if (deviceId == null) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
				deviceId = tm.getDeviceId();
			}
		}
		return deviceId;
	}

	/**
	 * 获取SIM卡的IMSI码
	 */
	public String getImsi() {
		if (subscriberId == null) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
				subscriberId = tm.getSubscriberId();
			}
		}
		return subscriberId;
	}

	/**
	 * 获取wifi管理器
	 */
	public WifiManager getWifiManager() {
		if (wifiManager == null) {
			wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
		}
		return wifiManager;
	}

	/**
	 * 获取token
	 */
	public String getToken() {
		// Missing values become empty strings, so the md5 input is always the three parts in
		// order: IMEI, then IMSI, then MAC.
		String imei = getImei();
		String imsi = getImsi();
		imei = TextUtils.isEmpty(imei) ? "" : imei;
		imsi = TextUtils.isEmpty(imsi) ? "" : imsi;

		String macAddress = getWifiManager().getConnectionInfo()
				.getMacAddress();
		macAddress = TextUtils.isEmpty(macAddress) ? "" : macAddress;

		String decodedMac = imei + imsi + macAddress;
		String token = md5(decodedMac);
		return token;
	}

	/**
	 * get all available share intent activity
	 */
	public List<ShareTarget> getShareTargets() {
		// The list is rebuilt whenever it is null or empty, so a device with no matching app
		// repeats the query on every call.
		if (shareTargets == null || shareTargets.size() <= 0) {
			shareTargets = new ArrayList<ShareTarget>();

			PackageManager packageManager = context.getPackageManager();
			// Only activities that accept ACTION_SEND with an image type and that support the
			// default category are returned.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			List<ResolveInfo> list = packageManager.queryIntentActivities(
					intent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo info : list) {
				String packageName = info.activityInfo.packageName;
				// Two filters apply: the package needs a registered handler, and the activity name
				// must be a key in that handler's weights. For com.tencent.mobileqq only
				// JumpActivity passes.
				if (handlers.containsKey(packageName)) {
					ShareHandler handler = handlers.get(packageName);
					Map<String, Integer> weights = handler
							.getActivityWeights();
					if (weights.containsKey(info.activityInfo.name)) {
						ShareTarget target = new ShareTarget();
						target.packageName = packageName;
						target.activityName = info.activityInfo.name;
						target.label = info.loadLabel(packageManager)
								.toString();
						target.icon = info.loadIcon(packageManager);
						// The weight comes from the handler's map: 80 from QqShareHandler and 70
						// from QzoneShareHandler.
						target.weight = weights.get(info.activityInfo.name);

						shareTargets.add(target);
						Timber.d(
								"select share intent activity[name=%s, package=%s, label=%s]",
								info.activityInfo.name,
								info.activityInfo.packageName, target.label);
					} else {
						Timber.d(
								"ignore share intent activity[name=%s, package=%s, label=%s]",
								info.activityInfo.name,
								info.activityInfo.packageName, info
										.loadLabel(packageManager).toString());
					}
				}
			}

			// sort by weight, highest first
			Collections.sort(shareTargets, new Comparator<ShareTarget>() {
				@Override
				public int compare(ShareTarget lhs, ShareTarget rhs) {
					// Subtracting lhs from rhs puts larger weights first, so 80 sorts before 70.
					return rhs.weight - lhs.weight;
				}
			});
		}
		return shareTargets;
	}

	/**
	 * 按照显示尺寸获取分辨率和dpi
	 */
	public DisplayMetrics getDisplayMetrics() {
		if (displayMetrics == null) {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			displayMetrics = metrics;
		}
		return displayMetrics;
	}

	/**
	 * 获取网络连接管理器
	 */
	public ConnectivityManager getConnectivityManager() {
		if (connectivityManager == null) {
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return connectivityManager;
	}

	/**
	 * get current network info
	 */
	public NetworkInfo getActiveNetworkInfo() {
		return getConnectivityManager().getActiveNetworkInfo();
	}

	/**
	 * 获取渠道类型
	 */
	public String getChannel() {
		// Reads the UMENG_CHANNEL meta-data of package org.syroto.daily and falls back to daily
		// when the key is absent or the package is not found; the result is cached.
		if (channel == null) {
			try {
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo("org.syroto.daily",
								PackageManager.GET_META_DATA);
				Bundle bundle = appInfo.metaData;
				String channelValue = bundle.getString("UMENG_CHANNEL",
						"daily");
				channel = channelValue;
			} catch (PackageManager.NameNotFoundException e) {
				Timber.e(e, e.toString());
				channel = "daily";
			}
		}
		return channel;
	}

	/**
	 * 获得唯一的http client
	 */
	public OkHttpClient getHttpClient() {
		// One client per process, with 60-second connect and read timeouts and a 10 MiB (10 × 1024
		// × 1024 = 10485760 bytes) response cache in the http folder under the app cache
		// directory.
		if (httpClient == null) {
			httpClient = new OkHttpClient();
			httpClient.setConnectTimeout(60L, TimeUnit.SECONDS);
			httpClient.setReadTimeout(60L, TimeUnit.SECONDS);
			Cache cache = new Cache(new File(
					context.getCacheDir(), "http"), 10L * 1024 * 1024);
			httpClient.setCache(cache);
		}
		return httpClient;
	}
}
