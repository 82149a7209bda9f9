/*
 * Fabric client entry point. It installs a Fabric-backed platform, loads the config, then
 * registers two client commands that open the config screen. PlatformHooks receives this platform
 * before the config load runs.
 */
package com.pellalor.bettermenubuttons;

import com.pellalor.bettermenubuttons.config.BetterMenuButtonsConfigScreen;
import com.pellalor.bettermenubuttons.platform.Platform;
import com.pellalor.bettermenubuttons.platform.PlatformHooks;

import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

public class BetterMenuButtonsClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Installed first, so PlatformHooks already has a platform when initClient and the command
        // callbacks run.
        PlatformHooks.init(new FabricPlatform());
        BetterMenuButtons.initClient();

        // Both literals run the same action, so /bmb is a plain alias of /bettermenubuttons.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(ClientCommands.literal("bettermenubuttons")
                .executes(context -> openConfigScreen(context.getSource().getClient())));
            dispatcher.register(ClientCommands.literal("bmb")
                .executes(context -> openConfigScreen(context.getSource().getClient())));
        });
    }

    private static int openConfigScreen(Minecraft client) {
        // The screen switch is scheduled on the client instead of done inside command execution,
        // and the config screen gets a null parent.
        client.schedule(() -> client.setScreenAndShow(new BetterMenuButtonsConfigScreen(null)));
        // Brigadier treats the returned int as the command result; 1 reports success.
        return 1;
    }

    /**
     * Stateless adapter that forwards both Platform queries to the FabricLoader singleton.
     */
    private record FabricPlatform() implements Platform {
        @Override
        public Path configDir() {
            return FabricLoader.getInstance().getConfigDir();
        }

        @Override
        public boolean isModLoaded(String modId) {
            return FabricLoader.getInstance().isModLoaded(modId);
        }
    }
}
