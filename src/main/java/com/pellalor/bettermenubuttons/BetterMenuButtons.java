/*
 * Shared mod identifiers and logger, plus the client entry point, which loads the saved config;
 * MOD_ID names the logger, FORGE_MOD_ID is unused here.
 */
package com.pellalor.bettermenubuttons;

import com.pellalor.bettermenubuttons.config.BetterMenuButtonsConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BetterMenuButtons {
    public static final String MOD_ID = "better-menu-buttons";
    public static final String FORGE_MOD_ID = "better_menu_buttons";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private BetterMenuButtons() {
    }

    public static void initClient() {
        BetterMenuButtonsConfig.load();
    }
}
