/*
 * Positions menu widgets around a 204-pixel menu centred on the screen, for the main, pause and
 * options menus. One path takes a plain list plus a SocialButtonMode. The other resolves each
 * button's configured position by id, hides HIDDEN buttons, and places buttons that share a
 * position as one row. In that path, icon-slot and below-menu buttons go into centred rows that
 * wrap. MenuGeometry supplies the y of each menu row and of the icon row, either from fixed offset
 * tables or from rows measured on screen.
 */
package com.pellalor.bettermenubuttons.layout;

import com.pellalor.bettermenubuttons.compat.ModMenuIntegration;
import com.pellalor.bettermenubuttons.config.BetterMenuButtonsConfig;
import com.pellalor.bettermenubuttons.config.ButtonPosition;
import com.pellalor.bettermenubuttons.config.MenuArea;
import com.pellalor.bettermenubuttons.config.MenuButton;
import com.pellalor.bettermenubuttons.config.SocialButtonMode;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.components.AbstractWidget;

public class SocialButtonLayout {

    /**
     * Slot maths assumes 20-pixel buttons and 4-pixel gaps, so neighbouring slots are 24 pixels
     * apart; MARGIN keeps buttons off the screen edges.
     */
    private static final int BUTTON_SIZE = 20;
    private static final int GAP = 4;
    private static final int MARGIN = 6;
    /**
     * The default icon row sits 4 pixels above its reference menu row.
     */
    private static final int VANILLA_ICON_ROW_Y_OFFSET = -4;
    private static final int VANILLA_MENU_WIDTH = 204;
    /**
     * Offsets of the five menu rows from menuTop; geometry() replaces the last entry with
     * menuBottom - BUTTON_SIZE.
     */
    private static final int[] MAIN_MENU_ROWS = {0, 24, 48, 76, 104};
    private static final int[] PAUSE_MENU_ROWS = {0, 24, 52, 80, 104};
    private static final int[] OPTIONS_MENU_ROWS = {0, 24, 48, 72, 96};

    private SocialButtonLayout() {}

    /**
     * REMOVE hides and disables every button. Other modes show them again and lay them out against
     * the first button's current y, so that button must already be positioned.
     */
    public static void apply(
            int screenWidth,
            int screenHeight,
            int menuTop,
            int menuBottom,
            List<AbstractWidget> socialButtons,
            SocialButtonMode mode
    ) {
        if (socialButtons.isEmpty()) {
            return;
        }

        if (mode == SocialButtonMode.REMOVE) {
            for (AbstractWidget button : socialButtons) {
                button.visible = false;
                button.active = false;
            }
            return;
        }

        // Buttons hidden by an earlier REMOVE are made visible and active again.
        for (AbstractWidget button : socialButtons) {
            // Only buttons that were hidden get active set; visible ones keep their current active
            // state.
            if (!button.visible) {
                button.active = true;
            }
            button.visible = true;
        }

        // With screenWidth 427, menuLeft = 213 - 102 = 111 and menuRight = 315.
        int menuLeft = (screenWidth / 2) - (VANILLA_MENU_WIDTH / 2);
        int menuRight = menuLeft + VANILLA_MENU_WIDTH;
        int referenceY = socialButtons.getFirst().getY();
        switch (mode) {
            case SocialButtonMode.SPREAD -> placeSpread(menuLeft, menuRight, referenceY, socialButtons);
            case SocialButtonMode.CORNERS -> placeCorners(screenWidth, screenHeight, socialButtons);
            // Starts GAP below the menu but is clamped to stay MARGIN above the screen bottom;
            // with height 240 and menuBottom 230 the y is min(214, 234) = 214.
            case SocialButtonMode.BELOW -> placeRowsCentered(
                    screenWidth,
                    screenWidth / 2,
                    Math.min(screenHeight - BUTTON_SIZE - MARGIN, menuBottom + GAP),
                    socialButtons
            );
            case SocialButtonMode.SPLIT_AROUND -> placeSplitAround(menuLeft, menuRight, referenceY, socialButtons);
            case REMOVE -> {}
        }
    }

