/*
 * Checks where SocialButtonLayout puts 20 by 20 menu buttons: for positions set in
 * BetterMenuButtonsConfig, for wide and narrow screen widths and for each SocialButtonMode, and
 * which MenuGeometry it derives from measured row positions. Platform hooks are set up once, with
 * a temporary config directory, before any config call. Before each test the static config is
 * reset and four fresh buttons are built, so moves made in one test never reach another. Results
 * are read straight from each widget's position and its visible and active fields.
 */
package com.pellalor.bettermenubuttons.layout;

import static com.pellalor.bettermenubuttons.config.MenuArea.MAIN_MENU;
import static com.pellalor.bettermenubuttons.config.MenuArea.PAUSE_MENU;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pellalor.bettermenubuttons.config.BetterMenuButtonsConfig;
import com.pellalor.bettermenubuttons.config.ButtonPosition;
import com.pellalor.bettermenubuttons.config.MenuButton;
import com.pellalor.bettermenubuttons.config.SocialButtonMode;
import com.pellalor.bettermenubuttons.platform.PlatformHooks;
import com.pellalor.bettermenubuttons.platform.TestPlatform;

import java.nio.file.Path;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SocialButtonLayoutTest {
    /**
     * Built once and used by every apply call in this class, so expected positions there change
     * only with the screen width and the config.
     */
    private static final SocialButtonLayout.MenuGeometry GEOMETRY = SocialButtonLayout.geometry(MAIN_MENU, 100, 220);
    /**
     * Static so that JUnit fills it before the static BeforeAll method reads it; all tests share
     * this one directory.
     */
    @TempDir
    static Path configDir;
    /**
     * EnumMap iterates in MenuButton declaration order, which decides which three widgets the
     * social-list test takes with subList(0, 3).
     */
    private final Map<MenuButton, AbstractWidget> buttons = new EnumMap<>(MenuButton.class);

    @BeforeAll
    static void hooks() {
        PlatformHooks.init(new TestPlatform(configDir));
    }

    @BeforeEach
    void mainMenuButtons() {
        // The config is static, so without this reset a position moved in one test would still
        // hold in the next.
        BetterMenuButtonsConfig.reset();
        for (MenuButton button : List.of(MenuButton.FRIENDS, MenuButton.LANGUAGE, MenuButton.ACCESSIBILITY, MenuButton.BETTER_MENU_BUTTONS)) {
            // Each button starts at 0, 50 with size 20 by 20, so any coordinate asserted later was
            // set by the layout.
            buttons.put(button, Button.builder(Component.literal(button.name()), ignored -> {
            }).bounds(0, 50, 20, 20).build());
        }
    }

    private void apply(int screenWidth) {
        SocialButtonLayout.apply(screenWidth, 240, 111, 315, GEOMETRY, MAIN_MENU, buttons);
    }

    private void assertAt(MenuButton button, int x, int y) {
        assertEquals(List.of(x, y), List.of(buttons.get(button).getX(), buttons.get(button).getY()), button.name());
    }

    @Test
    void sideRowsAndCornersGrowAwayFromTheMenuAndEdges() {
        BetterMenuButtonsConfig.moveToSharedRow(MAIN_MENU, MenuButton.FRIENDS, ButtonPosition.LEFT_ROW_1, 0);
        BetterMenuButtonsConfig.moveToSharedRow(MAIN_MENU, MenuButton.LANGUAGE, ButtonPosition.LEFT_ROW_1, 1);
        BetterMenuButtonsConfig.moveToSharedRow(MAIN_MENU, MenuButton.ACCESSIBILITY, ButtonPosition.RIGHT_ROW_2, 0);
        BetterMenuButtonsConfig.moveToSharedRow(MAIN_MENU, MenuButton.BETTER_MENU_BUTTONS, ButtonPosition.BOTTOM_RIGHT, 0);
        apply(427);
        // Both left-row buttons share y 100 and sit 24 apart, a 20-wide button plus a gap of 4;
        // right row 2 is one 24 step lower, at 124.
        assertAt(MenuButton.FRIENDS, 63, 100);
        assertAt(MenuButton.LANGUAGE, 87, 100);
        assertAt(MenuButton.ACCESSIBILITY, 319, 124);
        // 401 + 20 = 421 = 427 - 6 and 214 + 20 = 234 = 240 - 6, so the bottom-right slot keeps 6
        // from the right edge and from the 240 passed to apply.
        assertAt(MenuButton.BETTER_MENU_BUTTONS, 401, 214);
        // After reset this button is not visible, as the next test shows, so the move to a corner
        // is what makes it visible.
        assertTrue(buttons.get(MenuButton.BETTER_MENU_BUTTONS).visible);
    }

    @Test
    void iconRowIsCentredAndWrapsOnNarrowScreens() {
        apply(427);
        // Three 20-wide buttons with gaps of 4 span 68, and (427 - 68) / 2 = 179.5 gives x 179,
        // with LANGUAGE at 203 between them.
        assertAt(MenuButton.FRIENDS, 179, 172);
        assertAt(MenuButton.ACCESSIBILITY, 227, 172);
        apply(60);
        // At width 60 only two fit: their 44 width gives x (60 - 44) / 2 = 8, and the third drops
        // one row to 172 + 24 = 196, centred alone at (60 - 20) / 2 = 20.
        assertAt(MenuButton.FRIENDS, 8, 172);
        assertAt(MenuButton.LANGUAGE, 32, 172);
        assertAt(MenuButton.ACCESSIBILITY, 20, 196);
    }

    @Test
    void belowMenuIsClampedAboveTheBottomAndHiddenButtonsAreDisabled() {
        BetterMenuButtonsConfig.moveToSharedRow(MAIN_MENU, MenuButton.FRIENDS, ButtonPosition.BELOW_MENU, 0);
        BetterMenuButtonsConfig.moveWithSwap(MAIN_MENU, MenuButton.LANGUAGE, ButtonPosition.HIDDEN);
        apply(427);
        // x 203 is (427 - 20) / 2 rounded down, and y 214 is the same bottom inset of 6 that the
        // corner slot uses.
        assertAt(MenuButton.FRIENDS, 203, 214);
        assertFalse(buttons.get(MenuButton.LANGUAGE).visible);
        assertFalse(buttons.get(MenuButton.LANGUAGE).active);
        assertFalse(buttons.get(MenuButton.BETTER_MENU_BUTTONS).visible);

        BetterMenuButtonsConfig.moveToSharedRow(MAIN_MENU, MenuButton.LANGUAGE, ButtonPosition.TOP_LEFT, 0);
        apply(427);
        // Once a hidden button gets a position again, the layout must set active back to true as
        // well as visible.
        assertTrue(buttons.get(MenuButton.LANGUAGE).visible && buttons.get(MenuButton.LANGUAGE).active);
    }

    @Test
    void geometryUsesMeasuredRowsAndFillsThePauseMenuGap() {
        SocialButtonLayout.MenuGeometry main = SocialButtonLayout.geometry(MAIN_MENU, 100, 200, List.of(124, 90, 124, 150));
        // The measured rows arrive unsorted, with 124 twice; rowYs holds each once in order,
        // followed by two more rows, and menuTop is the smallest measured row, 90, not the 100
        // passed in.
        assertArrayEquals(new int[] {90, 124, 150, 176, 180}, main.rowYs());
        assertEquals(List.of(90, 200, 172), List.of(main.menuTop(), main.menuBottom(), main.iconRowY()));

        SocialButtonLayout.MenuGeometry pause = SocialButtonLayout.geometry(PAUSE_MENU, 68, 192, List.of(68, 92, 148, 172, 180), 120);
        assertArrayEquals(new int[] {68, 92, 148, 172, 180}, pause.rowYs());
        pause = SocialButtonLayout.geometry(PAUSE_MENU, 68, 192, List.of(68, 92, 148, 172), 120);
        // With only four measured rows, the 120 passed last is inserted between 92 and 148 and
        // also becomes iconRowY; with a fifth row, the measured rows were kept unchanged.
        assertArrayEquals(new int[] {68, 92, 120, 148, 172}, pause.rowYs());
        assertEquals(120, pause.iconRowY());
    }

    @Test
    void socialListModesPlaceOrRemoveTheButtons() {
        List<AbstractWidget> social = List.copyOf(buttons.values()).subList(0, 3);
        SocialButtonLayout.apply(427, 240, 100, 200, social, SocialButtonMode.REMOVE);
        // REMOVE must both hide and disable a button, so that it can be neither seen nor clicked.
        assertFalse(social.get(0).visible || social.get(0).active);

        SocialButtonLayout.apply(427, 240, 100, 200, social, SocialButtonMode.SPREAD);
        assertTrue(social.get(0).visible && social.get(0).active);
        // SPREAD places the three buttons 92 apart, with the middle one at the centred x 203.
        assertEquals(List.of(111, 203, 295), social.stream().map(AbstractWidget::getX).toList());
        SocialButtonLayout.apply(427, 240, 100, 200, social, SocialButtonMode.SPLIT_AROUND);
        // SPLIT_AROUND gives the same x values as the left row 1 and right row 2 slots in the
        // first test.
        assertEquals(List.of(63, 87, 319), social.stream().map(AbstractWidget::getX).toList());
        SocialButtonLayout.apply(427, 240, 100, 200, social, SocialButtonMode.BELOW);
        // BELOW reuses the centred icon-row x values and puts the third button at y 204, 4 below
        // the 200 passed as the fourth argument.
        assertEquals(List.of(179, 203, 227, 204), List.of(social.get(0).getX(), social.get(1).getX(), social.get(2).getX(), social.get(2).getY()));
        SocialButtonLayout.apply(427, 240, 100, 200, social, SocialButtonMode.CORNERS);
        // CORNERS fills top-left, top-right and bottom-left in list order, each 6 in from its
        // edges.
        assertEquals(List.of(6, 6, 401, 6, 6, 214), social.stream().flatMap(button -> List.of(button.getX(), button.getY()).stream()).toList());
    }
}
