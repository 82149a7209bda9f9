/*
 * Tests the custom server and world join buttons from end to end through one launched client. A
 * temporary game directory is seeded once with a tab-separated server list and two world saves,
 * one of them marked as not openable. Every test then starts in the config editor with no custom
 * buttons, because the shared client and directory carry state from test to test. Tests that move
 * or rewrite those files put them back in finally blocks, so later tests still see the seeded data
 * even after a failed assertion.
 */
package com.pellalor.bettermenubuttons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pellalor.bettermenubuttons.config.BetterMenuButtonsConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Custom server and world join buttons, with a game dir of saved servers and worlds. */
class CustomJoinTest {
    /**
     * Six "name TAB address" entries. The count matters: the paging test expects E on the first
     * page and F alone on the second. Beta carries an explicit port, which the picker shows as
     * given.
     */
    private static final String SERVERS = "Alpha\talpha.test\nBeta\tbeta.test:25570\nC\tc.test\nD\td.test\nE\te.test\nF\tf.test\n";
    @TempDir
    static Path gameDir;
    static TestClient client;

    @BeforeAll
    static void start() throws Exception {
        Files.writeString(gameDir.resolve("servers.txt"), SERVERS);
        Files.createDirectories(gameDir.resolve("saves/island"));
        Files.writeString(gameDir.resolve("saves/island/level.properties"), "name=Island\n");
        Files.createDirectories(gameDir.resolve("saves/locked"));
        // openable=false makes this world one that the title button later shows as "Locked
        // (missing)" and inactive.
        Files.writeString(gameDir.resolve("saves/locked/level.properties"), "name=Locked\nopenable=false\n");
        // The client is launched once for the whole class under Fabric without Mod Menu, so every
        // test shares it and its state.
        client = TestClient.launch(gameDir, "fabric", false);
    }

    @BeforeEach
    void editorWithoutCustomButtons() {
        // Reset clears custom buttons left by earlier tests, disconnect leaves any world a test
        // joined, and /bmb opens the editor that every test expects to start in.
        BetterMenuButtonsConfig.reset();
        client.minecraft.disconnect();
        client.send("chat /bmb");
    }

    /**
     * The first click opens the selection screen for that list, and the second picks an entry,
     * which returns to the editor.
     */
    private void add(String list, String entry) {
        client.click(list);
        client.click(entry);
    }

    @Test
    void addServerAndAddWorldAddSavedButtonsBelowTheMenu() throws Exception {
        client.click("Add Server");
        assertEquals("screen: CustomJoinSelectionScreen \"Add server button\"", client.screen());
        assertTrue(client.has("Beta - beta.test:25570"));
        client.click("Alpha - alpha.test");
        assertTrue(client.has("> Main menu") && client.widget("Alpha").visible());
        add("Add World", "Island - island");
        // Both buttons placed below the menu share one row, so the world button sits at the server
        // button's y of 176.
        assertEquals(176, client.widget("Island").y());
        assertEquals(client.widget("Alpha").y(), client.widget("Island").y());
        // Adding an entry writes the file straight away, with no Done click. The stored targetId
        // is the address for a server and the folder name for a world.
        String saved = Files.readString(gameDir.resolve("config/better-menu-buttons.json"));
        assertTrue(saved.contains("\"targetId\": \"alpha.test\"") && saved.contains("\"targetId\": \"island\""), saved);
    }

    @Test
    void emptyListsSayNoEntriesAndLongListsArePaged() throws Exception {
        client.click("Add Server");
        assertTrue(client.has("E - e.test") && !client.has("F - f.test") && !client.widget("<").active());
        client.click(">");
        assertTrue(client.has("F - f.test") && !client.widget(">").active());
        client.click("<");
        assertTrue(client.has("Alpha - alpha.test"));
        client.click("Done");

        // Moving the saves folder away empties the world list. The move back in finally restores
        // it for the other tests.
        Files.move(gameDir.resolve("saves"), gameDir.resolve("saves-away"));
        try {
            client.click("Add World");
            assertFalse(client.widget("No entries").active());
        } finally {
            Files.move(gameDir.resolve("saves-away"), gameDir.resolve("saves"));
        }
    }

    @Test
    void renameStartsWithTheLabelStoresItTrimmedAndIgnoresBlankOrCancel() {
        add("Add Server", "Alpha - alpha.test");
        client.click("Rename");
        client.click("Alpha");
        assertEquals("EditBox", client.widget("Alpha").type());
        // The text " One  " is appended to the existing "Alpha", giving "Alpha One  ", which is
        // saved trimmed as "Alpha One".
        client.send("type  One  ");
        client.click("Save");
        assertEquals("Alpha One", BetterMenuButtonsConfig.customButtons().getFirst().label);

        client.click("Rename");
        client.click("Alpha One");
        client.send("type Two");
        // Cancel discards the typed "Two", so the label stays "Alpha One".
        client.click("Cancel");
        client.click("Rename");
        client.click("Alpha One");
        // Nine backspaces erase all nine characters of "Alpha One". Saving the spaces typed next
        // then leaves a blank label, which is ignored.
        for (int i = 0; i < 9; i++) {
            client.send("key backspace");
        }
        client.send("type    ");
        client.click("Save");
        assertEquals("Alpha One", BetterMenuButtonsConfig.customButtons().getFirst().label);
    }

    @Test
    void removeDeletesTheButtonAndItsPositionsFromTheFile() throws Exception {
        add("Add Server", "Beta - beta.test:25570");
        // The id is generated on add, so it is read back from the config rather than built here.
        String id = BetterMenuButtonsConfig.customButtons().getFirst().id;
        assertTrue(Files.readString(gameDir.resolve("config/better-menu-buttons.json")).contains(id));
        client.click("Remove");
        client.click("Beta");
        assertFalse(client.has("Beta"));
        assertFalse(Files.readString(gameDir.resolve("config/better-menu-buttons.json")).contains(id));
    }

    @Test
    void titleButtonsJoinTheirTargetsOrAreMissing() throws Exception {
        add("Add Server", "Alpha - alpha.test");
        add("Add Server", "Beta - beta.test:25570");
        add("Add World", "Island - island");
        add("Add World", "Locked - locked");
        // Beta is dropped from the server list after its button exists, so the title button should
        // report it missing. Locked is missing because it cannot be opened.
        Files.writeString(gameDir.resolve("servers.txt"), SERVERS.replace("Beta\tbeta.test:25570\n", ""));
        try {
            client.click("Done");
            // Widget equality compares index, type, x, y, visibility, activity and tooltip.
            assertEquals(new TestClient.Widget(9, "CustomJoinIconButton", 167, 214, true, true, "Alpha"), client.widget("Alpha"));
            assertFalse(client.widget("Beta (missing)").active());
            assertFalse(client.widget("Locked (missing)").active());

            client.click("Alpha");
            // Alpha's address has no port, so the connection uses the default 25565.
            assertEquals("screen: ConnectScreen \"Connecting to Alpha at alpha.test:25565\"", client.screen());
            client.click("Cancel");
            client.click("Island");
            assertTrue(client.out.startsWith("[game] Opening world island (Island)\nscreen: none (in world island)"), client.out);
        } finally {
            Files.writeString(gameDir.resolve("servers.txt"), SERVERS);
        }
    }
}
