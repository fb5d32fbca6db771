// Stand-in for the channel verification that vivo's service does: it answers from the channel
// that it is given.
package com.vivo.unionsdk.a;

public class f {
    public static void 驶(String pkgName, String channelInfo, b.b_2 callback) {
        callback.驶(0, channelInfo);
    }
}
