/*
 * Unit tests of the config operations without a client. The platform hooks point once at a
 * temporary folder, and the config is reset before each test. They cover swapping icon slots,
 * inserting into shared rows and ordering the sides, picking an icon slot, repairing the order and
 * migrating legacy fields on load, and the custom button lifecycle. The row helper lists the ids
 * of one position in the area's stored order, so its result checks both placement and order.
 */
package com.pellalor.bettermenubuttons.config;

import static com.pellalor.bettermenubuttons.config.BetterMenuButtonsConfig.effectivePosition;
import static com.pellalor.bettermenubuttons.config.BetterMenuButtonsConfig.id;
import static com.pellalor.bettermenubuttons.config.BetterMenuButtonsConfig.orderedButtonIds;
import static com.pellalor.bettermenubuttons.config.ButtonPosition.HIDDEN;
import static com.pellalor.bettermenubuttons.config.ButtonPosition.ICON_SLOT_1;
import static com.pellalor.bettermenubuttons.config.ButtonPosition.ICON_SLOT_2;
import static com.pellalor.bettermenubuttons.config.ButtonPosition.ICON_SLOT_3;
import static com.pellalor.bettermenubuttons.config.MenuArea.MAIN_MENU;
import static com.pellalor.bettermenubuttons.config.MenuArea.PAUSE_MENU;
import static com.pellalor.bettermenubuttons.config.MenuButton.ACCESSIBILITY;
import static com.pellalor.bettermenubuttons.config.MenuButton.BETTER_MENU_BUTTONS;
import static com.pellalor.bettermenubuttons.config.MenuButton.BUG_REPORT;
import static com.pellalor.bettermenubuttons.config.MenuButton.FEEDBACK;
import static com.pellalor.bettermenubuttons.config.MenuButton.FRIENDS;
import static com.pellalor.bettermenubuttons.config.MenuButton.LANGUAGE;
import static com.pellalor.bettermenubuttons.config.MenuButton.PLAYER_REPORTING;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.pellalor.bettermenubuttons.platform.PlatformHooks;
import com.pellalor.bettermenubuttons.platform.TestPlatform;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BetterMenuButtonsConfigTest {
    @TempDir
    static Path configDir;

    @BeforeAll
    static void hooks() {
        // This must run before any load or save so the files land in the temporary folder.
        PlatformHooks.init(new TestPlatform(configDir));
    }

    @BeforeEach
    void defaults() {
        BetterMenuButtonsConfig.reset();
    }

    private static List<String> row(MenuArea area, ButtonPosition position) {
        return orderedButtonIds(area).stream().filter(button -> effectivePosition(area, button) == position).toList();
    }

    @Test
    void moveWithSwapSwapsWithTheOccupantButNotWithItselfOrOnHide() {
        // By default Friends holds slot 1 and Language slot 2. Moving Friends to slot 2 puts
        // Language in slot 1.
        BetterMenuButtonsConfig.moveWithSwap(MAIN_MENU, FRIENDS, ICON_SLOT_2);
        assertEquals(ICON_SLOT_2, effectivePosition(MAIN_MENU, FRIENDS));
        assertEquals(ICON_SLOT_1, effectivePosition(MAIN_MENU, LANGUAGE));

        // Moving Friends to the slot it already holds changes nothing, so Language stays in slot
        // 1.
        BetterMenuButtonsConfig.moveWithSwap(MAIN_MENU, FRIENDS, ICON_SLOT_2);
        assertEquals(ICON_SLOT_1, effectivePosition(MAIN_MENU, LANGUAGE));

        // Hiding does not swap: both become hidden, and Accessibility keeps slot 3.
        BetterMenuButtonsConfig.moveWithSwap(MAIN_MENU, FRIENDS, HIDDEN);
        BetterMenuButtonsConfig.moveWithSwap(MAIN_MENU, LANGUAGE, HIDDEN);
        assertEquals(HIDDEN, effectivePosition(MAIN_MENU, FRIENDS));
        assertEquals(HIDDEN, effectivePosition(MAIN_MENU, LANGUAGE));
        assertEquals(ICON_SLOT_3, effectivePosition(MAIN_MENU, ACCESSIBILITY));
    }

    @Test
    void sharedRowsInsertAtTheRowIndexAndSidesOrderOutwards() {
        // Indexes are clamped. Friends gives [F]. Language at -3 goes first, giving [L, F].
        // Accessibility at MAX_VALUE is appended, giving [L, F, A]. The editor's button at 1 gives
        // [L, B, F, A].
        BetterMenuButtonsConfig.moveToSharedRow(MAIN_MENU, FRIENDS, ButtonPosition.RIGHT_ROW_1, 0);
        BetterMenuButtonsConfig.moveToSharedRow(MAIN_MENU, LANGUAGE, ButtonPosition.RIGHT_ROW_1, -3);
        BetterMenuButtonsConfig.moveToSharedRow(MAIN_MENU, ACCESSIBILITY, ButtonPosition.RIGHT_ROW_1, Integer.MAX_VALUE);
        BetterMenuButtonsConfig.moveToSharedRow(MAIN_MENU, BETTER_MENU_BUTTONS, ButtonPosition.RIGHT_ROW_1, 1);
        assertEquals(List.of(id(LANGUAGE), id(BETTER_MENU_BUTTONS), id(FRIENDS), id(ACCESSIBILITY)), row(MAIN_MENU, ButtonPosition.RIGHT_ROW_1));

        // On the left row the button added later comes first (Feedback before Friends). On the
        // right row it comes last (Bug report, then Player reporting).
        BetterMenuButtonsConfig.moveToSharedPosition(PAUSE_MENU, FRIENDS, ButtonPosition.LEFT_ROW_2);
        BetterMenuButtonsConfig.moveToSharedPosition(PAUSE_MENU, FEEDBACK, ButtonPosition.LEFT_ROW_2);
        BetterMenuButtonsConfig.moveToSharedPosition(PAUSE_MENU, BUG_REPORT, ButtonPosition.RIGHT_ROW_2);
        BetterMenuButtonsConfig.moveToSharedPosition(PAUSE_MENU, PLAYER_REPORTING, ButtonPosition.RIGHT_ROW_2);
        assertEquals(List.of(id(FEEDBACK), id(FRIENDS)), row(PAUSE_MENU, ButtonPosition.LEFT_ROW_2));
        assertEquals(List.of(id(BUG_REPORT), id(PLAYER_REPORTING)), row(PAUSE_MENU, ButtonPosition.RIGHT_ROW_2));
    }

    @Test
    void iconRowTakesTheFirstFreeSlotOrKeepsTheCurrentOne() {
        // Hiding Feedback frees slot 2, the first free slot, which the editor's button takes.
        // Index 0 also moves it to the front of the order.
        BetterMenuButtonsConfig.moveWithSwap(PAUSE_MENU, FEEDBACK, HIDDEN);
        BetterMenuButtonsConfig.moveToVanillaIconRow(PAUSE_MENU, BETTER_MENU_BUTTONS, 0);
        assertEquals(ICON_SLOT_2, effectivePosition(PAUSE_MENU, BETTER_MENU_BUTTONS));
        assertEquals(id(BETTER_MENU_BUTTONS), orderedButtonIds(PAUSE_MENU).getFirst());

        // Player reporting ends in slot 4, which it already held, and still moves to the front of
        // the order.
        BetterMenuButtonsConfig.moveToVanillaIconRow(PAUSE_MENU, PLAYER_REPORTING, 0);
        assertEquals(ButtonPosition.ICON_SLOT_4, effectivePosition(PAUSE_MENU, PLAYER_REPORTING));
        assertEquals(id(PLAYER_REPORTING), orderedButtonIds(PAUSE_MENU).getFirst());
    }

    @Test
    void swapButtonsSwapsPositionsAndOrder() {
        // Positions and places in the order are both exchanged: the default order F, L, A, B
        // becomes A, L, F, B.
        BetterMenuButtonsConfig.swapButtons(MAIN_MENU, FRIENDS, ACCESSIBILITY);
        assertEquals(ICON_SLOT_3, effectivePosition(MAIN_MENU, FRIENDS));
        assertEquals(ICON_SLOT_1, effectivePosition(MAIN_MENU, ACCESSIBILITY));
        assertEquals(List.of(id(ACCESSIBILITY), id(LANGUAGE), id(FRIENDS), id(BETTER_MENU_BUTTONS)), orderedButtonIds(MAIN_MENU));
    }

    @Test
    void loadRepairsTheOrderAndMigratesLegacyFields() throws Exception {
        // Legacy fields keyed by enum names are mapped to ids on load. The listed order comes
        // first, and the area's remaining buttons are appended: Friends, Player reporting and the
        // editor's button.
        Files.writeString(configDir.resolve("better-menu-buttons.json"), """
                {"buttonPositions": {"MAIN_MENU": {"FRIENDS": "TOP_LEFT"}}, "buttonOrder": {"PAUSE_MENU": ["FEEDBACK", "BUG_REPORT"]}}
                """);
        BetterMenuButtonsConfig.load();
        assertEquals(ButtonPosition.TOP_LEFT, effectivePosition(MAIN_MENU, FRIENDS));
        assertEquals(List.of(id(FEEDBACK), id(BUG_REPORT), id(FRIENDS), id(PLAYER_REPORTING), id(BETTER_MENU_BUTTONS)), orderedButtonIds(PAUSE_MENU));

        // When both field kinds exist, the by-id position wins (BOTTOM_LEFT). Bug report, which
        // this area lacks, and the unknown custom id are dropped from the order.
        Files.writeString(configDir.resolve("better-menu-buttons.json"), """
                {"buttonPositions": {"MAIN_MENU": {"LANGUAGE": "TOP_RIGHT"}},
                 "buttonPositionsById": {"MAIN_MENU": {"vanilla:LANGUAGE": "BOTTOM_LEFT"}},
                 "buttonOrderById": {"MAIN_MENU": ["vanilla:BUG_REPORT", "custom:gone", "vanilla:LANGUAGE"]}}
                """);
        BetterMenuButtonsConfig.load();
        assertEquals(ButtonPosition.BOTTOM_LEFT, effectivePosition(MAIN_MENU, LANGUAGE));
        assertEquals(List.of(id(LANGUAGE), id(FRIENDS), id(ACCESSIBILITY), id(BETTER_MENU_BUTTONS)), orderedButtonIds(MAIN_MENU));
    }

    @Test
    void customButtonsAreRemovedEverywhereRenamedOnlyWithTextAndKeptByReset() throws Exception {
        BetterMenuButtonsConfig.CustomJoinButton kept = BetterMenuButtonsConfig.addCustomButton(
                BetterMenuButtonsConfig.CustomJoinButton.TargetType.WORLD, "island", "Island");
        BetterMenuButtonsConfig.CustomJoinButton removed = BetterMenuButtonsConfig.addCustomButton(
                BetterMenuButtonsConfig.CustomJoinButton.TargetType.SERVER, "alpha.test", "Alpha");
        // The button is also given a position, so removing it must clear the position from the
        // file as well.
        BetterMenuButtonsConfig.moveToSharedRow(MAIN_MENU, removed.id, ButtonPosition.TOP_LEFT, 0);
        BetterMenuButtonsConfig.removeCustomButton(removed.id);
        BetterMenuButtonsConfig.save();
        assertFalse(Files.readString(configDir.resolve("better-menu-buttons.json")).contains(removed.id));

        // A null label and an unknown id both leave labels unchanged.
        BetterMenuButtonsConfig.renameCustomButton(kept.id, null);
        BetterMenuButtonsConfig.renameCustomButton("custom:unknown", "Other");
        assertEquals("Island", kept.label);

        BetterMenuButtonsConfig.moveWithSwap(MAIN_MENU, kept.id, HIDDEN);
        // Resetting one area keeps custom buttons and puts them back at BELOW_MENU. The four
        // vanilla buttons come first in the order and the custom button last.
        BetterMenuButtonsConfig.reset(MAIN_MENU);
        assertEquals(List.of(kept), BetterMenuButtonsConfig.customButtons());
        assertEquals(ButtonPosition.BELOW_MENU, effectivePosition(MAIN_MENU, kept.id));
        assertEquals(id(BETTER_MENU_BUTTONS), orderedButtonIds(MAIN_MENU).get(3));
        assertEquals(kept.id, orderedButtonIds(MAIN_MENU).getLast());
    }
}
