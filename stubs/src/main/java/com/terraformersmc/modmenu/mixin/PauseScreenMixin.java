// Stand-in for Mod Menu's pause menu change: INSERT puts a full-width Mods row where Options was and
// moves it and all below down 24; ICON adds a 20x20 Mods icon after the icon row.
package com.terraformersmc.modmenu.mixin;

import com.terraformersmc.modmenu.config.ModMenuConfig;
import com.terraformersmc.modmenu.gui.widget.ModMenuButtonWidget;
import com.terraformersmc.modmenu.gui.widget.UpdateCheckerTexturedButtonWidget;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PauseScreen.class)
public abstract class PauseScreenMixin extends Screen {
    private PauseScreenMixin() {
        super(Component.empty());
    }

    @Inject(method = "createPauseMenu", at = @At("TAIL"))
    private void modmenu$addModsButton(CallbackInfo info) {
        if (!ModMenuConfig.MODIFY_GAME_MENU.getValue()) {
            return;
        }
        int optionsY = this.height / 4 + 8 + 80;
        if (ModMenuConfig.GAME_MENU_BUTTON_STYLE.getValue() == ModMenuConfig.GameMenuButtonStyle.ICON) {
            addRenderableWidget(new UpdateCheckerTexturedButtonWidget(this.width / 2 + 50, optionsY - 28, this));
            return;
        }
        for (GuiEventListener child : children()) {
            if (child instanceof AbstractWidget widget && widget.getY() >= optionsY) {
                widget.setPosition(widget.getX(), widget.getY() + 24);
            }
        }
        addRenderableWidget(new ModMenuButtonWidget(this.width / 2 - 102, optionsY, 204, 20, this));
    }
}
