/*
 * Checks how ButtonPosition maps row numbers and classifies positions as sides or corners, and
 * which MenuButton values each menu area offers when Mod Menu is absent.
 */
package com.pellalor.bettermenubuttons.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pellalor.bettermenubuttons.platform.PlatformHooks;
import com.pellalor.bettermenubuttons.platform.TestPlatform;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class MenuRulesTest {
    @Test
    void rowsMapFromZeroAndFallThroughToTheFifth() {
        // Rows count from zero, and true selects the left side. Out-of-range values such as -1 or
        // 9 map to row 5.
        assertEquals(ButtonPosition.LEFT_ROW_1, ButtonPosition.row(0, true));
        assertEquals(ButtonPosition.RIGHT_ROW_4, ButtonPosition.row(3, false));
        assertEquals(ButtonPosition.LEFT_ROW_5, ButtonPosition.row(-1, true));
        assertEquals(ButtonPosition.RIGHT_ROW_5, ButtonPosition.row(9, false));
        // LEFT_OF_MENU counts as a left side. Corners, icon slots and BELOW_MENU count as neither
        // sides nor corners, as asserted.
        assertTrue(ButtonPosition.LEFT_OF_MENU.isLeftSide() && ButtonPosition.RIGHT_ROW_2.isRightSide());
        assertFalse(ButtonPosition.TOP_LEFT.isSide() || ButtonPosition.ICON_SLOT_1.isSide() || ButtonPosition.BELOW_MENU.isCorner());
        assertTrue(ButtonPosition.BOTTOM_LEFT.isLeftCorner() && ButtonPosition.TOP_RIGHT.isRightCorner());
    }

    @Test
    void eachAreaOffersItsOwnButtonsAndNoModsWithoutModMenu() {
        // The hooks are set up first with a test platform, under which no Mods entry is expected
        // in any area.
        PlatformHooks.init(new TestPlatform(Path.of("config")));
        assertEquals(List.of(MenuButton.BETTER_MENU_BUTTONS, MenuButton.FRIENDS, MenuButton.LANGUAGE, MenuButton.ACCESSIBILITY), available(MenuArea.MAIN_MENU));
        assertEquals(List.of(MenuButton.BETTER_MENU_BUTTONS, MenuButton.FRIENDS, MenuButton.BUG_REPORT, MenuButton.FEEDBACK,
                MenuButton.PLAYER_REPORTING), available(MenuArea.PAUSE_MENU));
        assertEquals(List.of(MenuButton.BETTER_MENU_BUTTONS), available(MenuArea.OPTIONS_MENU));
    }

    private static List<MenuButton> available(MenuArea area) {
        // Values stay in enum declaration order, so the expected lists follow that order.
        return Arrays.stream(MenuButton.values()).filter(button -> button.isAvailableIn(area)).toList();
    }
}