    /**
     * Takes the menu edges from the vanilla width and the rows from the fixed offset table.
     */
    public static void apply(
            int screenWidth,
            int screenHeight,
            int menuTop,
            int menuBottom,
            MenuArea area,
            Map<MenuButton, AbstractWidget> buttons
    ) {
        int menuLeft = (screenWidth / 2) - (VANILLA_MENU_WIDTH / 2);
        int menuRight = menuLeft + VANILLA_MENU_WIDTH;
        apply(screenWidth, screenHeight, menuLeft, menuRight, geometry(area, menuTop, menuBottom), area, buttons);
    }

    public static void apply(
            int screenWidth,
            int screenHeight,
            int menuLeft,
            int menuRight,
            int menuTop,
            int menuBottom,
            MenuArea area,
            Map<MenuButton, AbstractWidget> buttons
    ) {
        apply(screenWidth, screenHeight, menuLeft, menuRight, geometry(area, menuTop, menuBottom), area, buttons);
    }

    /**
     * Rekeys the map by config id, keeping the map's iteration order, then delegates.
     */
    public static void apply(
            int screenWidth,
            int screenHeight,
            int menuLeft,
            int menuRight,
            MenuGeometry geometry,
            MenuArea area,
            Map<MenuButton, AbstractWidget> buttons
    ) {
        Map<String, AbstractWidget> buttonsById = new LinkedHashMap<>();
        for (Map.Entry<MenuButton, AbstractWidget> entry : buttons.entrySet()) {
            buttonsById.put(BetterMenuButtonsConfig.id(entry.getKey()), entry.getValue());
        }
        applyById(screenWidth, screenHeight, menuLeft, menuRight, geometry, area, buttonsById);
    }

    /**
     * Visits buttons in the area's configured order. Ids missing from the map are skipped, and
     * widgets whose ids are not in that order are left untouched.
     */
    public static void applyById(
            int screenWidth,
            int screenHeight,
            int menuLeft,
            int menuRight,
            MenuGeometry geometry,
            MenuArea area,
            Map<String, AbstractWidget> buttons
    ) {
        if (buttons.isEmpty()) {
            return;
        }

        // LEFT_OF_MENU and RIGHT_OF_MENU use the topmost y among all widgets in the map, hidden
        // ones included, taken before anything moves.
        int referenceY = buttons.values().stream()
                .mapToInt(AbstractWidget::getY)
                .min()
                .orElse(geometry.menuBottom() + GAP);

        // EnumMap iterates in ButtonPosition declaration order, so groups are placed in that order
        // while each group keeps the configured button order.
        Map<ButtonPosition, List<AbstractWidget>> grouped = new EnumMap<>(ButtonPosition.class);
        List<AbstractWidget> vanillaIconButtons = new ArrayList<>();
        List<AbstractWidget> belowMenuButtons = new ArrayList<>();
        for (String buttonId : BetterMenuButtonsConfig.orderedButtonIds(area)) {
            AbstractWidget button = buttons.get(buttonId);
            if (button == null) {
                continue;
            }
            ButtonPosition position = BetterMenuButtonsConfig.effectivePosition(area, buttonId);
            if (position == ButtonPosition.HIDDEN) {
                button.visible = false;
                button.active = false;
            } else {
                // A button hidden by an earlier layout is made active again.
                if (!button.visible) {
                    button.active = true;
                }
                button.visible = true;
                // Icon-slot and below-menu buttons are left for the second pass, because they are
                // laid out together as centred rows.
                if (!BetterMenuButtonsConfig.isVanillaIconSlot(area, position) && position != ButtonPosition.BELOW_MENU) {
                    grouped.computeIfAbsent(position, ignored -> new ArrayList<>()).add(button);
                }
            }
        }

        for (String buttonId : BetterMenuButtonsConfig.orderedButtonIds(area)) {
            AbstractWidget button = buttons.get(buttonId);
            if (button == null) {
                continue;
            }
            ButtonPosition position = BetterMenuButtonsConfig.effectivePosition(area, buttonId);
            if (BetterMenuButtonsConfig.isVanillaIconSlot(area, position)) {
                button.visible = true;
                vanillaIconButtons.add(button);
            } else if (position == ButtonPosition.BELOW_MENU) {
                button.visible = true;
                belowMenuButtons.add(button);
            }
        }

        for (Map.Entry<ButtonPosition, List<AbstractWidget>> entry : grouped.entrySet()) {
            placePosition(
                    entry.getKey(),
                    screenWidth,
                    screenHeight,
                    menuLeft,
                    menuRight,
                    referenceY,
                    geometry,
                    area,
                    entry.getValue()
            );
        }
        int belowMenuY = Math.min(screenHeight - BUTTON_SIZE - MARGIN, geometry.menuBottom() + GAP);

        // All icon-slot buttons share one centred, wrapping row at the icon-row y in configured
        // order, rather than each sitting at its own slot x.
        if (!vanillaIconButtons.isEmpty()) {
            int iconSlotY = iconSlotY(area, geometry, screenHeight);
            placeRowsCentered(
                    screenWidth,
                    screenWidth / 2,
                    iconSlotY,
                    vanillaIconButtons
            );
        }

        if (!belowMenuButtons.isEmpty()) {
            placeRowsCentered(
                    screenWidth,
                    screenWidth / 2,
                    belowMenuY,
                    belowMenuButtons
            );
        }
    }

