/*
 * Draws a 20 by 20 button with the standard button sprite and a 14 by 14 icon centred on top of
 * it. The icon image is read from the classpath the first time any instance draws and is
 * registered with the texture manager under BUTTON_TEXTURE, which the blit then refers to. The
 * static flag limits this to a single attempt shared by every instance, made before the first icon
 * is drawn.
 */
package com.pellalor.bettermenubuttons.config;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class BetterMenuButtonsIconButton extends Button {
    private static final int ICON_SIZE = 20;
    private static final int DRAWN_ICON_SIZE = 14;
    private static final Component LABEL = Component.literal("Move Buttons");
    private static final Identifier BUTTON_TEXTURE = Identifier.fromNamespaceAndPath("better_menu_buttons", "textures/gui/better_menu_buttons.png");
    private static final String BUTTON_TEXTURE_RESOURCE = "/assets/better-menu-buttons/textures/gui/better_menu_buttons.png";
    /**
     * Set to true before the read starts, so a missing resource or a failed read is not retried on
     * every frame; after a failure the blit simply refers to an unregistered identifier.
     */
    private static boolean attemptedTextureRegistration;

    public BetterMenuButtonsIconButton(int x, int y, OnPress onPress) {
        super(x, y, ICON_SIZE, ICON_SIZE, LABEL, onPress, DEFAULT_NARRATION);
    }

    public static Component label() {
        return LABEL;
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float deltaTicks) {
        this.extractDefaultSprite(graphics);
        ensureTextureRegistered();
        // (20 - 14) / 2 = 3, so the icon sits 3 pixels in from each edge of the button.
        int inset = (ICON_SIZE - DRAWN_ICON_SIZE) / 2;
        // The last six arguments describe a 20 by 20 source region of a 20 by 20 texture, drawn at
        // 14 by 14 on screen, so the whole image is scaled down rather than cropped.
        graphics.blit(RenderPipelines.GUI_TEXTURED, BUTTON_TEXTURE, this.getX() + inset, this.getY() + inset, 0.0F, 0.0F, DRAWN_ICON_SIZE, DRAWN_ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
    }

    private static void ensureTextureRegistered() {
        if (attemptedTextureRegistration) {
            return;
        }
        attemptedTextureRegistration = true;
        try (InputStream stream = BetterMenuButtonsIconButton.class.getResourceAsStream(BUTTON_TEXTURE_RESOURCE)) {
            if (stream == null) {
                // A null stream means the resource is absent; the flag is already set, so it is
                // not looked up again.
                return;
            }
            NativeImage image = NativeImage.read(stream);
            // Registering under BUTTON_TEXTURE is what lets the blit in extractContents find this
            // image.
            Minecraft.getInstance().getTextureManager().register(BUTTON_TEXTURE, new DynamicTexture(BUTTON_TEXTURE::toString, image));
        } catch (IOException ignored) {
        }
    }
}
