/*
 * Builds an APK whose ZIP comment is the channel system property and points the application's
 * sourceDir at it. It then gives the instance from b.驶() the application and a printing callback,
 * waits for the answer and prints the channel b holds. Finally it registers the same callback
 * again to show that a later request is answered too.
 */
package com.vivo.unionsdk.a;

import android.app.Application;
import android.os.Looper;

import com.vivo.unionsdk.open.ChannelInfoCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The channel-info manager as the SDK's user calls it, with Robolectric as Android's host:
 * mvn -q test -Dtest=ChannelInfoExample -Dchannel=some-channel (no -Dchannel: an APK with no comment)
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelInfoExample {
    private int answers;

    @Test
    public void run() throws Exception {
        // Log output, such as the lines CommandClient writes through l, goes to stdout.
        ShadowLog.stream = System.out;
        // the installer writes the channel into the app's APK as its ZIP comment
        Application app = RuntimeEnvironment.getApplication();
        File apk = File.createTempFile("base", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            // With no channel property this is null and the APK has no comment; a comment over
            // 65535 bytes throws.
            out.setComment(System.getProperty("channel"));
        }
        // e takes the path from this same ApplicationInfo.
        app.getApplicationInfo().sourceDir = apk.getPath();

        ChannelInfoCallback print = new ChannelInfoCallback() {
            @Override
            public void onReadResult(String channelInfo) {
                answers++;
                System.out.println("channel for the CP: " + channelInfo);
            }
        };
        b.驶().驶(app);
        b.驶().驶(print);
        waitForAnswers(1);
        System.out.println("channel read: " + b.驶().始());
        b.驶().驶(print);
        waitForAnswers(2);
    }

    private void waitForAnswers(int count) throws InterruptedException {
        // Gives up silently after about 10 s, and the run then ends without the answer.
        for (int i = 0; i < 1000 && answers < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
