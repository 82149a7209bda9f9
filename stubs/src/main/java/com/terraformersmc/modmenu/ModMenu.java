// Stand-in for Mod Menu: the loaded mods, each with its modmenu entrypoint (or none), as the Fabric
// Loader stand-in hands them over.
package com.terraformersmc.modmenu;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.util.ArrayList;
import java.util.List;

public final class ModMenu {
    public static final String MOD_ID = "modmenu";
    private static final List<Entry> MODS = new ArrayList<>();

    private ModMenu() {
    }

    public static void addMod(String id, String name, ModMenuApi api) {
        MODS.add(new Entry(id, name, api));
    }

    public static List<Entry> mods() {
        return List.copyOf(MODS);
    }

    public record Entry(String id, String name, ModMenuApi api) {
    }
}
