/*
 * With Mod Menu present and its default styles, a Mods row is inserted on the title and pause
 * screens. The rows after it move down 24 pixels per row: on the title screen Friends is at 192
 * and Options at 216. The editor's preview draws the same rows closer together.
 */
package com.pellalor.bettermenubuttons;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod with the Mod Menu stand-in's default styles: a Mods row on the title and pause screens. */
class ModMenuClassicTest {
    @TempDir
    static Path gameDir;

    @Test
    void insertedModsRowsStayAndTheRowsAroundThemShift() throws Exception {
        TestClient client = TestClient.launch(gameDir, "fabric", true);
        // The inserted row keeps its own widget type and place, x 113, y 168.
        assertEquals(new TestClient.Widget(9, "ModMenuButtonWidget", 113, 168, true, true, ""), client.widget("Mods"));
        assertEquals(96, client.widget("Singleplayer").y());
        assertEquals(192, client.widget("Friends").y());
        assertEquals(216, client.widget("Options").y());

        client.send("open pause");
        assertEquals(new TestClient.Widget(10, "ModMenuButtonWidget", 111, 120, true, true, ""), client.widget("Mods"));
        assertEquals(144, client.widget("Friends").y());
        assertEquals(168, client.widget("Options").y());
        assertEquals(192, client.widget("Disconnect").y());

        client.send("chat /bmb");
        assertEquals(114, client.widget("Mods").y());
        assertEquals(136, client.widget("Friends").y());
        client.click("Pause menu");
        assertEquals(103, client.widget("Mods").y());
        assertEquals(125, client.widget("Friends").y());
        assertEquals(146, client.widget("Options").y());
    }
}
