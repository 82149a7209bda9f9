/*
 * Tests the mod under the Fabric loader without Mod Menu, using one shared client that is driven
 * through console commands. It covers config file loading, both chat commands, the editor's tabs
 * and picker, and how placements appear on the title, pause and options screens. Before each test
 * the config is reset, any world is left, and the screen is printed again, so each test starts on
 * the title screen with default positions. Several tests then read the saved file to check what
 * the editor wrote.
 */
package com.pellalor.bettermenubuttons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pellalor.bettermenubuttons.config.BetterMenuButtonsConfig;
import com.pellalor.bettermenubuttons.config.ButtonPosition;
import com.pellalor.bettermenubuttons.config.MenuArea;
import com.pellalor.bettermenubuttons.config.MenuButton;
import com.pellalor.bettermenubuttons.mixin.OptionsScreenAccessor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsScreen;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod under the Fabric stand-in, without Mod Menu, driven through the console. */
class FabricClientTest {
    /**
     * This is the last "screen:" line the client prints while the editor is open.
     */
    private static final String EDITOR = "screen: BetterMenuButtonsConfigScreen \"Move buttons\"";
    @TempDir
    static Path gameDir;
    static TestClient client;
    static Path configFile;

    @BeforeAll
    static void start() throws Exception {
        client = TestClient.launch(gameDir, "fabric", false);
        configFile = gameDir.resolve("config/better-menu-buttons.json");
    }

    @BeforeEach
    void backToTitleWithDefaults() {
        BetterMenuButtonsConfig.reset();
        client.minecraft.disconnect();
        // The "screen" command prints the current screen again, so widget lookups see the title
        // screen rather than stale output.
        client.send("screen");
    }

