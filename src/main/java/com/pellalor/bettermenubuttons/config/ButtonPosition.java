/*
 * Lists every placement a menu button can take and groups them for callers. There are side
 * placements (a plain left or right of menu slot and five numbered rows per side), icon slots,
 * corners, below the menu, the vanilla spot and hidden. row turns a row index into a side row
 * constant, and the predicates classify a value.
 */
package com.pellalor.bettermenubuttons.config;

public enum ButtonPosition {
    VANILLA,
    LEFT_OF_MENU,
    RIGHT_OF_MENU,
    LEFT_ROW_1,
    RIGHT_ROW_1,
    LEFT_ROW_2,
    RIGHT_ROW_2,
    LEFT_ROW_3,
    RIGHT_ROW_3,
    LEFT_ROW_4,
    RIGHT_ROW_4,
    LEFT_ROW_5,
    RIGHT_ROW_5,
    ICON_SLOT_1,
    ICON_SLOT_2,
    ICON_SLOT_3,
    ICON_SLOT_4,
    ICON_SLOT_5,
    BELOW_MENU,
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    HIDDEN;

    /**
     * The row index is zero based, and any value other than 0 to 3 falls to row 5, including
     * negatives; for example, row(7, true) and row(-1, true) both give LEFT_ROW_5.
     */
    public static ButtonPosition row(int row, boolean left) {
        return switch (row) {
            case 0 -> left ? LEFT_ROW_1 : RIGHT_ROW_1;
            case 1 -> left ? LEFT_ROW_2 : RIGHT_ROW_2;
            case 2 -> left ? LEFT_ROW_3 : RIGHT_ROW_3;
            case 3 -> left ? LEFT_ROW_4 : RIGHT_ROW_4;
            default -> left ? LEFT_ROW_5 : RIGHT_ROW_5;
        };
    }

    /**
     * True for the two OF_MENU constants and the ten row constants; icon slots, corners,
     * BELOW_MENU, VANILLA and HIDDEN all give false.
     */
    public boolean isSide() {
        return isLeftSide() || isRightSide();
    }

    public boolean isLeftSide() {
        return switch (this) {
            case LEFT_OF_MENU, LEFT_ROW_1, LEFT_ROW_2, LEFT_ROW_3, LEFT_ROW_4, LEFT_ROW_5 -> true;
            default -> false;
        };
    }

    public boolean isRightSide() {
        return switch (this) {
            case RIGHT_OF_MENU, RIGHT_ROW_1, RIGHT_ROW_2, RIGHT_ROW_3, RIGHT_ROW_4, RIGHT_ROW_5 -> true;
            default -> false;
        };
    }

    /**
     * Only the four TOP_ and BOTTOM_ constants count as corners.
     */
    public boolean isCorner() {
        return isLeftCorner() || isRightCorner();
    }

    public boolean isLeftCorner() {
        return this == TOP_LEFT || this == BOTTOM_LEFT;
    }

    public boolean isRightCorner() {
        return this == TOP_RIGHT || this == BOTTOM_RIGHT;
    }
}
