/*
 * Copies and clears b's shared 式 list while holding its lock, then calls onReadResult with 始 on
 * each copied callback after the lock is released, so callbacks run unlocked and any added
 * meanwhile stay in 式 for a later run.
 */
package com.vivo.unionsdk.a;

import com.vivo.unionsdk.open.ChannelInfoCallback;

/**
 * Runs on the main thread: gives each waiting callback the answer once and empties the queue.
 */
class d implements Runnable {
    private final b 驶;
    private final String 始;

    d(b manager, String forCpChannelInfo) {
        this.驶 = manager;
        this.始 = forCpChannelInfo;
    }

    @Override
    public void run() {
        Object[] callbacks;
        synchronized (this.驶.式) {
            callbacks = this.驶.式.toArray();
            this.驶.式.clear();
        }
        for (Object callback : callbacks) {
            ((ChannelInfoCallback) callback).onReadResult(this.始);
        }
    }
}
