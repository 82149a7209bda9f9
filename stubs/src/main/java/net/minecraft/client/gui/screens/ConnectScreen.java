// Stand-in for the game's connecting screen: names the address; no server is contacted.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

public class ConnectScreen extends Screen {
    private final Screen parent;

    private ConnectScreen(Screen parent, ServerAddress address, ServerData server) {
        super(Component.literal("Connecting to " + server.name + " at " + address));
        this.parent = parent;
    }

    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address, ServerData server,
                                       boolean quickPlay, Object transferState) {
        // quickPlay and transferState are ignored here.
        minecraft.setScreenAndShow(new ConnectScreen(parent, address, server));
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> onClose()).bounds(this.width / 2 - 100, this.height / 2 + 24, 200, 20).build());
    }

    @Override
    public void onClose() {
        minecraft.setScreenAndShow(parent);
    }
}