    /**
     * Row i is menuTop plus its offset, except the last row, which is pinned to menuBottom - 20.
     * For MAIN_MENU with top 100 and bottom 228 this gives rows 100, 124, 148, 176 and 208, and an
     * icon row of 172.
     */
    public static MenuGeometry geometry(MenuArea area, int menuTop, int menuBottom) {
        int[] offsets = switch (area) {
            case MAIN_MENU -> MAIN_MENU_ROWS;
            case PAUSE_MENU -> PAUSE_MENU_ROWS;
            case OPTIONS_MENU -> OPTIONS_MENU_ROWS;
        };
        int[] rowYs = new int[offsets.length];
        for (int i = 0; i < offsets.length; i++) {
            rowYs[i] = i == offsets.length - 1 ? menuBottom - BUTTON_SIZE : menuTop + offsets[i];
        }
        return new MenuGeometry(menuTop, menuBottom, rowYs, defaultIconRowY(area, rowYs));
    }

    public static MenuGeometry geometry(MenuArea area, int menuTop, int menuBottom, List<Integer> actualRows) {
        return geometry(area, menuTop, menuBottom, actualRows, null);
    }

    /**
     * Overrides the table rows with rows measured on screen, deduplicated and sorted. With no
     * measured rows it returns the table geometry, replacing only the icon row if one is given.
     */
    public static MenuGeometry geometry(
            MenuArea area,
            int menuTop,
            int menuBottom,
            List<Integer> actualRows,
            Integer actualIconRowY
    ) {
        MenuGeometry fallback = geometry(area, menuTop, menuBottom);
        if (actualRows.isEmpty()) {
            return actualIconRowY == null ? fallback : fallback.withIconRowY(actualIconRowY);
        }

        List<Integer> rows = actualRows.stream()
                .distinct()
                .sorted()
                .toList();
        // Works on a copy so that any slot not overwritten keeps its table value.
        int[] rowYs = fallback.rowYs().clone();
        // Four measured pause rows fill slots 0, 1, 3 and 4, leaving slot 2 from the table;
        // otherwise rows fill from the top and rows beyond the fifth are not stored.
        if (area == MenuArea.PAUSE_MENU && rows.size() == 4) {
            rowYs[0] = rows.get(0);
            rowYs[1] = rows.get(1);
            rowYs[3] = rows.get(2);
            rowYs[4] = rows.get(3);
        } else {
            for (int i = 0; i < Math.min(rowYs.length, rows.size()); i++) {
                rowYs[i] = rows.get(i);
            }
        }

        // Grows the bounds to cover every measured row: the top becomes the smaller of menuTop and
        // the first row, and the bottom the larger of menuBottom and the last row plus 20.
        int actualBottom = Math.max(menuBottom, rows.getLast() + BUTTON_SIZE);
        int iconRowY = actualIconRowY == null ? defaultIconRowY(area, rowYs) : actualIconRowY;
        return new MenuGeometry(Math.min(menuTop, rows.getFirst()), actualBottom, rowYs, iconRowY);
    }

