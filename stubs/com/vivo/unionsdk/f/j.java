// Stand-in for vivo SDK's settings holder: its flag that withholds sending the channel to vivo's
// service stays unset.
package com.vivo.unionsdk.f;

public class j {
    private static final j INSTANCE = new j();
    private boolean withholdChannel;

    public static j 驶() {
        return INSTANCE;
    }

    public boolean 示() {
        return withholdChannel;
    }
}
