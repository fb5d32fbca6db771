// Stand-in for vivo SDK's log helper, handed on to android.util.Log.
package com.vivo.unionsdk.utils;

import android.util.Log;

public class l {
    public static void 始(String tag, String msg) {
        Log.i(tag, msg);
    }
}