    /**
     * LEFT groups end GAP left of menuLeft and RIGHT groups start GAP right of menuRight; ROW_n
     * uses geometry row n-1, and corner groups sit MARGIN in from the edges.
     */
    private static void placePosition(
            ButtonPosition position,
            int screenWidth,
            int screenHeight,
            int menuLeft,
            int menuRight,
            int referenceY,
            MenuGeometry geometry,
            MenuArea area,
            List<AbstractWidget> buttons
    ) {
        switch (position) {
            case LEFT_OF_MENU -> placeRowRightAligned(menuLeft - GAP, referenceY, buttons);
            case RIGHT_OF_MENU -> placeRowLeftAligned(menuRight + GAP, referenceY, buttons);
            case LEFT_ROW_1 -> placeRowRightAligned(menuLeft - GAP, geometry.rowY(0), buttons);
            case RIGHT_ROW_1 -> placeRowLeftAligned(menuRight + GAP, geometry.rowY(0), buttons);
            case LEFT_ROW_2 -> placeRowRightAligned(menuLeft - GAP, geometry.rowY(1), buttons);
            case RIGHT_ROW_2 -> placeRowLeftAligned(menuRight + GAP, geometry.rowY(1), buttons);
            case LEFT_ROW_3 -> placeRowRightAligned(menuLeft - GAP, geometry.rowY(2), buttons);
            case RIGHT_ROW_3 -> placeRowLeftAligned(menuRight + GAP, geometry.rowY(2), buttons);
            case LEFT_ROW_4 -> placeRowRightAligned(menuLeft - GAP, geometry.rowY(3), buttons);
            case RIGHT_ROW_4 -> placeRowLeftAligned(menuRight + GAP, geometry.rowY(3), buttons);
            case LEFT_ROW_5 -> placeRowRightAligned(menuLeft - GAP, geometry.rowY(4), buttons);
            case RIGHT_ROW_5 -> placeRowLeftAligned(menuRight + GAP, geometry.rowY(4), buttons);
            case ICON_SLOT_1 -> placeRowLeftAligned(iconSlotX(area, screenWidth, 0), iconSlotY(area, geometry, screenHeight), buttons);
            case ICON_SLOT_2 -> placeRowLeftAligned(iconSlotX(area, screenWidth, 1), iconSlotY(area, geometry, screenHeight), buttons);
            case ICON_SLOT_3 -> placeRowLeftAligned(iconSlotX(area, screenWidth, 2), iconSlotY(area, geometry, screenHeight), buttons);
            case ICON_SLOT_4 -> placeRowLeftAligned(iconSlotX(area, screenWidth, 3), iconSlotY(area, geometry, screenHeight), buttons);
            case ICON_SLOT_5 -> placeRowLeftAligned(iconSlotX(area, screenWidth, 4), iconSlotY(area, geometry, screenHeight), buttons);
            case BELOW_MENU -> placeRowsCentered(
                    screenWidth,
                    screenWidth / 2,
                    Math.min(screenHeight - BUTTON_SIZE - MARGIN, geometry.menuBottom() + GAP),
                    buttons
            );
            case TOP_LEFT -> placeRowLeftAligned(MARGIN, MARGIN, buttons);
            case TOP_RIGHT -> placeRowRightAligned(screenWidth - MARGIN, MARGIN, buttons);
            case BOTTOM_LEFT -> placeRowLeftAligned(MARGIN, screenHeight - BUTTON_SIZE - MARGIN, buttons);
            case BOTTOM_RIGHT -> placeRowRightAligned(screenWidth - MARGIN, screenHeight - BUTTON_SIZE - MARGIN, buttons);
            case HIDDEN -> {}
        }
    }

