// Stand-in for the game's launcher: starts the stand-in client with the mod under the Fabric or
// Forge stand-in, then reads console commands from standard input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.ModList;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        List<String> options = List.of(args);
        Path gameDir = Path.of(option(options, "--gameDir", "run"));
        // The window defaults to 427 by 240 here, while the game's launcher defaults to 854 by
        // 480.
        Minecraft minecraft = launch(gameDir, option(options, "--loader", "fabric"), options.contains("--modmenu"),
                Integer.parseInt(option(options, "--width", "427")), Integer.parseInt(option(options, "--height", "240")));
        minecraft.run(new BufferedReader(new InputStreamReader(System.in)), System.out);
    }

    /** The loader runs before any game screen loads, so its mixin configs apply to them. */
    public static Minecraft launch(Path gameDir, String loader, boolean modMenu, int width, int height) throws Exception {
        Path absoluteGameDir = gameDir.toAbsolutePath();
        Files.createDirectories(absoluteGameDir);
        Consumer<String> commands = loader.equals("forge") ? ModList.launch(absoluteGameDir) : FabricLoader.launch(absoluteGameDir, modMenu);
        Minecraft minecraft = new Minecraft(absoluteGameDir, width, height, commands);
        minecraft.setScreenAndShow(null);
        return minecraft;
    }

    private static String option(List<String> options, String name, String fallback) {
        int index = options.indexOf(name);
        return index >= 0 && index + 1 < options.size() ? options.get(index + 1) : fallback;
    }
}
