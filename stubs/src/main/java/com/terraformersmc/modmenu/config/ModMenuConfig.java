// Stand-in for Mod Menu's settings, read from <gameDir>/config/modmenu.json: modify_title_screen,
// mods_button_style (CLASSIC or ICON), modify_game_menu, game_menu_button_style (INSERT or ICON).
package com.terraformersmc.modmenu.config;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ModMenuConfig {
    public static final Option<Boolean> MODIFY_TITLE_SCREEN = new Option<>(true);
    public static final Option<TitleMenuButtonStyle> MODS_BUTTON_STYLE = new Option<>(TitleMenuButtonStyle.CLASSIC);
    public static final Option<Boolean> MODIFY_GAME_MENU = new Option<>(true);
    public static final Option<GameMenuButtonStyle> GAME_MENU_BUTTON_STYLE = new Option<>(GameMenuButtonStyle.INSERT);

    private ModMenuConfig() {
    }

    public static void load(Path configDir) throws IOException {
        Path file = configDir.resolve("modmenu.json");
        if (Files.notExists(file)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            if (json.has("modify_title_screen")) {
                MODIFY_TITLE_SCREEN.value = json.get("modify_title_screen").getAsBoolean();
            }
            if (json.has("mods_button_style")) {
                MODS_BUTTON_STYLE.value = TitleMenuButtonStyle.valueOf(json.get("mods_button_style").getAsString());
            }
            if (json.has("modify_game_menu")) {
                MODIFY_GAME_MENU.value = json.get("modify_game_menu").getAsBoolean();
            }
            if (json.has("game_menu_button_style")) {
                GAME_MENU_BUTTON_STYLE.value = GameMenuButtonStyle.valueOf(json.get("game_menu_button_style").getAsString());
            }
        }
    }

    /**
     * Mod Menu itself offers further title-screen styles, such as shrinking or replacing the
     * Realms button; this stub keeps only CLASSIC and ICON.
     */
    public enum TitleMenuButtonStyle {
        CLASSIC,
        ICON
    }

    public enum GameMenuButtonStyle {
        INSERT,
        ICON
    }

    public static final class Option<T> {
        private T value;

        Option(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }
    }
}