    /**
     * Count is at least 1 and the index is clamped to the last slot; with 3 slots and width 427
     * the row is 68 wide, starts at 179, and slot 1 is at 203.
     */
    private static int iconSlotX(MenuArea area, int screenWidth, int slotIndex) {
        int count = Math.max(1, BetterMenuButtonsConfig.vanillaIconSlotCount(area));
        int width = BUTTON_SIZE * count + GAP * (count - 1);
        int left = (screenWidth / 2) - (width / 2);
        return left + (BUTTON_SIZE + GAP) * Math.min(slotIndex, count - 1);
    }

    /**
     * After an inserted menu row, icons move one step below row 2 (pause) or row 3, clamped to
     * MARGIN above the screen bottom.
     */
    private static int iconSlotY(MenuArea area, MenuGeometry geometry, int screenHeight) {
        if (ModMenuIntegration.hasInsertedRow(area)) {
            return Math.min(screenHeight - BUTTON_SIZE - MARGIN, geometry.insertedIconRowY(area));
        }
        return geometry.iconRowY();
    }

    private static int defaultIconRowY(MenuArea area, int[] rowYs) {
        // Pause uses row 2 and the other menus use row 3.
        int originalIconRow = area == MenuArea.PAUSE_MENU ? 2 : 3;
        return rowYs[originalIconRow] + VANILLA_ICON_ROW_Y_OFFSET;
    }

    /**
     * A single button is centred by its own width; otherwise x is rounded so the first button
     * starts at left and the last at right - 20. With left 111, right 315 and three buttons, x is
     * 111, 203 and 295.
     */
    private static void placeSpread(int left, int right, int y, List<AbstractWidget> buttons) {
        if (buttons.size() == 1) {
            buttons.getFirst().setPosition((left + right - buttons.getFirst().getWidth()) / 2, y);
            return;
        }

        int available = right - left - BUTTON_SIZE;
        int last = buttons.size() - 1;
        for (int i = 0; i < buttons.size(); i++) {
            int x = left + Math.round((available * (float) i) / last);
            buttons.get(i).setPosition(x, y);
        }
    }

    /**
     * Button i goes to corner i % 4 (top-left, top-right, bottom-left, bottom-right). Each further
     * round stacks 24 pixels down at the top corners and up at the bottom ones, so the fifth
     * button lands at (6, 30).
     */
    private static void placeCorners(int screenWidth, int screenHeight, List<AbstractWidget> buttons) {
        int[][] corners = new int[][]{
                {MARGIN, MARGIN},
                {screenWidth - BUTTON_SIZE - MARGIN, MARGIN},
                {MARGIN, screenHeight - BUTTON_SIZE - MARGIN},
                {screenWidth - BUTTON_SIZE - MARGIN, screenHeight - BUTTON_SIZE - MARGIN}
        };

        for (int i = 0; i < buttons.size(); i++) {
            int[] corner = corners[i % corners.length];
            int row = i / corners.length;
            int x = corner[0];
            int y = corner[1] + (corner[1] == MARGIN ? row : -row) * (BUTTON_SIZE + GAP);
            buttons.get(i).setPosition(x, y);
        }
    }

    /**
     * Centres on the sum of actual widths plus gaps; three 20-pixel buttons total 68, so the row
     * starts at centerX - 34.
     */
    private static void placeRowCentered(int centerX, int y, List<AbstractWidget> buttons) {
        int totalWidth = buttons.stream().mapToInt(AbstractWidget::getWidth).sum()
                + GAP * (buttons.size() - 1);
        int x = centerX - totalWidth / 2;
        for (AbstractWidget button : buttons) {
            button.setPosition(x, y);
            x += button.getWidth() + GAP;
        }
    }

