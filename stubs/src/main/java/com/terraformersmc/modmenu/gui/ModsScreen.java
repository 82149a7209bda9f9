// Stand-in for Mod Menu's mods screen: one row a loaded mod; a row opens the mod's config screen
// through its modmenu entrypoint; Done and Escape return to the parent.
package com.terraformersmc.modmenu.gui;

import com.terraformersmc.modmenu.ModMenu;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ModsScreen extends Screen {
    private final Screen parent;

    public ModsScreen(Screen parent) {
        super(Component.literal("Mods"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int y = 32;
        for (ModMenu.Entry mod : ModMenu.mods()) {
            Button row = addRenderableWidget(Button.builder(Component.literal(mod.name()), button -> {
                Screen config = mod.api().getModConfigScreenFactory().create(this);
                if (config != null) {
                    minecraft.setScreenAndShow(config);
                }
            }).bounds(this.width / 2 - 100, y, 200, 20).build());
            row.active = mod.api() != null;
            y += 24;
        }
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose()).bounds(this.width / 2 - 100, this.height - 27, 200, 20).build());
    }

    @Override
    public void onClose() {
        minecraft.setScreenAndShow(parent);
    }
}
