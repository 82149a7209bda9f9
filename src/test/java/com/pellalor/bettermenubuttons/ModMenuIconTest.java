/*
 * Runs the mod with Mod Menu set to its icon styles, through a modmenu.json written before launch.
 * Each test resets the config and returns to the title screen. The tests move the Mods icon in the
 * main and pause menus, place a Mods button on the options screen, and check that opening the
 * editor from the Mods screen returns there on Done.
 */
package com.pellalor.bettermenubuttons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pellalor.bettermenubuttons.config.BetterMenuButtonsConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod with the Mod Menu stand-in set to its icon styles. */
class ModMenuIconTest {
    @TempDir
    static Path gameDir;
    static TestClient client;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        // Both style keys are set to ICON before launch, so the client starts with the icon
        // layout.
        Files.writeString(gameDir.resolve("config/modmenu.json"), "{\"mods_button_style\": \"ICON\", \"game_menu_button_style\": \"ICON\"}");
        client = TestClient.launch(gameDir, "fabric", true);
    }

    @BeforeEach
    void titleWithDefaults() {
        BetterMenuButtonsConfig.reset();
        client.minecraft.disconnect();
        client.send("screen");
    }

    @Test
    void modsIconIsMovedInTheMainAndPauseMenus() {
        // The default icon sits at 239, 184.
        assertEquals(new TestClient.Widget(9, "UpdateCheckerTexturedButtonWidget", 239, 184, true, true, ""), client.widget("Mods"));
        client.send("chat /bmb");
        assertEquals(239, client.widget("Mods").x());
        client.click("+");
        client.pick("Mods");
        client.click("Pause menu");
        // The second "+" widget (index 1) is used on the pause tab.
        client.click("+", 1);
        client.pick("Mods");
        client.click("Done");
        // Mods reaches 87, 108 on the title screen and 319, 68 on the pause screen, the same spots
        // Friends and Report bugs reach in the Fabric tests.
        assertEquals(87, client.widget("Mods").x());
        assertEquals(108, client.widget("Mods").y());
        client.send("open pause");
        assertEquals(319, client.widget("Mods").x());
        assertEquals(68, client.widget("Mods").y());
    }

    @Test
    void optionsModsButtonOpensTheModsScreen() {
        client.send("chat /bmb");
        client.click("Options menu");
        // A raw click on the options tab. The resulting Mods button at x 401, y 6 shows this point
        // selects the top-right placement.
        client.send("click 408 19");
        client.pick("Mods");
        client.click("Done");
        client.click("Options");
        assertEquals(new TestClient.Widget(14, "ModMenuIconButton", 401, 6, true, true, "Mods"), client.widget("Mods"));
        client.click("Mods");
        assertEquals("screen: ModsScreen \"Mods\"", client.screen());
    }

    @Test
    void modsScreenOpensTheEditorAndDoneReturnsThere() {
        client.click("Mods");
        assertTrue(client.has("Mod Menu"));
        client.click("Better Menu Buttons");
        assertEquals("screen: BetterMenuButtonsConfigScreen \"Move buttons\"", client.screen());
        // Done returns to the screen that opened the editor, here the Mods screen.
        client.click("Done");
        assertEquals("screen: ModsScreen \"Mods\"", client.screen());
    }
}
