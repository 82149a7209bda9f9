/*
 * Forge entry point: the constructor installs a Forge-backed platform before the shared client
 * setup, then registers two client commands that both open the config screen.
 */
package com.pellalor.bettermenubuttons;

import com.pellalor.bettermenubuttons.config.BetterMenuButtonsConfigScreen;
import com.pellalor.bettermenubuttons.platform.Platform;
import com.pellalor.bettermenubuttons.platform.PlatformHooks;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod(BetterMenuButtons.FORGE_MOD_ID)
public class BetterMenuButtonsForge {
    public BetterMenuButtonsForge() {
        BetterMenuButtons.LOGGER.info("Initializing Better Menu Buttons for Forge");
        // Installed before initClient, so any PlatformHooks lookup during client setup already
        // sees the Forge platform.
        PlatformHooks.init(new ForgePlatform());
        BetterMenuButtons.initClient();

        RegisterClientCommandsEvent.BUS.addListener(this::registerClientCommands);
    }

    private void registerClientCommands(RegisterClientCommandsEvent event) {
        // This and the "bmb" literal run the same action, so the two commands are aliases.
        event.getDispatcher().register(Commands.literal("bettermenubuttons")
                .executes(context -> openConfigScreen(Minecraft.getInstance())));

        event.getDispatcher().register(Commands.literal("bmb")
                .executes(context -> openConfigScreen(Minecraft.getInstance())));
    }

    private static int openConfigScreen(Minecraft client) {
        // The screen change is queued on the client rather than done inside the command callback,
        // with a null parent screen; returning 1 tells Brigadier the command succeeded.
        client.schedule(() -> client.setScreenAndShow(new BetterMenuButtonsConfigScreen(null)));
        return 1;
    }

    /**
     * A record with no components, used as a stateless adapter over Forge's config path and mod
     * list.
     */
    private record ForgePlatform() implements Platform {
        @Override
        public Path configDir() {
            return FMLPaths.CONFIGDIR.get();
        }

        @Override
        public boolean isModLoaded(String modId) {
            return ModList.isLoaded(modId);
        }
    }
}
