/*
 * Looks up saved multiplayer servers and singleplayer worlds for custom join buttons. Each call
 * reads fresh data, with nothing cached between calls. server and world scan the full list and
 * compare the address or level id exactly.
 */
package com.pellalor.bettermenubuttons.config;

import com.pellalor.bettermenubuttons.BetterMenuButtons;

import java.util.List;
import java.util.concurrent.CompletionException;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.world.level.storage.LevelStorageException;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.LevelSummary;

public final class CustomJoinTargets {
    private CustomJoinTargets() {
    }

    public static List<ServerData> servers(Minecraft minecraft) {
        ServerList serverList = new ServerList(minecraft);
        serverList.load();
        // Loads the saved server list on each call and returns an unmodifiable snapshot of its
        // entries.
        return IntStream.range(0, serverList.size()).mapToObj(serverList::get).toList();
    }

    public static ServerData server(Minecraft minecraft, String address) {
        for (ServerData server : servers(minecraft)) {
            // Exact string match on the address; if two saved servers share it, the first in list
            // order wins, and null means none matched.
            if (server.ip.equals(address)) {
                return server;
            }
        }
        return null;
    }

    public static List<LevelSummary> worlds(Minecraft minecraft) {
        LevelStorageSource levelSource = minecraft.getLevelSource();
        try {
            // join blocks the calling thread until every world summary has loaded.
            return levelSource.loadLevelSummaries(levelSource.findLevelCandidates()).join();
        } catch (CompletionException | LevelStorageException exception) {
            BetterMenuButtons.LOGGER.warn("Could not load singleplayer worlds for custom join buttons", exception);
            // A failure is logged and an empty list returned, so world() then returns null instead
            // of throwing.
            return List.of();
        }
    }

    public static LevelSummary world(Minecraft minecraft, String levelId) {
        for (LevelSummary summary : worlds(minecraft)) {
            if (summary.getLevelId().equals(levelId)) {
                return summary;
            }
        }
        return null;
    }
}
