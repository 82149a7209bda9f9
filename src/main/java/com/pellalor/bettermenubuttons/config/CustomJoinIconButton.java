/*
 * Builds a 20 by 20 button that shows the icon of a configured custom join target, drawn at 16 by
 * 16 over the default button sprite. The constructor creates a FaviconTexture keyed by the target
 * id and fills it at once. For a server it uses the icon bytes of the saved server whose address
 * matches; for a world it reads the world's icon file. The button owns that texture, and close()
 * releases it, so whoever discards the button must close it.
 */
package com.pellalor.bettermenubuttons.config;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.FaviconTexture;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.storage.LevelSummary;

public class CustomJoinIconButton extends Button implements AutoCloseable {
    private static final int ICON_SIZE = 20;
    private static final int DRAWN_ICON_SIZE = 16;
    /**
     * Created per button; any target type other than SERVER is treated as a world.
     */
    private final FaviconTexture icon;

    public CustomJoinIconButton(int x, int y, BetterMenuButtonsConfig.CustomJoinButton config, OnPress onPress) {
        // The label becomes the button message for narration only, because extractContents draws
        // no text.
        super(x, y, ICON_SIZE, ICON_SIZE, Component.literal(config.label), onPress, DEFAULT_NARRATION);
        Minecraft minecraft = Minecraft.getInstance();
        this.icon = config.targetType == BetterMenuButtonsConfig.CustomJoinButton.TargetType.SERVER
            ? FaviconTexture.forServer(minecraft.getTextureManager(), config.targetId)
            : FaviconTexture.forWorld(minecraft.getTextureManager(), config.targetId);
        // Runs inside the constructor, so building the button reads the server list or world list
        // from disk each time.
        loadIcon(minecraft, config);
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float deltaTicks) {
        this.extractDefaultSprite(graphics);
        // (20 - 16) / 2 = 2 pixels of border around the icon; the blit draws the full 16 by 16
        // texture without scaling.
        int inset = (ICON_SIZE - DRAWN_ICON_SIZE) / 2;
        graphics.blit(RenderPipelines.GUI_TEXTURED, this.icon.textureLocation(), this.getX() + inset, this.getY() + inset, 0.0F, 0.0F, DRAWN_ICON_SIZE, DRAWN_ICON_SIZE, DRAWN_ICON_SIZE, DRAWN_ICON_SIZE, DRAWN_ICON_SIZE, DRAWN_ICON_SIZE);
    }

    /**
     * If no server matches, the server has no icon bytes, or no world matches or it has no icon
     * file, nothing is uploaded and the texture keeps its initial state.
     */
    private void loadIcon(Minecraft minecraft, BetterMenuButtonsConfig.CustomJoinButton config) {
        try {
            if (config.targetType == BetterMenuButtonsConfig.CustomJoinButton.TargetType.SERVER) {
                ServerData server = CustomJoinTargets.server(minecraft, config.targetId);
                if (server != null && server.getIconBytes() != null) {
                    this.icon.upload(NativeImage.read(server.getIconBytes()));
                }
                // Returns here so a server target never falls through to the world lookup.
                return;
            }

            LevelSummary world = CustomJoinTargets.world(minecraft, config.targetId);
            // The regular file check skips worlds that have no icon file, so opening the stream
            // does not fail for that case.
            if (world != null && Files.isRegularFile(world.getIcon())) {
                try (InputStream stream = Files.newInputStream(world.getIcon())) {
                    this.icon.upload(NativeImage.read(stream));
                }
            }
        } catch (IOException | IllegalArgumentException ignored) {
            // An unreadable or malformed image resets the texture instead of leaving a partial
            // upload.
            this.icon.clear();
        }
    }

    @Override
    public void close() {
        this.icon.close();
    }
}
