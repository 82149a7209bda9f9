// Stand-in for Mod Menu's 20x20 "Mods" icon button; it opens the mods screen.
package com.terraformersmc.modmenu.gui.widget;

import com.terraformersmc.modmenu.gui.ModsScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class UpdateCheckerTexturedButtonWidget extends Button {
    public UpdateCheckerTexturedButtonWidget(int x, int y, Screen parent) {
        super(x, y, 20, 20, Component.literal("Mods"), button -> Minecraft.getInstance().setScreenAndShow(new ModsScreen(parent)), DEFAULT_NARRATION);
    }
}
