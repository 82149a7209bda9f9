// Stand-in for the game's shared icon buttons.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class CommonButtons {
    private CommonButtons() {
    }

    /**
     * Every factory here ignores iconOnly; in the game, false adds the label beside the icon.
     */
    public static FriendsButton friends(int size, Button.OnPress onPress, boolean iconOnly) {
        return new FriendsButton(size, onPress);
    }

    public static SpriteIconButton language(int size, Button.OnPress onPress, boolean iconOnly) {
        return icon("Change language", "icon/language", size, onPress);
    }

    public static SpriteIconButton accessibility(int size, Button.OnPress onPress, boolean iconOnly) {
        return icon("Accessibility settings", "icon/accessibility", size, onPress);
    }

    private static SpriteIconButton icon(String label, String sprite, int size, Button.OnPress onPress) {
        return SpriteIconButton.builder(Component.literal(label), onPress, true).width(size)
                .sprite(Identifier.withDefaultNamespace(sprite), 15, 15).build();
    }
}
