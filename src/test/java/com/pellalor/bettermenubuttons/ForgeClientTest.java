/*
 * Launches the mod under Forge with a pre-written config, capturing stderr during launch to check
 * the startup log. The test then checks what the platform hooks report and that the saved
 * positions of the editor's own button apply on the title and pause screens, while the options
 * screen keeps the default. It also checks that both chat commands open the editor.
 */
package com.pellalor.bettermenubuttons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pellalor.bettermenubuttons.platform.PlatformHooks;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod under the Forge stand-in. */
class ForgeClientTest {
    @TempDir
    static Path gameDir;

    @Test
    void forgeStartInstallsHooksLoadsSavedPositionsAndRegistersBothCommands() throws Exception {
        Path configFile = gameDir.resolve("config/better-menu-buttons.json");
        // The config folder must exist before the file is written, and the file must be in place
        // before launch for its positions to appear.
        Files.createDirectories(configFile.getParent());
        Files.writeString(configFile, "{\"buttonPositionsById\": {\"MAIN_MENU\": {\"vanilla:BETTER_MENU_BUTTONS\": \"TOP_RIGHT\"},"
                + " \"PAUSE_MENU\": {\"vanilla:BETTER_MENU_BUTTONS\": \"BOTTOM_LEFT\"}}}");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(log, true));
        TestClient client;
        try {
            client = TestClient.launch(gameDir, "forge", false);
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("INFO better-menu-buttons - Initializing Better Menu Buttons for Forge"), log.toString());
        // The hooks report the config folder as the absolute form of gameDir/config.
        assertEquals(gameDir.toAbsolutePath().resolve("config"), PlatformHooks.configDir());
        assertTrue(PlatformHooks.isModLoaded("better_menu_buttons"));
        assertFalse(PlatformHooks.isModLoaded("modmenu"));

        // Title has the saved top-right place, x 401, y 6. Options has no saved entry and shows
        // the default x 6. Pause has the saved bottom-left place, y 214.
        assertEquals(401, client.widget("Move Buttons").x());
        assertEquals(6, client.widget("Move Buttons").y());
        client.click("Options");
        assertEquals(6, client.widget("Move Buttons").x());
        client.send("open pause");
        assertEquals(214, client.widget("Move Buttons").y());

        client.send("chat /bmb");
        assertEquals("screen: BetterMenuButtonsConfigScreen \"Move buttons\"", client.screen());
        // Escape closes the editor, so the second command is seen opening it again rather than
        // leaving it open.
        client.send("key escape");
        client.send("chat /bettermenubuttons");
        assertEquals("screen: BetterMenuButtonsConfigScreen \"Move buttons\"", client.screen());
    }
}
