// Stand-in for the game's icon button drawn from a sprite.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class SpriteIconButton extends Button {
    private final WidgetSprites sprite;

    protected SpriteIconButton(int width, int height, Component message, Identifier sprite, OnPress onPress) {
        super(0, 0, width, height, message, onPress, DEFAULT_NARRATION);
        this.sprite = new WidgetSprites(sprite);
    }

    /**
     * iconOnly is ignored here, unlike the game.
     */
    public static Builder builder(Component message, OnPress onPress, boolean iconOnly) {
        return new Builder(message, onPress);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int width = 150;
        private Identifier sprite;

        Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        /**
         * spriteWidth and spriteHeight are dropped here; the game draws the icon at that size.
         */
        public Builder sprite(Identifier sprite, int spriteWidth, int spriteHeight) {
            this.sprite = sprite;
            return this;
        }

        public SpriteIconButton build() {
            return new SpriteIconButton(width, 20, message, sprite, onPress);
        }
    }
}
