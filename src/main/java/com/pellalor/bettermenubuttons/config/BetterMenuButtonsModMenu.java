/*
 * Gives Mod Menu a config screen factory that builds BetterMenuButtonsConfigScreen from the parent
 * screen it is handed.
 */
package com.pellalor.bettermenubuttons.config;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public class BetterMenuButtonsModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return BetterMenuButtonsConfigScreen::new;
    }
}
