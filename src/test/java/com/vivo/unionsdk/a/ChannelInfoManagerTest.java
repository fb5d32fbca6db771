/*
 * Tests fresh instances of b against m's SharedPreferences and an APK whose ZIP comment holds
 * another channel. A stored channel is served at once without reading the APK. Otherwise the
 * comment is read, stored in m and sent to every waiting callback, and a later result is ignored.
 * A missing comment gives null. waitForAnswers runs the main looper's queued work until the
 * expected count of answers has arrived.
 */
package com.vivo.unionsdk.a;

import android.app.Application;
import android.os.Looper;

import com.vivo.unionsdk.m;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChannelInfoManagerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> answers = new ArrayList<>();

    @Test
    public void initWithAStoredChannelIsReadyAtOnceAndReadsNothing() throws Exception {
        m.驶(app).始("stored-channel");
        // A different channel in the APK shows which source the answer came from.
        installApk("apk-channel");
        b manager = freshManager();

        manager.驶(app);
        assertEquals("stored-channel", manager.始());
        manager.驶(answers::add);
        waitForAnswers(1);
        assertEquals(Collections.singletonList("stored-channel"), answers);

        // in state 1 the stored channel goes to the callback as it is
        app.getSharedPreferences("vivo_union_sdk", 0).edit().putInt("channel_state", 1).commit();
        manager = freshManager();
        manager.驶(app);
        manager.驶(answers::add);
        waitForAnswers(2);
        assertEquals(Arrays.asList("stored-channel", "stored-channel"), answers);
    }

    @Test
    public void initReadsTheApkCommentStoresItAndServesTheWaitingCallback() throws Exception {
        installApk("apk-channel");
        b manager = freshManager();

        // Registered before init, so it waits in the queue until the APK has been read.
        manager.驶(answers::add);
        manager.驶(app);
        waitForAnswers(1);
        assertEquals("apk-channel", manager.始());
        assertEquals("apk-channel", m.驶(app).始());

        manager.驶(answers::add);
        waitForAnswers(2);
        assertEquals(Arrays.asList("apk-channel", "apk-channel"), answers);

        // A second result passed in directly leaves both b's channel and the stored one as first
        // read.
        manager.onReadResult("second-result");
        assertEquals("apk-channel", manager.始());
        assertEquals("apk-channel", m.驶(app).始());
    }

    @Test
    public void anApkWithoutCommentGivesTheWaitingCallbacksNull() throws Exception {
        installApk(null);
        b manager = freshManager();

        manager.驶(answers::add);
        // Two callbacks waiting at once each receive the single null answer.
        manager.驶(answers::add);
        manager.驶(app);
        waitForAnswers(2);
        assertEquals(Arrays.asList(null, null), answers);
    }

    // the singleton lives on from test to test, so each test takes a new one
    private static b freshManager() throws Exception {
        // The private constructor is opened by reflection to get an instance apart from the one
        // b.驶() returns.
        Constructor<b> constructor = b.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    // plays the installer: the app's APK gets the channel as its ZIP comment
    private void installApk(String channel) throws Exception {
        // temp.newFile fails on a name that already exists, so this is called once per test.
        File apk = temp.newFile("base.apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            out.setComment(channel);
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
    }

    private void waitForAnswers(int count) throws InterruptedException {
        for (int i = 0; i < 1000 && answers.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the count is reached, so an extra answer makes the exact count below
        // fail.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, answers.size());
    }
}
