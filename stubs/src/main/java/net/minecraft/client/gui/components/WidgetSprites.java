// Stand-in for the game's sprite set of a button.
package net.minecraft.client.gui.components;

import net.minecraft.resources.Identifier;

public record WidgetSprites(Identifier enabled) {
}
