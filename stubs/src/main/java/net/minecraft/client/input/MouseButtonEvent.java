// Stand-in for the game's mouse click event.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
