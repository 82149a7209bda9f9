// Stand-in for the game's saved server list, read from <gameDir>/servers.txt: one server a line,
// "name<TAB>address" with an optional third field naming an icon PNG relative to the game dir.
package net.minecraft.client.multiplayer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public class ServerList {
    private final Minecraft minecraft;
    private final List<ServerData> servers = new ArrayList<>();

    public ServerList(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void load() {
        servers.clear();
        Path file = minecraft.gameDirectory.resolve("servers.txt");
        try {
            for (String line : Files.exists(file) ? Files.readAllLines(file) : List.<String>of()) {
                String[] fields = line.split("\t");
                if (fields.length >= 2 && !line.startsWith("#")) {
                    Path icon = fields.length > 2 ? minecraft.gameDirectory.resolve(fields[2]) : null;
                    servers.add(new ServerData(fields[0], fields[1], icon != null && Files.isRegularFile(icon) ? Files.readAllBytes(icon) : null));
                }
            }
        } catch (IOException e) {
            minecraft.report("Could not read the server list: " + e);
        }
    }

    public int size() {
        return servers.size();
    }

    public ServerData get(int index) {
        return servers.get(index);
    }
}
