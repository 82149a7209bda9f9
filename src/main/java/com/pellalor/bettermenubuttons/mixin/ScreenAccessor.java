/*
 * Exposes Screen's private renderables list so the pause-menu layout also finds widgets that are
 * drawn but absent from children().
 */
package com.pellalor.bettermenubuttons.mixin;

import java.util.List;

import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Screen.class)
public interface ScreenAccessor {
    @Accessor("renderables")
    List<Renderable> better_menu_buttons$renderables();

}
