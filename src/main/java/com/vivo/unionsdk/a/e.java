/*
 * Each call starts its own thread, which opens the file at the application's sourceDir as a ZIP
 * and hands its comment to the callback on that same thread, not on the main one.
 */
package com.vivo.unionsdk.a;

import android.content.Context;

import com.vivo.unionsdk.open.ChannelInfoCallback;

import java.util.zip.ZipFile;

/**
 * Reads the channel that the installer wrote into the app's own APK as its ZIP comment, off the
 * main thread. No comment, or an APK that can't be read, gives null.
 */
class e {
    static void 驶(final Context context, final ChannelInfoCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String channelInfo = null;
                try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
                    channelInfo = apk.getComment();
                } catch (Exception ignored) {}
                callback.onReadResult(channelInfo);
            }
        }).start();
    }
}
