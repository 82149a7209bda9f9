/*
 * Names the buttons the mod can place, and isAvailableIn reports which of them exist in a given
 * menu. The MODS button appears only when the Mod Menu integration provides it.
 */
package com.pellalor.bettermenubuttons.config;

import com.pellalor.bettermenubuttons.compat.ModMenuIntegration;

public enum MenuButton {
    BETTER_MENU_BUTTONS,
    FRIENDS,
    LANGUAGE,
    ACCESSIBILITY,
    BUG_REPORT,
    FEEDBACK,
    PLAYER_REPORTING,
    MODS;

    public boolean isAvailableIn(MenuArea area) {
        return switch (area) {
            // && binds tighter than ||, so only the MODS case depends on ModMenuIntegration; the
            // other listed buttons are always available here.
            case MAIN_MENU -> this == BETTER_MENU_BUTTONS || this == FRIENDS || this == LANGUAGE || this == ACCESSIBILITY
                || this == MODS && ModMenuIntegration.hasIconButton(area);
            case PAUSE_MENU -> this == BETTER_MENU_BUTTONS || this == BUG_REPORT || this == FEEDBACK || this == FRIENDS
                || this == PLAYER_REPORTING || this == MODS && ModMenuIntegration.hasIconButton(area);
            // In the options menu, MODS needs Mod Menu to be loaded, while in the main and pause
            // menus it needs an icon button for that area.
            case OPTIONS_MENU -> this == BETTER_MENU_BUTTONS || this == MODS && ModMenuIntegration.isLoaded();
        };
    }
}
