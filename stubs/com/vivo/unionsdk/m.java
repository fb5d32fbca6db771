// Stand-in for vivo SDK's stored settings, on SharedPreferences.
package com.vivo.unionsdk;

import android.content.Context;
import android.content.SharedPreferences;

public class m {
    private final SharedPreferences prefs;

    private m(Context context) {
        prefs = context.getSharedPreferences("vivo_union_sdk", Context.MODE_PRIVATE);
    }

    public static m 驶(Context context) {
        return new m(context);
    }

    // the stored channel
    public String 始() {
        return prefs.getString("channel_info", null);
    }

    public void 始(String channelInfo) {
        prefs.edit().putString("channel_info", channelInfo).apply();
    }

    // the stored state of the channel
    public int 式() {
        return prefs.getInt("channel_state", 0);
    }
}
