/*
 * Menus that button placements and MenuButton.isAvailableIn are checked against.
 */
package com.pellalor.bettermenubuttons.config;

public enum MenuArea {
    MAIN_MENU,
    PAUSE_MENU,
    OPTIONS_MENU
}
