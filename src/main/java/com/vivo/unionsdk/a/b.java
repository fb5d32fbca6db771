/*
 * Keeps one shared instance that settles a channel info string once and delivers it to registered
 * ChannelInfoCallback listeners. 驶(Context) takes a stored value from m.驶(context).始(). If that
 * value is empty, it starts e.驶 with this object, and the value later arrives through
 * onReadResult. Listeners added before the value is known wait in 式. Later listeners are served at
 * once. Delivery always goes through 驶(String), which posts to the main thread.
 */
package com.vivo.unionsdk.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.cmd.SendChannelInfoCommand;
import com.vivo.unionsdk.f.j;
import com.vivo.unionsdk.m;
import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.utils.l;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class b implements ChannelInfoCallback {
    Context 驶;
    /**
     * Becomes true once the value is known, whether at init or at the first onReadResult; any
     * later onReadResult is ignored.
     */
    private AtomicBoolean 示 = new AtomicBoolean(false);
    List 式 = new Vector();

    String 始;
    private String 藛 = null;

    /**
     * When 士 is 1, listeners get the stored string directly; otherwise they go through 示().
     */
    int 士 = 0;
    private Handler 藞 = new Handler(Looper.getMainLooper());

    /**
     * The holder class a_2 creates the instance on first call and only once.
     */
    public static b 驶() {
        return b.a_2.驶;
    }

    private b() {
    }

    public void 驶(Context context) {
        this.驶 = context.getApplicationContext();
        始 = m.驶(this.驶).始();
        if (TextUtils.isEmpty(始)) {
            e.驶(this.驶, this);
        } else {
            l.始("ChannelInfoManager", "init, has ever set channel info..");
            示.set(true);
            士 = m.驶(this.驶).式();
        }
    }

    public String 始() {
        return this.始;
    }

    public void 驶(ChannelInfoCallback callback) {
        this.式.add(callback);
        if (示.get()) {
            if (士 == 1) {
                this.驶(this.始);
            } else {
                this.示();
            }
        } else {
            l.始("ChannelInfoManager", "getCpChannelInfo, wait for channel read result");
        }
    }

    @Override
    public void onReadResult(String result) {
        l.始("ChannelInfoManager", "onReadResult, need verify=" + this.式.size());
        if (示.get()) {
            l.始("ChannelInfoManager", "onReadResult, already set channel info!");
        } else {
            // Set before storing, so a second onReadResult takes the ignore branch.
            示.set(true);
            this.始 = result;
            m.驶(this.驶).始(this.始);
            this.式();
            // Only checks and delivers when listeners are already waiting.
            if (this.式.size() > 0) {
                this.示();
            }
        }
    }


    private void 式() {
        // Sends nothing for an empty value, or when j.驶().示() is true.
        if (!TextUtils.isEmpty(this.始) && (!j.驶().示())) {
            SendChannelInfoCommand command = new SendChannelInfoCommand();
            command.setParams(this.始);
            CommandClient.getInstance().sendCommandToServer(this.驶.getPackageName(), command);
            l.始("ChannelInfoManager", "callbackToApk, channelInfo=" + this.始);
        }
    }

    private void 示() {
        if (TextUtils.isEmpty(this.始)) {
            // An empty value is delivered to listeners as null.
            this.驶((String)null);
        } else {
            f.驶(this.驶.getPackageName(), this.始, new c(this));
        }
    }

    // posts the result to the waiting callbacks on the main thread
    void 驶(String forCpChannelInfo) {
        // With no listeners registered, nothing is posted and the value is not delivered.
        if (this.式.size() != 0) {
            this.藞.post(new d(this, forCpChannelInfo));
        }
    }

    public interface b_2 {
        void 驶(int code, String value);
    }

    // lazily created singleton holder
    private static class a_2 {
        private static final b 驶 = new b();
    }
}