    /**
     * Splits the list into rows that fit the width inside both margins and stacks them 24 pixels
     * apart going down. Each row is centred on its own width, so with screenWidth 100, 7 buttons
     * form rows of 3, 3 and 1.
     */
    private static void placeRowsCentered(int screenWidth, int centerX, int y, List<AbstractWidget> buttons) {
        int maxButtonsPerRow = maxButtonsPerRow(screenWidth - MARGIN * 2);
        for (int start = 0; start < buttons.size(); start += maxButtonsPerRow) {
            int end = Math.min(buttons.size(), start + maxButtonsPerRow);
            placeRowCentered(centerX, y + (start / maxButtonsPerRow) * (BUTTON_SIZE + GAP), buttons.subList(start, end));
        }
    }

    /**
     * x advances by each button's own width plus GAP, so buttons of mixed widths line up.
     */
    private static void placeRowLeftAligned(int x, int y, List<AbstractWidget> buttons) {
        for (AbstractWidget button : buttons) {
            button.setPosition(x, y);
            x += button.getWidth() + GAP;
        }
    }

    /**
     * The last button's right edge lands exactly on right.
     */
    private static void placeRowRightAligned(int right, int y, List<AbstractWidget> buttons) {
        int totalWidth = widthFor(buttons);
        placeRowLeftAligned(right - totalWidth, y, buttons);
    }

    /**
     * The left side takes the larger half, so 5 buttons split 3 left and 2 right.
     */
    private static void placeSplitAround(int menuLeft, int menuRight, int y, List<AbstractWidget> buttons) {
        int leftCount = (buttons.size() + 1) / 2;
        int rightCount = buttons.size() - leftCount;

        int leftWidth = widthFor(buttons.subList(0, leftCount));
        int x = menuLeft - GAP - leftWidth;
        for (int i = 0; i < leftCount; i++) {
            AbstractWidget button = buttons.get(i);
            button.setPosition(x, y);
            x += button.getWidth() + GAP;
        }

        x = menuRight + GAP;
        for (int i = leftCount; i < leftCount + rightCount; i++) {
            AbstractWidget button = buttons.get(i);
            button.setPosition(x, y);
            x += button.getWidth() + GAP;
        }
    }

    /**
     * An empty list gives 0 instead of -GAP.
     */
    private static int widthFor(List<AbstractWidget> buttons) {
        if (buttons.isEmpty()) {
            return 0;
        }
        return buttons.stream().mapToInt(AbstractWidget::getWidth).sum()
                + GAP * (buttons.size() - 1);
    }

    /**
     * n buttons need 24n - 4 pixels, so n = (width + 4) / 24, and at least 1; 88 pixels fit 3.
     */
    private static int maxButtonsPerRow(int availableWidth) {
        return Math.max(1, (availableWidth + GAP) / (BUTTON_SIZE + GAP));
    }

    /**
     * Ceiling division with a minimum of 1; 7 buttons at 3 per row need 3 rows.
     */
    private static int rowsNeeded(int availableWidth, int buttonCount) {
        int maxButtonsPerRow = maxButtonsPerRow(availableWidth);
        return Math.max(1, (buttonCount + maxButtonsPerRow - 1) / maxButtonsPerRow);
    }

    /**
     * Menu bounds, each menu row's y and the icon row's y for one layout pass.
     */
    public record MenuGeometry(int menuTop, int menuBottom, int[] rowYs, int iconRowY) {
        /**
         * An index past the last row returns the last row.
         */
        public int rowY(int rowIndex) {
            return rowYs[Math.min(rowIndex, rowYs.length - 1)];
        }

        /**
         * One 24-pixel step below row 2 in the pause menu and below row 3 elsewhere.
         */
        public int insertedIconRowY(MenuArea area) {
            int insertedRow = area == MenuArea.PAUSE_MENU ? 2 : 3;
            return rowY(insertedRow) + BUTTON_SIZE + GAP;
        }

        /**
         * The copy shares this instance's rowYs array.
         */
        public MenuGeometry withIconRowY(int iconRowY) {
            return new MenuGeometry(menuTop, menuBottom, rowYs, iconRowY);
        }
    }
}
