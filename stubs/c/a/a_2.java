// Stands in for the obfuscated logger c.a.a_2: hands on to android.util.Log (a = debug, b = error).
package c.a;

import android.util.Log;

public final class a_2 {
    private static final String TAG = "daily";

    private a_2() {
    }

    private static String format(String message, Object... args) {
        return (args == null || args.length == 0) ? message : String.format(message, args);
    }

    public static void a(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void a(Throwable t, String message, Object... args) {
        Log.d(TAG, format(message, args), t);
    }

    public static void b(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    public static void b(Throwable t, String message, Object... args) {
        Log.e(TAG, format(message, args), t);
    }
}
