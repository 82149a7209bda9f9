// Stand-in for the game's settings; the mod only hands them on to the options screen.
package net.minecraft.client;

public class Options {
}
