// Stand-in for Fabric Loader: reads fabric.mod.json from the class path, adds the mixin configs it
// names, calls the client entrypoints, fires ClientCommandRegistrationCallback and hands the modmenu
// entrypoints to the Mod Menu stand-in when the launch asks for it.
package net.fabricmc.loader.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.terraformersmc.modmenu.ModMenu;
import com.terraformersmc.modmenu.api.ModMenuApi;
import com.terraformersmc.modmenu.config.ModMenuConfig;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixins;

public final class FabricLoader {
    private static FabricLoader instance;
    private final Path configDir;
    private final Map<String, String> modNames = new LinkedHashMap<>();

    private FabricLoader(Path configDir) {
        this.configDir = configDir;
    }

    /**
     * Returns null until launch has run, unlike Fabric Loader, whose getInstance gives the running
     * loader whenever a mod can call it.
     */
    public static FabricLoader getInstance() {
        return instance;
    }

    public Path getConfigDir() {
        return configDir;
    }

    public boolean isModLoaded(String modId) {
        return modNames.containsKey(modId);
    }

    /** Returns the client command runner for the game's chat. */
    public static Consumer<String> launch(Path gameDir, boolean withModMenu) throws Exception {
        instance = new FabricLoader(gameDir.resolve("config"));
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                mods.add(mod);
                instance.modNames.put(mod.get("id").getAsString(), mod.has("name") ? mod.get("name").getAsString() : mod.get("id").getAsString());
                // Each mixins entry must be a string here; Fabric Loader also accepts an object
                // with a config and an environment, on which getAsString would throw.
                for (JsonElement config : mod.has("mixins") ? mod.getAsJsonArray("mixins") : new JsonArray()) {
                    Mixins.addConfiguration(config.getAsString());
                }
            }
        }
        if (withModMenu) {
            instance.modNames.put(ModMenu.MOD_ID, "Mod Menu");
            Mixins.addConfiguration("modmenu.mixins.json");
            ModMenuConfig.load(instance.configDir);
        }
        for (JsonObject mod : mods) {
            for (Object entrypoint : entrypoints(mod, "client")) {
                ((ClientModInitializer) entrypoint).onInitializeClient();
            }
        }
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        for (ClientCommandRegistrationCallback callback : ClientCommandRegistrationCallback.EVENT.listeners()) {
            // Passes null as the registry access, where Fabric API hands listeners a command build
            // context.
            callback.register(dispatcher, null);
        }
        if (withModMenu) {
            for (JsonObject mod : mods) {
                List<Object> apis = entrypoints(mod, ModMenu.MOD_ID);
                ModMenu.addMod(mod.get("id").getAsString(), instance.modNames.get(mod.get("id").getAsString()), apis.isEmpty() ? null : (ModMenuApi) apis.getFirst());
            }
            ModMenu.addMod(ModMenu.MOD_ID, "Mod Menu", null);
        }
        return command -> dispatcher.execute(command, Minecraft::getInstance);
    }

    private static List<Object> entrypoints(JsonObject mod, String name) throws ReflectiveOperationException {
        List<Object> entrypoints = new ArrayList<>();
        JsonObject all = mod.has("entrypoints") ? mod.getAsJsonObject("entrypoints") : new JsonObject();
        for (JsonElement className : all.has(name) ? all.getAsJsonArray(name) : new JsonArray()) {
            // Only plain class names with a public no-argument constructor work here; Fabric
            // Loader also accepts Class::member references.
            entrypoints.add(Class.forName(className.getAsString()).getConstructor().newInstance());
        }
        return entrypoints;
    }
}
