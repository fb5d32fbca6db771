// Stand-in for vivo SDK's command that carries the channel to vivo's game-service app.
package com.vivo.unionsdk.cmd;

public class SendChannelInfoCommand {
    String channelInfo;

    public void setParams(String channelInfo) {
        this.channelInfo = channelInfo;
    }
}
