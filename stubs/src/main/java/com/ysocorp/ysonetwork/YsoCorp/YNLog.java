// A stand-in for the ad network's SDK (stubs/), not that SDK: it writes to the Android log.
package com.ysocorp.ysonetwork.YsoCorp;

import android.util.Log;

public class YNLog {
    public static void Info(String message) {
        Log.i("YsoNetwork", message);
    }
}
