// Stand-in for the game's world opening: reports the world and leaves the client in it (no game server).
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.storage.LevelSummary;

public class WorldOpenFlows {
    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void openWorld(String levelId, Runnable onCancel) {
        LevelSummary world = LevelSummary.read(minecraft.getLevelSource().worldDirectory(levelId));
        if (world == null || !world.primaryActionActive()) {
            onCancel.run();
            return;
        }
        minecraft.report("Opening world " + world.getLevelId() + " (" + world.getLevelName() + ")");
        minecraft.openWorld(levelId);
    }
}
