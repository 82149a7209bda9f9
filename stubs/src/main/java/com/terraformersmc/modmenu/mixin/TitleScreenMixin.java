// Stand-in for Mod Menu's title screen change: CLASSIC inserts a full-width Mods row under Realms
// (rows above move up 12, all below down 12); ICON adds a 20x20 Mods icon after the icon row.
package com.terraformersmc.modmenu.mixin;

import com.terraformersmc.modmenu.config.ModMenuConfig;
import com.terraformersmc.modmenu.gui.widget.ModMenuButtonWidget;
import com.terraformersmc.modmenu.gui.widget.UpdateCheckerTexturedButtonWidget;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TitleScreen.class)
public abstract class TitleScreenMixin extends Screen {
    private TitleScreenMixin() {
        super(Component.empty());
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void modmenu$addModsButton(CallbackInfo info) {
        if (!ModMenuConfig.MODIFY_TITLE_SCREEN.getValue()) {
            return;
        }
        int realmsY = this.height / 4 + 48 + 48;
        if (ModMenuConfig.MODS_BUTTON_STYLE.getValue() == ModMenuConfig.TitleMenuButtonStyle.ICON) {
            addRenderableWidget(new UpdateCheckerTexturedButtonWidget(this.width / 2 + 38, realmsY + 28, this));
            return;
        }
        for (GuiEventListener child : children()) {
            if (child instanceof AbstractWidget widget && widget.getY() > realmsY) {
                widget.setPosition(widget.getX(), widget.getY() + 12);
            } else if (child instanceof AbstractWidget widget && widget.getWidth() >= 98) {
                widget.setPosition(widget.getX(), widget.getY() - 12);
            }
        }
        addRenderableWidget(new ModMenuButtonWidget(this.width / 2 - 100, realmsY + 12, 200, 20, this));
    }
}
