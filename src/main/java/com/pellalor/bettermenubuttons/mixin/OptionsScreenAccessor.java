/*
 * Exposes OptionsScreen's private inWorld field through a getter that Mixin generates at runtime.
 */
package com.pellalor.bettermenubuttons.mixin;

import net.minecraft.client.gui.screens.options.OptionsScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(OptionsScreen.class)
public interface OptionsScreenAccessor {
    @Accessor("inWorld")
    boolean better_menu_buttons$inWorld();
}
