// Stand-in for vivo SDK's link to vivo's game-service app: it logs what it would send.
package com.vivo.unionsdk.cmd;

import com.vivo.unionsdk.utils.l;

public class CommandClient {
    private static final CommandClient INSTANCE = new CommandClient();

    public static CommandClient getInstance() {
        return INSTANCE;
    }

    public void sendCommandToServer(String pkgName, SendChannelInfoCommand command) {
        l.始("CommandClient", "send to " + pkgName + ": channelInfo=" + command.channelInfo);
    }
}
