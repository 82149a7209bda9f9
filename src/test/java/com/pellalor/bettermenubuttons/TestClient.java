/*
 * Wraps a launched Minecraft client. It sends console commands as text and keeps the latest
 * printed output in out. Widgets are found by parsing each printed widget line with a regex and
 * matching the text against either its message or its tooltip. Every lookup reads only the last
 * output, so a send or click has to come first to refresh what is seen. The constructor prints the
 * screen once so lookups work right after launch.
 */
package com.pellalor.bettermenubuttons;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

/**
 * Drives the stand-in client through its console, as a player would, and reads the printed screen.
 */
final class TestClient {
    /**
     * Groups: 1 index, 2 type, 3 message, 4 and 5 x and y, 6 and 7 width and height, 8 visible, 9
     * active, 10 tooltip. MULTILINE lets ^ and $ match each line.
     */
    private static final Pattern WIDGET = Pattern.compile(
            "^\\s*(\\d+) (\\S+) \"([^\"]*)\" x=(-?\\d+) y=(-?\\d+) w=(\\d+) h=(\\d+) visible=(\\w+) active=(\\w+) tooltip=\"([^\"]*)\"$",
            Pattern.MULTILINE);
    final Minecraft minecraft;
    /**
     * This is replaced on every send, and all lookups read it.
     */
    String out;

    private TestClient(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.out = minecraft.console("screen");
    }

    static TestClient launch(Path gameDir, String loader, boolean modMenu) throws Exception {
        return new TestClient(Main.launch(gameDir, loader, modMenu, 427, 240));
    }

    String send(String command) {
        out = minecraft.console(command);
        return out;
    }

    /** Clicks the nth widget (from 0) whose message or tooltip is the text. */
    String click(String text, int nth) {
        return send("click " + widget(text, nth).index);
    }

    String click(String text) {
        return click(text, 0);
    }

    /** Clicks the last widget with the text: in the editor, the one in the picker popup. */
    String pick(String text) {
        // The count of matching lines minus one gives the last zero-based match. For example,
        // three matches give nth 2. With no match the count gives -1, and widget throws.
        return click(text, (int) WIDGET.matcher(out).results()
                .filter(result -> result.group(3).equals(text) || result.group(10).equals(text)).count() - 1);
    }

    Widget widget(String text) {
        return widget(text, 0);
    }

    Widget widget(String text, int nth) {
        Matcher matcher = WIDGET.matcher(out);
        int found = 0;
        while (matcher.find()) {
            // found grows only on matching lines. The post-increment compares first, so nth 0 is
            // the first match.
            if ((matcher.group(3).equals(text) || matcher.group(10).equals(text)) && found++ == nth) {
                return new Widget(Integer.parseInt(matcher.group(1)), matcher.group(2), Integer.parseInt(matcher.group(4)),
                        Integer.parseInt(matcher.group(5)), Boolean.parseBoolean(matcher.group(8)), Boolean.parseBoolean(matcher.group(9)),
                        matcher.group(10));
            }
        }
        // The full output goes into the message so a failed lookup shows what was on screen.
        throw new AssertionError("No widget \"" + text + "\" #" + nth + " in\n" + out);
    }

    boolean has(String text) {
        // This matches the quoted text anywhere in the output: a message, a tooltip or a screen
        // title.
        return out.contains("\"" + text + "\"");
    }

    String screen() {
        // Returns the last "screen:" line, or an empty string if there is none.
        return out.lines().filter(line -> line.startsWith("screen:")).reduce((first, last) -> last).orElse("");
    }

    /**
     * Width and height are matched by the regex but not kept, so equality ignores size.
     */
    record Widget(int index, String type, int x, int y, boolean visible, boolean active, String tooltip) {
    }
}
