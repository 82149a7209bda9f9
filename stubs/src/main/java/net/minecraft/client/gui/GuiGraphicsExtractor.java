// Stand-in for the game's GUI render-state collector. No renderer is rebuilt: every call is a no-op.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
    public void fill(int left, int top, int right, int bottom, int color) {
    }

    public void outline(int x, int y, int width, int height, int color) {
    }

    public void blit(Object pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    }

    public void blit(Object pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight, int color) {
    }

    public void blitSprite(Object pipeline, Identifier sprite, int x, int y, int width, int height) {
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
    }

    public void text(Font font, String text, int x, int y, int color) {
    }
}
