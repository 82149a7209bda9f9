// Stand-in for Mod Menu's full-width "Mods" row button; it opens the mods screen.
package com.terraformersmc.modmenu.gui.widget;

import com.terraformersmc.modmenu.gui.ModsScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.client.gui.components.Button;

public class ModMenuButtonWidget extends Button {
    public ModMenuButtonWidget(int x, int y, int width, int height, Screen parent) {
        super(x, y, width, height, Component.literal("Mods"), button -> Minecraft.getInstance().setScreenAndShow(new ModsScreen(parent)), DEFAULT_NARRATION);
    }
}
