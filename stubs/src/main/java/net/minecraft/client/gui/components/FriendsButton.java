// Stand-in for the game's friends icon button.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class FriendsButton extends SpriteIconButton {
    public FriendsButton(int size, OnPress onPress) {
        super(size, size, Component.literal("Friends"), Identifier.withDefaultNamespace("icon/friends"), onPress);
    }
}
