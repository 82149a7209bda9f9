/*
 * Adds icon buttons to the options screen once vanilla initialization has finished. A config
 * button is always added, and a Mods button is added only when the mod-menu integration reports it
 * is loaded. Both are created at 0,0 and collected in an EnumMap keyed by MenuButton. The map then
 * goes to SocialButtonLayout.apply together with menu bounds, which decides where the buttons go.
 * The bounds are measured before the new buttons are added, so only the widgets already on the
 * screen shape them.
 */
package com.pellalor.bettermenubuttons.mixin;

import com.pellalor.bettermenubuttons.compat.ModMenuIntegration;
import com.pellalor.bettermenubuttons.config.BetterMenuButtonsConfigScreen;
import com.pellalor.bettermenubuttons.config.BetterMenuButtonsIconButton;
import com.pellalor.bettermenubuttons.config.MenuArea;
import com.pellalor.bettermenubuttons.config.MenuButton;
import com.pellalor.bettermenubuttons.config.ModMenuIconButton;
import com.pellalor.bettermenubuttons.layout.SocialButtonLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(OptionsScreen.class)
public abstract class OptionsScreenMixin extends Screen {
    /**
     * Used when fewer than three wide rows are found, centred on the screen; for a width of 854
     * this gives left 427-154=273 and right 581.
     */
    private static final int FALLBACK_OPTIONS_MENU_WIDTH = 308;
    private static final int BUTTON_HEIGHT = 20;

    /**
     * Exists only so the class can extend Screen and compile; Mixin merges the methods into
     * OptionsScreen and never runs this constructor.
     */
    private OptionsScreenMixin() {
        super(Component.empty());
    }

    /**
     * Runs after each vanilla init, so children() already holds the vanilla widgets that the
     * bounds step scans.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void better_menu_buttons$addConfigButton(CallbackInfo callbackInfo) {
        MenuBounds menuBounds = better_menu_buttons$menuBounds();
        EnumMap<MenuButton, AbstractWidget> moveableButtons = new EnumMap<>(MenuButton.class);
        BetterMenuButtonsIconButton configButton = addRenderableWidget(new BetterMenuButtonsIconButton(
                0,
                0,
                button -> {
                    // The guard avoids a NullPointerException if the screen has no client attached
                    // yet.
                    if (this.minecraft != null) {
                        this.minecraft.setScreenAndShow(new BetterMenuButtonsConfigScreen(this, MenuArea.MAIN_MENU));
                    }
                }
        ));
        configButton.setTooltip(Tooltip.create(BetterMenuButtonsIconButton.label()));
        moveableButtons.put(MenuButton.BETTER_MENU_BUTTONS, configButton);
        if (ModMenuIntegration.isLoaded()) {
            ModMenuIconButton modsButton = addRenderableWidget(new ModMenuIconButton(0, 0, button -> {
                if (this.minecraft != null) {
                    this.minecraft.setScreenAndShow(ModMenuIntegration.createModsScreen(this));
                }
            }));
            modsButton.setTooltip(Tooltip.create(Component.literal("Mods")));
            moveableButtons.put(MenuButton.MODS, modsButton);
        }
        // Positions come entirely from the layout; the buttons above are created at 0,0 and stay
        // there unless the layout moves them.
        SocialButtonLayout.apply(
                this.width,
                this.height,
                menuBounds.left(),
                menuBounds.right(),
                menuBounds.top(),
                menuBounds.bottom(),
                MenuArea.OPTIONS_MENU,
                moveableButtons
        );
    }

    /**
     * Only widgets at least 98 wide count as menu rows, which keeps small icon buttons out of the
     * measurement. Each distinct Y is kept once and the list is sorted ascending.
     */
    private MenuBounds better_menu_buttons$menuBounds() {
        List<Integer> rowYs = new ArrayList<>();
        for (GuiEventListener child : this.children()) {
            if (child instanceof AbstractWidget widget && widget.getWidth() >= 98) {
                int rowY = widget.getY();
                if (!rowYs.contains(rowY)) {
                    rowYs.add(rowY);
                }
            }
        }
        rowYs.sort(Integer::compareTo);

        int menuLeft = this.width / 2 - FALLBACK_OPTIONS_MENU_WIDTH / 2;
        int menuRight = menuLeft + FALLBACK_OPTIONS_MENU_WIDTH;
        // The fallback puts the top a quarter of the way down and the bottom one button height
        // lower.
        int menuTop = this.height / 4;
        int menuBottom = menuTop + BUTTON_HEIGHT;

        // Skip the first and last rows; the rows in between define the menu bounds
        if (rowYs.size() >= 3) {
            // For rows [30, 60, 84, 108, 150] the first and last rows are dropped, so top becomes
            // 60 and bottom becomes 108+20=128.
            int firstPositionableRow = rowYs.get(1);
            int lastPositionableRow = rowYs.get(rowYs.size() - 2);
            menuTop = firstPositionableRow;
            menuBottom = lastPositionableRow + BUTTON_HEIGHT;
            // Horizontal bounds start from the fallback and only widen, so they are never narrower
            // than 308 centred. Wide widgets in the skipped first row also count, because the test
            // is only Y <= last positionable row.
            for (GuiEventListener child : this.children()) {
                if (child instanceof AbstractWidget widget
                        && widget.getWidth() >= 98
                        && widget.getY() <= lastPositionableRow) {
                    menuLeft = Math.min(menuLeft, widget.getX());
                    menuRight = Math.max(menuRight, widget.getRight());
                }
            }
        }

        return new MenuBounds(menuLeft, menuRight, menuTop, menuBottom);
    }

    /**
     * Holds the pixel edges handed to SocialButtonLayout.apply; bottom already includes the row's
     * button height.
     */
    private record MenuBounds(int left, int right, int top, int bottom) {
    }
}