    @Test
    void startWritesDefaultsAndReadsSavedEmptyAndBrokenFiles() throws Exception {
        // The launch itself wrote a default file, with the editor's own button in the top-left
        // corner.
        assertTrue(Files.readString(configFile).contains("\"vanilla:BETTER_MENU_BUTTONS\": \"TOP_LEFT\""));

        // Positions are keyed by area and then by a "vanilla:" button id. The title is rebuilt
        // after load so the saved top-right place shows as x 401, y 6.
        Files.writeString(configFile, "{\"buttonPositionsById\": {\"MAIN_MENU\": {\"vanilla:FRIENDS\": \"TOP_RIGHT\"}}}");
        BetterMenuButtonsConfig.load();
        client.minecraft.disconnect();
        client.send("screen");
        assertEquals(401, client.widget("Friends").x());
        assertEquals(6, client.widget("Friends").y());

        // An empty file falls back to the default, Friends in icon slot 1.
        Files.writeString(configFile, "");
        BetterMenuButtonsConfig.load();
        assertEquals(ButtonPosition.ICON_SLOT_1, BetterMenuButtonsConfig.effectivePosition(MenuArea.MAIN_MENU, MenuButton.FRIENDS));

        // The truncated JSON should log a warning. stderr is captured for the check and restored
        // in finally, so later output is not lost.
        Files.writeString(configFile, "{\"buttonPositionsById\": {\"MAIN_MENU\": {\"vanilla:FRIENDS\": ");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(log, true));
        try {
            BetterMenuButtonsConfig.load();
        } finally {
            System.setErr(err);
        }
        assertEquals(ButtonPosition.ICON_SLOT_1, BetterMenuButtonsConfig.effectivePosition(MenuArea.MAIN_MENU, MenuButton.FRIENDS));
        assertTrue(log.toString().contains("WARN better-menu-buttons - Could not read better-menu-buttons config, using defaults"), log.toString());
    }

    @Test
    void bothCommandsOpenTheEditor() {
        client.send("chat /bmb");
        assertEquals(EDITOR, client.screen());
        client.minecraft.disconnect();
        client.send("chat /bettermenubuttons");
        assertEquals(EDITOR, client.screen());
    }

    @Test
    void mainMenuShowsWhatTheEditorPlacedAndOpensTheEditor() {
        client.send("chat /bmb");
        client.click("+");
        client.pick("Friends");
        client.click("Hide");
        client.pick("Change language");
        // A raw coordinate click. The later check that Move Buttons lands at x 6 shows this point
        // selects the top-left placement.
        client.send("click 19 19");
        client.pick("Move Buttons");
        client.click("Done");

        assertEquals("screen: TitleScreen \"Title screen\"", client.screen());
        // Friends now sits where the "+" picker placed it, at 87, 108.
        assertEquals(new TestClient.Widget(3, "FriendsButton", 87, 108, true, true, ""), client.widget("Friends"));
        assertFalse(client.widget("Change language").visible());
        assertEquals(6, client.widget("Move Buttons").x());
        client.click("Move Buttons");
        assertTrue(client.has("> Main menu"));
        client.click("Done");
        assertEquals("screen: TitleScreen \"Title screen\"", client.screen());
    }

    @Test
    void pauseMenuShowsWhatTheEditorPlacedAndOpensTheEditor() {
        client.send("chat /bmb");
        client.click("Pause menu");
        // The second "+" widget (index 1) is clicked on this tab.
        client.click("+", 1);
        client.pick("Report bugs");
        client.click("Hide");
        client.pick("Feedback");
        // A raw click that selects the top-right placement, where Move Buttons later shows at x
        // 401.
        client.send("click 408 19");
        client.pick("Move Buttons");
        client.click("Done");

        client.send("open pause");
        assertEquals(319, client.widget("Report bugs").x());
        assertEquals(68, client.widget("Report bugs").y());
        assertFalse(client.widget("Feedback").visible());
        // Hiding Feedback leaves Player reporting visible.
        assertTrue(client.widget("Player reporting").visible());
        assertEquals(401, client.widget("Move Buttons").x());
        client.click("Move Buttons");
        assertTrue(client.has("> Pause menu"));
        client.click("Done");
        assertTrue(client.minecraft.screen instanceof PauseScreen);
    }

    @Test
    void optionsMenuButtonOpensTheEditorAndDoneRebuildsTheOptionsScreen() {
        client.send("open pause");
        // Both screens are kept so the test can check afterwards what Done builds.
        Screen pause = client.minecraft.screen;
        client.click("Options");
        Screen options = client.minecraft.screen;
        assertEquals(new TestClient.Widget(13, "BetterMenuButtonsIconButton", 6, 6, true, true, "Move Buttons"), client.widget("Move Buttons"));
        client.click("Move Buttons");
        assertEquals(EDITOR, client.screen());
        client.click("Done");

        OptionsScreen rebuilt = (OptionsScreen) client.minecraft.screen;
        // Done builds a fresh OptionsScreen instead of returning to the old one. The new screen
        // still keeps the pause screen as its parent and, through the accessor, its in-world flag.
        assertNotSame(options, rebuilt);
        assertSame(pause, rebuilt.getLastScreen());
        assertTrue(((OptionsScreenAccessor) rebuilt).better_menu_buttons$inWorld());
    }

    @Test
    void editorTabsPickerSwapHideResetAndSave() throws Exception {
        client.send("chat /bmb");
        client.click("Pause menu");
        assertTrue(client.has("> Pause menu") && client.has("Back to Game"));
        client.click("Options menu");
        assertTrue(client.has("> Options menu") && client.has("FOV: ..."));
        client.click("Main menu");
        assertTrue(client.has("Singleplayer"));

        client.click("+");
        // The picker panel appears in the output while the picker is open. Switching tabs closes
        // it.
        assertTrue(client.out.contains("SolidPanelWidget"));
        client.click("Pause menu");
        assertFalse(client.out.contains("SolidPanelWidget"));
        assertTrue(client.has("> Main menu"));

        client.click("Friends");
        client.pick("Change language");
        // Choosing Change language for Friends swaps the two: Friends takes slot 2, and Language
        // moves to slot 1.
        assertEquals(ButtonPosition.ICON_SLOT_2, BetterMenuButtonsConfig.effectivePosition(MenuArea.MAIN_MENU, MenuButton.FRIENDS));
        assertEquals(ButtonPosition.ICON_SLOT_1, BetterMenuButtonsConfig.effectivePosition(MenuArea.MAIN_MENU, MenuButton.LANGUAGE));

        client.click("Hide");
        client.pick("Accessibility settings");
        // Leaving with escape also writes the file, as the HIDDEN entry read next shows.
        client.send("key escape");
        assertTrue(Files.readString(configFile).contains("\"vanilla:ACCESSIBILITY\": \"HIDDEN\""));

        client.send("chat /bmb");
        client.click("Reset");
        // Reset changes positions in memory at once. The file shows VANILLA only after Done.
        assertEquals(ButtonPosition.VANILLA, BetterMenuButtonsConfig.position(MenuArea.MAIN_MENU, MenuButton.ACCESSIBILITY));
        client.click("Done");
        assertTrue(Files.readString(configFile).contains("\"vanilla:ACCESSIBILITY\": \"VANILLA\""));
    }

    @Test
    void withoutModMenuModsIsOfferedNowhere() {
        client.send("chat /bmb");
        // The active tab is printed with a "> " prefix, so that label clicks the already open main
        // tab. The editor is reopened for each tab.
        for (String tab : new String[] {"> Main menu", "Pause menu", "Options menu"}) {
            client.click(tab);
            client.click("Hide");
            assertFalse(client.has("Mods"), client.out);
            client.send("key escape");
            client.send("chat /bmb");
        }
        client.click("Done");
        assertFalse(client.has("Mods"));
        client.click("Options");
        assertFalse(client.has("Mods"));
        client.send("open pause");
        assertFalse(client.has("Mods"));
    }
}
