// Stand-in for the game's font: a fixed 6 px advance per character.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    public String plainSubstrByWidth(String text, int width) {
        // Each character is a fixed 6 px wide here, while the game's font measures each glyph.
        return text.substring(0, Math.min(text.length(), Math.max(0, width / 6)));
    }
}
