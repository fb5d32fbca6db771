// Stand-in for vivo SDK's callback that receives a channel.
package com.vivo.unionsdk.open;

public interface ChannelInfoCallback {
    void onReadResult(String channelInfo);
}
