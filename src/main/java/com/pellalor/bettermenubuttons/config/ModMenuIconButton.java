/*
 * Draws a 20-pixel square button that opens the mod list and picks its icon when it is drawn.
 * Under NeoForge it draws a 15-pixel sprite. Otherwise it draws one row of a 32×64 sheet, chosen
 * by the button's state, from the first source that exists: Mod Menu's texture, a bundled copy, or
 * an image loaded once from the classpath. If none exists, it draws the icon from filled
 * rectangles. The texture lookup runs on the first draw, and its result is kept in static flags
 * that all instances share.
 */
package com.pellalor.bettermenubuttons.config;

import com.pellalor.bettermenubuttons.compat.ModMenuIntegration;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.ARGB;

public class ModMenuIconButton extends Button {

    /**
     * This is both the button size and the size of each icon cell cut from the sheet.
     */
    private static final int ICON_SIZE = 20;
    private static final int NEOFORGE_ICON_SIZE = 15;
    private static final Identifier MODS_BUTTON_TEXTURE =
            Identifier.fromNamespaceAndPath("modmenu", "textures/gui/mods_button.png");
    private static final Identifier FALLBACK_MODS_BUTTON_TEXTURE =
            Identifier.fromNamespaceAndPath("better-menu-buttons", "textures/gui/modmenu_mods_button.png");
    /**
     * Classpath location of the same image, read directly only when the resource manager has
     * neither texture.
     */
    private static final String MODS_BUTTON_TEXTURE_RESOURCE = "/assets/modmenu/textures/gui/mods_button.png";
    /**
     * Set on the first lookup so the resource checks and image loading run at most once; nothing
     * in this class resets it.
     */
    private static boolean attemptedTextureRegistration;
    /**
     * True when MODS_BUTTON_TEXTURE can be drawn, either because it was found in resources or
     * because it was registered from the classpath image.
     */
    private static boolean modMenuTextureAvailable;
    private static boolean fallbackTextureAvailable;

    public ModMenuIconButton(int x, int y, OnPress onPress) {
        super(x, y, ICON_SIZE, ICON_SIZE, Component.literal("Mods"), onPress, DEFAULT_NARRATION);
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float deltaTicks) {
        extractDefaultSprite(graphics);
        // This branch returns before any texture lookup, so the flags below are not consulted
        // while NeoForge is loaded.
        if (ModMenuIntegration.isNeoForgeLoaded()) {
            // Places the 15-pixel sprite 3 pixels from the left and 2 from the top of the 20-pixel
            // button.
            int inset = 2;
            graphics.blitSprite(
                    RenderPipelines.GUI_TEXTURED,
                    ModMenuIntegration.NEOFORGE_MODS_SPRITE,
                    getX() + inset + 1,
                    getY() + inset,
                    NEOFORGE_ICON_SIZE,
                    NEOFORGE_ICON_SIZE
            );
            return;
        }

        // Sheet row by state: y 0 when normal, 20 when hovered or focused, 40 when inactive, and
        // inactive takes priority over hover.
        int textureRow = 0;
        if (!active) {
            textureRow = 40;
        } else if (isHoveredOrFocused()) {
            textureRow = 20;
        }

        // Must run before the flags are read, because they stay false until the first lookup.
        ensureModMenuTextureRegistered();
        if (modMenuTextureAvailable) {
            graphics.blit(
                    RenderPipelines.GUI_TEXTURED,
                    MODS_BUTTON_TEXTURE,
                    getX(),
                    getY(),
                    0,
                    textureRow,
                    ICON_SIZE,
                    ICON_SIZE,
                    32,
                    64,
                    ARGB.color(getAlpha(), 0xFFFFFF)
            );
        } else if (fallbackTextureAvailable) {
            graphics.blit(
                    RenderPipelines.GUI_TEXTURED,
                    FALLBACK_MODS_BUTTON_TEXTURE,
                    getX(),
                    getY(),
                    0,
                    textureRow,
                    ICON_SIZE,
                    ICON_SIZE,
                    32,
                    64,
                    ARGB.color(getAlpha(), 0xFFFFFF)
            );
        } else {
            extractFallbackIcon(graphics);
        }
    }

    /**
     * Checks sources in order: Mod Menu's texture, then the bundled fallback, then the classpath
     * image. The classpath image is registered under MODS_BUTTON_TEXTURE so the first draw branch
     * can use it. A missing stream or a read failure leaves both flags false, so the hand-drawn
     * icon is used.
     */
    private static void ensureModMenuTextureRegistered() {
        if (attemptedTextureRegistration) {
            return;
        }
        attemptedTextureRegistration = true;

        Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(MODS_BUTTON_TEXTURE);
        if (resource.isPresent()) {
            modMenuTextureAvailable = true;
            return;
        }

        Optional<Resource> fallbackResource = Minecraft.getInstance().getResourceManager().getResource(FALLBACK_MODS_BUTTON_TEXTURE);
        if (fallbackResource.isPresent()) {
            fallbackTextureAvailable = true;
            return;
        }

        try (InputStream stream = ModMenuIconButton.class.getResourceAsStream(MODS_BUTTON_TEXTURE_RESOURCE)) {
            if (stream == null) {
                return;
            }
            NativeImage image = NativeImage.read(stream);
            Minecraft.getInstance().getTextureManager().register(
                    MODS_BUTTON_TEXTURE,
                    new DynamicTexture(MODS_BUTTON_TEXTURE::toString, image)
            );
            modMenuTextureAvailable = true;
        } catch (IOException ignored) {
        }
    }

    /**
     * Coordinates are relative to the button: a dark 10×10 square at (5,5), light bars sticking
     * out two per side, and two small accent squares inside.
     */
    private void extractFallbackIcon(GuiGraphicsExtractor graphics) {
        int x = getX();
        int y = getY();
        // Scales the widget's 0–1 alpha to the 0–255 byte that ARGB.color expects, so 0.5 becomes
        // 128.
        int alpha = Math.round(getAlpha() * 255);
        int dark = ARGB.color(alpha, 0x2F3136);
        int light = ARGB.color(alpha, 0x8BD3FF);
        int accent = ARGB.color(alpha, 0xF4F4F4);

        graphics.fill(x + 5, y + 5, x + 15, y + 15, dark);
        graphics.fill(x + 7, y + 3, x + 9, y + 7, light);
        graphics.fill(x + 11, y + 3, x + 13, y + 7, light);
        graphics.fill(x + 7, y + 13, x + 9, y + 17, light);
        graphics.fill(x + 11, y + 13, x + 13, y + 17, light);
        graphics.fill(x + 3, y + 7, x + 7, y + 9, light);
        graphics.fill(x + 13, y + 7, x + 17, y + 9, light);
        graphics.fill(x + 3, y + 11, x + 7, y + 13, light);
        graphics.fill(x + 13, y + 11, x + 17, y + 13, light);
        graphics.fill(x + 8, y + 8, x + 10, y + 10, accent);
        graphics.fill(x + 11, y + 10, x + 13, y + 12, accent);
    }
}
