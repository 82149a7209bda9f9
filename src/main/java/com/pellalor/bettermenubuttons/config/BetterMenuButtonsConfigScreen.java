package com.pellalor.bettermenubuttons.config;

import com.pellalor.bettermenubuttons.compat.ModMenuIntegration;
import com.pellalor.bettermenubuttons.layout.SocialButtonLayout;
import com.pellalor.bettermenubuttons.mixin.OptionsScreenAccessor;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CommonButtons;
import net.minecraft.client.gui.components.SpriteIconButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.LevelSummary;

/**
 * The widgets are thrown away and rebuilt from config whenever anything changes. The three lists
 * keep extra references to subsets of the added widgets, so rendering, outlining, click routing
 * and cleanup can reach them by kind.
 */
public class BetterMenuButtonsConfigScreen extends Screen {
    private static final int BUTTON_HEIGHT = 20;
    private static final int ICON_SIZE = 20;
    private static final int GAP = 4;
    private static final int AREA_BUTTON_WIDTH = 96;
    private static final int SCREEN_MARGIN = 8;
    private static final int POPUP_PADDING = 6;
    /**
     * The preview is scaled against this 480x240 design size, and the scale is clamped between
     * MIN_PREVIEW_SCALE and 1, so on large screens the mock-up keeps its design size instead of
     * growing.
     */
    private static final int DESIGN_PREVIEW_WIDTH = 480;
    private static final int DESIGN_PREVIEW_HEIGHT = 240;
    private static final float MIN_PREVIEW_SCALE = 0.55F;
    private static final int SIDE_BUTTON_WIDTH = 132;
    private static final int VANILLA_MENU_WIDTH = 204;
    private static final int OPTIONS_MENU_WIDTH = 308;
    private static final int OPTIONS_COLUMN_GAP = 8;
    private static final int VANILLA_ICON_ROW_Y_OFFSET = 0;
    private static final int HALF_BUTTON_WIDTH = 98;
    /**
     * These are unscaled y offsets of the five menu rows from the menu top. They are shared by
     * rawPreviewRowY and previewGeometry, which scale them separately.
     */
    private static final int[] MAIN_MENU_ROWS = new int[]{0, 24, 48, 76, 104};
    private static final int[] PAUSE_MENU_ROWS = new int[]{0, 24, 52, 80, 104};
    private static final int[] OPTIONS_MENU_ROWS = new int[]{64, 88, 112, 136, 160};
    /**
     * Sprite ids in the default namespace are drawn at 15x15 inside the 20-wide icon buttons built
     * by spriteButton.
     */
    private static final Identifier BUG_REPORT_SPRITE = Identifier.withDefaultNamespace("pause_menu/bug");
    private static final Identifier FEEDBACK_SPRITE = Identifier.withDefaultNamespace("pause_menu/social_interactions");
    private static final Identifier PLAYER_REPORTING_SPRITE = Identifier.withDefaultNamespace("pause_menu/player_reporting");

    private final Screen parent;
    /**
     * These are the "+" slot markers. Their alpha pulses every frame and they get outlines, so
     * they must be tracked apart from the other widgets.
     */
    private final List<AbstractWidget> positionPreviewWidgets = new ArrayList<>();
    /**
     * These are the icons already placed in the preview. Any CustomJoinIconButton among them is
     * closed before the list is cleared or the screen is removed.
     */
    private final List<PlacedPreviewButton> placedPreviewButtons = new ArrayList<>();
    /**
     * These are the picker icons. mouseClicked tests them before anything else, so they win over
     * widgets lying underneath the popup.
     */
    private final List<PlacedPreviewButton> popupWidgets = new ArrayList<>();

    private MenuArea selectedArea = MenuArea.MAIN_MENU;
    /**
     * Null means the picker is closed. Otherwise this is the slot the picked button goes to; the
     * Hide button sets it to HIDDEN.
     */
    private ButtonPosition popupPosition;
    /**
     * This is set only when a placed icon was clicked. The picked button is then swapped with this
     * id instead of being moved into a slot.
     */
    private String popupSwapButton;
    /**
     * This is the position inside a shared row (side, corner, below-menu or vanilla icon row)
     * where the picked button is inserted.
     */
    private int popupInsertionIndex;
    /**
     * popupX and popupY start as the requested anchor. addButtonPickerPopup then overwrites them
     * with clamped values, so later rebuilds reuse the clamped spot.
     */
    private int popupX;
    private int popupY;
    /**
     * The size is zero while the picker is closed. The hit tests still check popupPosition first.
     */
    private int popupWidth;
    private int popupHeight;

    /**
     * Opens on the main menu area.
     */
    public BetterMenuButtonsConfigScreen(Screen parent) {
        this(parent, MenuArea.MAIN_MENU);
    }

    public BetterMenuButtonsConfigScreen(Screen parent, MenuArea selectedArea) {
        super(Component.literal("Move buttons"));
        this.parent = parent;
        this.selectedArea = selectedArea;
    }

    @Override
    protected void init() {
        closeCustomPreviewButtons();
        positionPreviewWidgets.clear();
        placedPreviewButtons.clear();
        popupWidgets.clear();
        PreviewLayout layout = previewLayout();
        // The three 96-wide tabs plus two 4-px gaps make a 296-px group. At centerX 240 it starts
        // at x 92.
        int areaButtonLeft = layout.centerX() - (AREA_BUTTON_WIDTH * 3 + GAP * 2) / 2;
        addRenderableWidget(Button.builder(areaText(MenuArea.MAIN_MENU), button -> selectArea(MenuArea.MAIN_MENU))
                .bounds(areaButtonLeft, SCREEN_MARGIN, AREA_BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());
        addRenderableWidget(Button.builder(areaText(MenuArea.PAUSE_MENU), button -> selectArea(MenuArea.PAUSE_MENU))
                .bounds(areaButtonLeft + AREA_BUTTON_WIDTH + GAP, SCREEN_MARGIN, AREA_BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());
        addRenderableWidget(Button.builder(areaText(MenuArea.OPTIONS_MENU), button -> selectArea(MenuArea.OPTIONS_MENU))
                .bounds(areaButtonLeft + AREA_BUTTON_WIDTH * 2 + GAP * 2, SCREEN_MARGIN, AREA_BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());

        // The Add/Rename/Remove row for custom join buttons is only offered in the main menu area.
        if (selectedArea == MenuArea.MAIN_MENU) {
            addCustomButtonControls(layout);
        }

        // Decorative buttons are added first, then markers, placed icons and finally the popup.
        // Renderables draw in the order they were added, so the popup ends up on top.
        if (selectedArea == MenuArea.MAIN_MENU) {
            addMainMenuPreview(layout);
        } else if (selectedArea == MenuArea.PAUSE_MENU) {
            addPauseMenuPreview(layout);
        } else {
            addOptionsMenuPreview(layout);
        }
        addPositionPreviewButtons(layout);
        addPlacedPreviewButtons(layout);
        addButtonPickerPopup(layout);

        int footerY = footerY();
        // Three 64-px buttons with two 4-px gaps total 200 px, which is the width footerLeft
        // centers.
        int footerButtonWidth = 64;
        int footerLeft = footerLeft();
        // Reset also drops any open picker, because its slot may no longer match the reset layout.
        addRenderableWidget(Button.builder(Component.literal("Reset"), button -> {
            BetterMenuButtonsConfig.reset(selectedArea);
            popupPosition = null;
            popupSwapButton = null;
            rebuildWidgets();
        }).bounds(footerLeft, footerY, footerButtonWidth, BUTTON_HEIGHT).build());
        // Hide reuses the picker with the HIDDEN slot, anchored at the Hide button. Choosing an
        // icon there hides it through moveButtonToPopupPosition.
        addRenderableWidget(Button.builder(Component.literal("Hide"), button -> openButtonPicker(
                ButtonPosition.HIDDEN,
                0,
                button.getX(),
                button.getY()
        )).bounds(footerLeft + footerButtonWidth + GAP, footerY, footerButtonWidth, BUTTON_HEIGHT).build());
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> saveAndClose())
                .bounds(footerLeft + (footerButtonWidth + GAP) * 2, footerY, footerButtonWidth, BUTTON_HEIGHT).build());
    }

    private void addCustomButtonControls(PreviewLayout layout) {
        // Four 76-px buttons with three gaps span 316 px. They sit at y 32, just under the tabs,
        // which cover y 8 to 28.
        int y = 32;
        int width = 76;
        int left = layout.centerX() - (width * 4 + GAP * 3) / 2;
        addRenderableWidget(Button.builder(Component.literal("Add Server"), button -> openAddServerScreen())
                .bounds(left, y, width, BUTTON_HEIGHT)
                .build());
        addRenderableWidget(Button.builder(Component.literal("Add World"), button -> openAddWorldScreen())
                .bounds(left + width + GAP, y, width, BUTTON_HEIGHT)
                .build());
        addRenderableWidget(Button.builder(Component.literal("Rename"), button -> openRenameCustomButtonScreen())
                .bounds(left + (width + GAP) * 2, y, width, BUTTON_HEIGHT)
                .build());
        addRenderableWidget(Button.builder(Component.literal("Remove"), button -> openRemoveCustomButtonScreen())
                .bounds(left + (width + GAP) * 3, y, width, BUTTON_HEIGHT)
                .build());
    }

    private int footerLeft() {
        // Centers the 200-px footer group; on a 320-wide screen it starts at x 60.
        int footerWidth = 200;
        return (this.width - footerWidth) / 2;
    }

    private int footerY() {
        // Puts the footer one margin above the bottom edge; at height 240 that is y 212.
        return this.height - BUTTON_HEIGHT - SCREEN_MARGIN;
    }

    private void addMainMenuPreview(PreviewLayout layout) {
        // Row y values come from previewGeometry, so they follow the shifted rows used when
        // ModMenuIntegration reports an inserted row. The scaled(2) inset with a scaled(200) width
        // keeps each full button inside the scaled 204-px menu.
        SocialButtonLayout.MenuGeometry geometry = previewGeometry(layout);
        int menuLeft = layout.menuLeft();

        addDecorativeButton(layout, "Singleplayer", menuLeft + layout.scaled(2), geometry.rowY(0), layout.scaled(200));
        addDecorativeButton(layout, "Multiplayer", menuLeft + layout.scaled(2), geometry.rowY(1), layout.scaled(200));
        addDecorativeButton(layout, "Realms", menuLeft + layout.scaled(2), geometry.rowY(2), layout.scaled(200));
        if (ModMenuIntegration.hasInsertedRow(MenuArea.MAIN_MENU)) {
            addDecorativeButton(layout, "Mods", menuLeft + layout.scaled(2), geometry.rowY(3), layout.scaled(200));
        }
        // With an inserted Mods row the bottom row follows the shifted geometry row 4. Otherwise
        // it uses the raw table offset, 104 unscaled for the main menu.
        int bottomRowY = ModMenuIntegration.hasInsertedRow(MenuArea.MAIN_MENU) ? geometry.rowY(4) : rawPreviewRowY(layout, layout.mainMenuTop(), 4);
        addDecorativeButton(layout, "Options", menuLeft + layout.scaled(2), bottomRowY, layout.halfButtonWidth());
        // Quit is right-aligned by measuring back from the menu's right edge, with the same
        // scaled(2) inset as the left side.
        addDecorativeButton(layout, "Quit", layout.menuRight() - layout.halfButtonWidth() - layout.scaled(2), bottomRowY, layout.halfButtonWidth());
    }

    private void addPauseMenuPreview(PreviewLayout layout) {
        // Lays out the pause menu mock-up on the geometry rows: full-width Back to Game, a split
        // row, an optional Mods row, then Options and Disconnect.
        SocialButtonLayout.MenuGeometry geometry = previewGeometry(layout);
        int menuLeft = layout.menuLeft();

        addDecorativeButton(layout, "Back to Game", menuLeft, geometry.rowY(0), layout.menuWidth());
        addDecorativeButton(layout, "Advancements", menuLeft, geometry.rowY(1), layout.halfButtonWidth());
        addDecorativeButton(layout, "Stats", layout.menuRight() - layout.halfButtonWidth(), geometry.rowY(1), layout.halfButtonWidth());
        if (ModMenuIntegration.hasInsertedRow(MenuArea.PAUSE_MENU)) {
            addDecorativeButton(layout, "Mods", menuLeft, geometry.rowY(2), layout.menuWidth());
        }
        addDecorativeButton(layout, "Options", menuLeft, geometry.rowY(3), layout.menuWidth());
        addDecorativeButton(layout, "Disconnect", menuLeft, geometry.rowY(4), layout.menuWidth());
    }

    private void addOptionsMenuPreview(PreviewLayout layout) {
        // The options mock-up uses its own wider two-column frame. The first pair sits at menuTop,
        // and the next five pairs sit at the OPTIONS_MENU_ROWS offsets of 64 to 160, scaled.
        int menuLeft = layout.optionsMenuLeft();
        int menuTop = layout.optionsMenuTop();
        int menuRight = layout.optionsMenuRight();
        int columnWidth = layout.optionsColumnWidth();

        addDecorativeButton(layout, "FOV: ...", menuLeft, menuTop, columnWidth);
        addDecorativeButton(layout, "Online...", menuRight - columnWidth, menuTop, columnWidth);
        addDecorativeButton(layout, "Skin Customization...", menuLeft, rawPreviewRowY(layout, menuTop, 0), columnWidth);
        addDecorativeButton(layout, "Music & Sounds...", menuRight - columnWidth, rawPreviewRowY(layout, menuTop, 0), columnWidth);
        addDecorativeButton(layout, "Video Settings...", menuLeft, rawPreviewRowY(layout, menuTop, 1), columnWidth);
        addDecorativeButton(layout, "Controls...", menuRight - columnWidth, rawPreviewRowY(layout, menuTop, 1), columnWidth);
        addDecorativeButton(layout, "Language...", menuLeft, rawPreviewRowY(layout, menuTop, 2), columnWidth);
        addDecorativeButton(layout, "Chat Settings...", menuRight - columnWidth, rawPreviewRowY(layout, menuTop, 2), columnWidth);
        addDecorativeButton(layout, "Resource Packs...", menuLeft, rawPreviewRowY(layout, menuTop, 3), columnWidth);
        addDecorativeButton(layout, "Accessibility Settings...", menuRight - columnWidth, rawPreviewRowY(layout, menuTop, 3), columnWidth);
        addDecorativeButton(layout, "Telemetry Data...", menuLeft, rawPreviewRowY(layout, menuTop, 4), columnWidth);
        addDecorativeButton(layout, "Credits & Attribution...", menuRight - columnWidth, rawPreviewRowY(layout, menuTop, 4), columnWidth);
    }

    private void addDecorativeButton(PreviewLayout layout, String label, int x, int y, int width) {
        Button button = Button.builder(Component.literal(label), ignored -> {
                }).bounds(x, y, width, layout.buttonHeight())
                .build();
        addRenderableWidget(button);
    }

    /**
     * Walks the configured order and skips buttons that are unavailable or hidden. Each remaining
     * button gets an index within its slot and that slot's count, and coordinatesForPosition turns
     * the two into a screen position.
     */
    private void addPlacedPreviewButtons(PreviewLayout layout) {
        // Counters for slots that are numbered on the fly. merge returns the new total, so the
        // first button at a slot gets index 0 and the second gets 1.
        EnumMap<ButtonPosition, Integer> indexes = new EnumMap<>(ButtonPosition.class);
        // The vanilla icon row and the below-menu row are indexed ahead of time from the same
        // ordered walk. getOrDefault's 0 covers a button missing from the map.
        Map<String, Integer> vanillaIconIndexes = vanillaIconIndexes();
        Map<String, Integer> belowMenuIndexes = rowIndexes(ButtonPosition.BELOW_MENU);
        int vanillaIconCount = vanillaIconIndexes.size();
        int belowMenuCount = belowMenuIndexes.size();
        for (String button : BetterMenuButtonsConfig.orderedButtonIds(selectedArea)) {
            if (!BetterMenuButtonsConfig.isAvailableIn(selectedArea, button)) {
                continue;
            }
            ButtonPosition position = BetterMenuButtonsConfig.effectivePosition(selectedArea, button);
            if (position == ButtonPosition.HIDDEN) {
                continue;
            }

            int index;
            int count;
            // Every vanilla icon slot counts as one shared row: index and count span all of those
            // slots together, not each slot alone.
            if (BetterMenuButtonsConfig.isVanillaIconSlot(selectedArea, position)) {
                index = vanillaIconIndexes.getOrDefault(button, 0);
                count = vanillaIconCount;
            } else if (position == ButtonPosition.BELOW_MENU) {
                index = belowMenuIndexes.getOrDefault(button, 0);
                count = belowMenuCount;
            } else {
                index = indexes.merge(position, 1, Integer::sum) - 1;
                count = countButtonsAt(position);
            }
            // Copied into an effectively final local so the lambda can capture it. The lambda also
            // passes the button id, which opens the picker in swap mode.
            int insertionIndex = index;
            AbstractWidget widget = createIconButton(button, clicked -> openButtonPicker(position, insertionIndex, button, clicked.getX(), clicked.getY()));
            int[] coordinates = coordinatesForPosition(layout, position, index, count);
            widget.setPosition(coordinates[0], coordinates[1]);
            // Placed icons sit slightly translucent. The same 0.92 is reapplied every frame in
            // extractRenderState.
            widget.setAlpha(0.92F);
            placedPreviewButtons.add(new PlacedPreviewButton(widget, button));
            addRenderableWidget(widget);
        }
    }

    private void addPositionPreviewButtons(PreviewLayout layout) {
        // Adds "+" markers for side rows, the vanilla icon row, the below-menu row and the four
        // corners. Side markers sit ICON_SIZE plus scaled(4) outside the menu's left or right
        // edge, level with each geometry row.
        SocialButtonLayout.MenuGeometry geometry = previewGeometry(layout);
        int menuLeft = selectedArea == MenuArea.OPTIONS_MENU ? layout.optionsMenuLeft() : layout.menuLeft();
        int menuRight = selectedArea == MenuArea.OPTIONS_MENU ? layout.optionsMenuRight() : layout.menuRight();
        for (int row = 0; row < 5; row++) {
            ButtonPosition leftPosition = ButtonPosition.row(row, true);
            ButtonPosition rightPosition = ButtonPosition.row(row, false);
            // If the left slot of a row is a vanilla social side position for this area, the whole
            // row is skipped, right side included.
            if (BetterMenuButtonsConfig.isVanillaSocialSidePosition(selectedArea, leftPosition)) {
                continue;
            }
            int rowY = geometry.rowY(row);
            addSidePositionButtons(layout, leftPosition, menuLeft - ICON_SIZE - layout.scaled(4), rowY);
            addSidePositionButtons(layout, rightPosition, menuRight + layout.scaled(4), rowY);
        }
        addVanillaIconPositionButtons(layout, geometry);
        addBelowMenuPositionButtons(layout, geometry);
        int topLeftX = layout.safeLeft() + layout.cornerInset();
        int topRightX = layout.safeRight() - ICON_SIZE - layout.cornerInset();
        // Top corners go through topCornerY, which moves them down when they would overlap the
        // area tabs.
        addCornerPositionButtons(layout, ButtonPosition.TOP_LEFT, topLeftX, topCornerY(layout, topLeftX));
        addCornerPositionButtons(layout, ButtonPosition.TOP_RIGHT, topRightX, topCornerY(layout, topRightX));
        addCornerPositionButtons(layout, ButtonPosition.BOTTOM_LEFT, layout.safeLeft() + layout.cornerInset(), layout.previewBottom() - ICON_SIZE - layout.cornerInset());
        addCornerPositionButtons(layout, ButtonPosition.BOTTOM_RIGHT, layout.safeRight() - ICON_SIZE - layout.cornerInset(), layout.previewBottom() - ICON_SIZE - layout.cornerInset());
    }

    private void addPositionButton(PreviewLayout layout, ButtonPosition position, int insertionIndex, int x, int y) {
        // The marker opens the picker through the four-argument overload, so no swap id is set. It
        // is built at 0,0 and then moved to its clamped spot.
        AbstractWidget widget = Button.builder(
                        Component.literal("+"),
                        button -> openButtonPicker(position, insertionIndex, button.getX(), button.getY())
                ).bounds(0, 0, ICON_SIZE, ICON_SIZE)
                .build();
        widget.setPosition(layout.clampX(x), layout.clampY(y));
        // The starting alpha comes from previewAlpha; extractRenderState keeps updating it every
        // frame.
        widget.setAlpha(previewAlpha());
        positionPreviewWidgets.add(widget);
        addRenderableWidget(widget);
    }

    private void addVanillaIconPositionButtons(PreviewLayout layout, SocialButtonLayout.MenuGeometry geometry) {
        // Areas with no vanilla icon slots get no icon-row markers at all.
        if (BetterMenuButtonsConfig.vanillaIconSlotCount(selectedArea) <= 0) {
            return;
        }

        int y = iconSlotY(layout, geometry);
        int count = countVanillaIconButtons();
        ButtonPosition rowPosition = ButtonPosition.ICON_SLOT_1;
        // With an empty row there is one centered marker that inserts at 0. Otherwise the markers
        // sit one icon-plus-gap outside the first and last icons, inserting at 0 and at count.
        if (count == 0) {
            addPositionButton(layout, rowPosition, 0, layout.centerX() - ICON_SIZE / 2, y);
            return;
        }

        int leftX = dynamicIconRowX(layout, count, 0) - ICON_SIZE - GAP;
        int rightX = dynamicIconRowX(layout, count, count - 1) + ICON_SIZE + GAP;
        addPositionButton(layout, rowPosition, 0, leftX, y);
        // The right marker takes its y from the last icon's wrapped row, so it stays beside that
        // icon even when the row wraps.
        addPositionButton(layout, rowPosition, count, rightX, iconSlotY(layout, geometry, count - 1));
    }

    private void addBelowMenuPositionButtons(PreviewLayout layout, SocialButtonLayout.MenuGeometry geometry) {
        // Works the same way as the vanilla icon row, but from belowMenuY and counting only
        // BELOW_MENU buttons.
        int y = belowMenuY(layout, geometry);
        int count = countButtonsAt(ButtonPosition.BELOW_MENU);

        if (count == 0) {
            addPositionButton(layout, ButtonPosition.BELOW_MENU, 0, layout.centerX() - ICON_SIZE / 2, y);
            return;
        }

        int leftX = dynamicIconRowX(layout, count, 0) - ICON_SIZE - GAP;
        int rightX = dynamicIconRowX(layout, count, count - 1) + ICON_SIZE + GAP;
        addPositionButton(layout, ButtonPosition.BELOW_MENU, 0, leftX, y);
        addPositionButton(layout, ButtonPosition.BELOW_MENU, count, rightX, rowWrappedY(layout, y, count - 1));
    }

    private void addSidePositionButtons(PreviewLayout layout, ButtonPosition position, int baseX, int y) {
        // There is no marker when every available button is already in this slot, since nothing
        // could be added.
        int count = countButtonsAt(position);
        if (count == 0) {
            addPositionButton(layout, position, 0, baseX, y);
            return;
        }
        if (count >= BetterMenuButtonsConfig.availableButtonIds(selectedArea).size()) {
            return;
        }

        // Left-side rows grow away from the menu, so the new marker sits count steps further left
        // and inserts at 0. With count 2 that is baseX minus 48. Right-side rows append at count.
        int x = position.isLeftSide() ? baseX - count * (ICON_SIZE + GAP) : baseX + count * (ICON_SIZE + GAP);
        int insertionIndex = position.isLeftSide() ? 0 : count;
        addPositionButton(layout, position, insertionIndex, x, y);
    }

    private void addCornerPositionButtons(PreviewLayout layout, ButtonPosition position, int baseX, int baseY) {
        int count = countButtonsAt(position);
        if (count == 0) {
            addPositionButton(layout, position, 0, baseX, baseY);
            return;
        }
        if (count >= BetterMenuButtonsConfig.availableButtonIds(selectedArea).size()) {
            return;
        }

        boolean leftCorner = position.isLeftCorner();
        // Left corners grow rightward and append at count. Right corners grow leftward and insert
        // at 0. This mirrors coordinatesForPosition.
        int x = leftCorner ? baseX + count * (ICON_SIZE + GAP) : baseX - count * (ICON_SIZE + GAP);
        int insertionIndex = leftCorner ? count : 0;
        addPositionButton(layout, position, insertionIndex, x, baseY);
    }

    private void addButtonPickerPopup(PreviewLayout layout) {
        // A closed picker zeroes its size so the stored bounds describe nothing.
        if (popupPosition == null) {
            popupWidth = 0;
            popupHeight = 0;
            return;
        }

        List<String> buttons = BetterMenuButtonsConfig.availableButtonIds(selectedArea);
        // All available buttons go in one row. For 7 icons that is 140 + 24 = 164 px of content,
        // so the popup is 176 wide and 32 tall.
        int contentWidth = buttons.size() * ICON_SIZE + (buttons.size() - 1) * GAP;
        popupWidth = contentWidth + POPUP_PADDING * 2;
        popupHeight = ICON_SIZE + POPUP_PADDING * 2;
        popupX = layout.clampX(popupX, popupWidth);
        // Keeps the popup between the top margin and one margin above the bottom. At height 240 a
        // 32-tall popup is limited to y 8 through 200.
        popupY = Math.max(SCREEN_MARGIN, Math.min(this.height - popupHeight - SCREEN_MARGIN, popupY));

        SolidPanelWidget panel = new SolidPanelWidget(popupX, popupY, popupWidth, popupHeight);
        // The backdrop is inactive so it does not react to clicks itself; mouseClicked handles
        // clicks that land on it.
        panel.active = false;
        addRenderableWidget(panel);

        int x = popupX + POPUP_PADDING;
        int y = popupY + POPUP_PADDING;
        for (String button : buttons) {
            AbstractWidget widget = createIconButton(button, clicked -> moveButtonToPopupPosition(button));
            widget.setPosition(x, y);
            // Buttons already in the target slot are drawn fully opaque so they stand out from the
            // others at 0.78.
            widget.setAlpha(isButtonAtPopupPosition(button) ? 1.0F : 0.78F);
            popupWidgets.add(new PlacedPreviewButton(widget, button));
            addRenderableWidget(widget);
            x += ICON_SIZE + GAP;
        }
    }

    /**
     * Overload used by markers and the Hide button, with no swap id.
     */
    private void openButtonPicker(ButtonPosition position, int insertionIndex, int x, int y) {
        openButtonPicker(position, insertionIndex, null, x, y);
    }

    private void openButtonPicker(ButtonPosition position, int insertionIndex, String swapButton, int x, int y) {
        popupPosition = position;
        popupSwapButton = swapButton;
        // A negative insertion index is treated as 0.
        popupInsertionIndex = Math.max(0, insertionIndex);
        popupX = x;
        // Place the popup just above the clicked button
        popupY = y - ICON_SIZE - POPUP_PADDING * 2 - GAP;
        // rebuildWidgets reruns init, and init draws the popup from the fields set above. With
        // ICON_SIZE 20, padding 6 and GAP 4, the popup's bottom ends 4 px above the clicked
        // widget.
        rebuildWidgets();
    }

    /**
     * The first matching rule wins. A swap from a clicked placed icon comes first, then hiding,
     * then the shared rows (below-menu, vanilla icon row, side or corner) at popupInsertionIndex.
     * Any other slot uses moveWithSwap.
     */
    private void moveButtonToPopupPosition(String button) {
        if (popupPosition == null) {
            return;
        }

        if (popupSwapButton != null) {
            BetterMenuButtonsConfig.swapButtons(selectedArea, button, popupSwapButton);
        } else if (popupPosition == ButtonPosition.HIDDEN) {
            BetterMenuButtonsConfig.moveWithSwap(selectedArea, button, ButtonPosition.HIDDEN);
        } else if (popupPosition == ButtonPosition.BELOW_MENU) {
            BetterMenuButtonsConfig.moveToSharedRow(selectedArea, button, ButtonPosition.BELOW_MENU, popupInsertionIndex);
        } else if (BetterMenuButtonsConfig.isVanillaIconSlot(selectedArea, popupPosition)) {
            moveToVanillaPopupSlot(button);
        } else if (popupPosition.isSide() || popupPosition.isCorner()) {
            BetterMenuButtonsConfig.moveToSharedRow(selectedArea, button, popupPosition, popupInsertionIndex);
        } else {
            BetterMenuButtonsConfig.moveWithSwap(selectedArea, button, popupPosition);
        }

        // Closes the picker after the config change so the rebuild shows the new layout without
        // it.
        popupPosition = null;
        popupSwapButton = null;
        rebuildWidgets();
    }

    /**
     * Used only for the popup's alpha highlight, and false when the picker is closed.
     */
    private boolean isButtonAtPopupPosition(String button) {
        return popupPosition != null && BetterMenuButtonsConfig.effectivePosition(selectedArea, button) == popupPosition;
    }

    private void moveToVanillaPopupSlot(String button) {
        BetterMenuButtonsConfig.moveToVanillaIconRow(selectedArea, button, popupInsertionIndex);
    }

    /**
     * Counts available buttons whose effective position is any vanilla icon slot. This count
     * places the flanking markers of that row.
     */
    private int countVanillaIconButtons() {
        int count = 0;
        for (String button : BetterMenuButtonsConfig.availableButtonIds(selectedArea)) {
            if (BetterMenuButtonsConfig.isVanillaIconSlot(selectedArea, BetterMenuButtonsConfig.effectivePosition(selectedArea, button))) {
                count++;
            }
        }
        return count;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (popupPosition != null) {
            // Walked in reverse so the last-added icon, drawn on top, is tested first.
            for (PlacedPreviewButton popupButton : popupWidgets.reversed()) {
                AbstractWidget widget = popupButton.widget();
                if (widget.isMouseOver(event.x(), event.y()) && widget.mouseClicked(event, doubleClick)) {
                    return true;
                }
            }
            // The bounds are inclusive on all sides, matching popupConsumesHover.
            if (event.x() >= popupX
                    && event.x() <= popupX + popupWidth
                    && event.y() >= popupY
                    && event.y() <= popupY + popupHeight) {
                return true;
            }
            popupPosition = null;
            popupSwapButton = null;
            rebuildWidgets();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float deltaTicks) {
        // Dims the whole screen with semi-transparent black before the widgets are drawn.
        graphics.fill(0, 0, this.width, this.height, 0x66000000);
        // Markers pulse through previewAlpha, and placed icons are reset to 0.92 each frame, in
        // case anything changed their alpha in between.
        positionPreviewWidgets.forEach(widget -> widget.setAlpha(previewAlpha()));
        placedPreviewButtons.forEach(button -> button.widget().setAlpha(0.92F));
        if (popupConsumesHover(mouseX, mouseY)) {
            // Suppress hover on widgets under the popup, then draw the popup icons with the real mouse position
            super.extractRenderState(graphics, Integer.MIN_VALUE, Integer.MIN_VALUE, deltaTicks);
            for (PlacedPreviewButton popupButton : popupWidgets) {
                // The popup icons were already drawn without hover by the call above. They are
                // drawn again on top here with the real mouse position so their hover state shows.
                popupButton.widget().extractRenderState(graphics, mouseX, mouseY, deltaTicks);
            }
        } else {
            super.extractRenderState(graphics, mouseX, mouseY, deltaTicks);
        }
        // Outlines are drawn after the widgets so they lie over them. The popup border and tooltip
        // come last so nothing covers them.
        drawSelectedOutlines(graphics);
        if (popupPosition != null) {
            graphics.outline(popupX - 1, popupY - 1, popupWidth + 2, popupHeight + 2, 0xFFFFFFFF);
            extractPopupTooltip(graphics, mouseX, mouseY);
        }
    }

    @Override
    public void onClose() {
        closeCustomPreviewButtons();
        saveAndClose();
    }

    @Override
    public void removed() {
        // Whatever replaces this screen (Done, a picker, a fresh editor), its custom icons are
        // closed; init() makes new ones if the screen is shown again.
        closeCustomPreviewButtons();
        super.removed();
    }

    private void closeCustomPreviewButtons() {
        // Both the placed icons and the popup icons may hold CustomJoinIconButton instances, so
        // both lists are scanned and those are closed.
        for (PlacedPreviewButton placedButton : placedPreviewButtons) {
            if (placedButton.widget() instanceof CustomJoinIconButton customButton) {
                customButton.close();
            }
        }
        for (PlacedPreviewButton placedButton : popupWidgets) {
            if (placedButton.widget() instanceof CustomJoinIconButton customButton) {
                customButton.close();
            }
        }
    }

    /**
     * Switching areas drops the open picker, because its slot and insertion index belong to the
     * previous area's layout.
     */
    private void selectArea(MenuArea area) {
        selectedArea = area;
        popupPosition = null;
        popupSwapButton = null;
        rebuildWidgets();
    }

    /**
     * Each listed server, labelled "name - ip", becomes a selectable entry. Choosing one adds a
     * SERVER custom button keyed by the ip, saves straight away, and opens a fresh editor on the
     * main menu with the same parent.
     */
    private void openAddServerScreen() {
        // The minecraft field is null until the screen has been initialized, so the action does
        // nothing before that.
        if (minecraft == null) {
            return;
        }
        List<CustomJoinSelectionScreen.Entry> entries = new ArrayList<>();
        for (ServerData server : CustomJoinTargets.servers(minecraft)) {
            entries.add(new CustomJoinSelectionScreen.Entry(Component.literal(server.name + " - " + server.ip), BetterMenuButtonsConfig.CustomJoinButton.TargetType.SERVER, server.ip, () -> {
                BetterMenuButtonsConfig.addCustomButton(BetterMenuButtonsConfig.CustomJoinButton.TargetType.SERVER, server.ip, server.name);
                BetterMenuButtonsConfig.save();
                minecraft.setScreenAndShow(new BetterMenuButtonsConfigScreen(parent, MenuArea.MAIN_MENU));
            }));
        }
        minecraft.setScreenAndShow(new CustomJoinSelectionScreen(this, Component.literal("Add server button"), entries));
    }

    /**
     * Works like openAddServerScreen, but lists worlds and keys each WORLD custom button by the
     * level id, showing the level name in the label.
     */
    private void openAddWorldScreen() {
        if (minecraft == null) {
            return;
        }
        List<CustomJoinSelectionScreen.Entry> entries = new ArrayList<>();
        for (LevelSummary world : CustomJoinTargets.worlds(minecraft)) {
            entries.add(new CustomJoinSelectionScreen.Entry(Component.literal(world.getLevelName() + " - " + world.getLevelId()), BetterMenuButtonsConfig.CustomJoinButton.TargetType.WORLD, world.getLevelId(), () -> {
                BetterMenuButtonsConfig.addCustomButton(BetterMenuButtonsConfig.CustomJoinButton.TargetType.WORLD, world.getLevelId(), world.getLevelName());
                BetterMenuButtonsConfig.save();
                minecraft.setScreenAndShow(new BetterMenuButtonsConfigScreen(parent, MenuArea.MAIN_MENU));
            }));
        }
        minecraft.setScreenAndShow(new CustomJoinSelectionScreen(this, Component.literal("Add world button"), entries));
    }

    /**
     * Lists existing custom buttons by label. The chosen one is removed by its id, the config is
     * saved, and a new main-menu editor opens.
     */
    private void openRemoveCustomButtonScreen() {
        if (minecraft == null) {
            return;
        }
        List<CustomJoinSelectionScreen.Entry> entries = new ArrayList<>();
        for (BetterMenuButtonsConfig.CustomJoinButton customButton : BetterMenuButtonsConfig.customButtons()) {
            entries.add(new CustomJoinSelectionScreen.Entry(Component.literal(customButton.label), customButton.targetType, customButton.targetId, () -> {
                BetterMenuButtonsConfig.removeCustomButton(customButton.id);
                BetterMenuButtonsConfig.save();
                minecraft.setScreenAndShow(new BetterMenuButtonsConfigScreen(parent, MenuArea.MAIN_MENU));
            }));
        }
        minecraft.setScreenAndShow(new CustomJoinSelectionScreen(this, Component.literal("Remove custom button"), entries));
    }

    /**
     * Choosing an entry opens a rename screen with this editor as its parent, passing the custom
     * button's id and current label.
     */
    private void openRenameCustomButtonScreen() {
        if (minecraft == null) {
            return;
        }
        List<CustomJoinSelectionScreen.Entry> entries = new ArrayList<>();
        for (BetterMenuButtonsConfig.CustomJoinButton customButton : BetterMenuButtonsConfig.customButtons()) {
            entries.add(new CustomJoinSelectionScreen.Entry(Component.literal(customButton.label), customButton.targetType, customButton.targetId, () -> minecraft.setScreenAndShow(new CustomJoinRenameScreen(this, customButton.id, customButton.label))));
        }
        minecraft.setScreenAndShow(new CustomJoinSelectionScreen(this, Component.literal("Rename custom button"), entries));
    }

    private PreviewLayout previewLayout() {
        // The layout depends only on the current screen size, so it is recomputed on every init.
        return PreviewLayout.create(this.width, this.height, BetterMenuButtonsConfig.availableButtonIds(selectedArea).size());
    }

    private void saveAndClose() {
        // Saves before leaving, so every change made in the editor persists even though the moves
        // themselves only updated the config in memory.
        BetterMenuButtonsConfig.save();
        if (minecraft != null) {
            // Rather than showing the old OptionsScreen instance again, a new one is built with
            // the same previous screen, the client options, and the in-world flag read through the
            // accessor mixin.
            if (parent instanceof OptionsScreen optionsScreen) {
                minecraft.setScreenAndShow(new OptionsScreen(
                        optionsScreen.getLastScreen(),
                        minecraft.options,
                        ((OptionsScreenAccessor) optionsScreen).better_menu_buttons$inWorld()
                ));
            } else {
                minecraft.setScreenAndShow(parent);
            }
        }
    }

    private Component areaText(MenuArea area) {
        // The active tab gets a "> " prefix, for example "> Pause menu".
        String label = areaName(area).getString();
        return Component.literal(area == selectedArea ? "> " + label : label);
    }

    private static Component areaName(MenuArea area) {
        return switch (area) {
            case MAIN_MENU -> Component.literal("Main menu");
            case PAUSE_MENU -> Component.literal("Pause menu");
            case OPTIONS_MENU -> Component.literal("Options menu");
        };
    }

    /**
     * A custom button's stored label comes first. An id that is neither custom nor a known vanilla
     * button shows its raw id.
     */
    private static Component buttonLabel(String buttonId) {
        BetterMenuButtonsConfig.CustomJoinButton customButton = BetterMenuButtonsConfig.customButton(buttonId);
        if (customButton != null) {
            return Component.literal(customButton.label);
        }
        MenuButton button = BetterMenuButtonsConfig.vanillaButton(buttonId);
        if (button == null) {
            return Component.literal(buttonId);
        }
        return switch (button) {
            case BETTER_MENU_BUTTONS -> BetterMenuButtonsIconButton.label();
            case FRIENDS -> Component.literal("Friends");
            case LANGUAGE -> Component.literal("Change language");
            case ACCESSIBILITY -> Component.literal("Accessibility settings");
            case BUG_REPORT -> Component.literal("Report bugs");
            case FEEDBACK -> Component.literal("Feedback");
            case PLAYER_REPORTING -> Component.literal("Player reporting");
            case MODS -> Component.literal("Mods");
        };
    }

    /**
     * Every icon is built at 0,0 with an ICON_SIZE footprint, and the caller positions it. Custom
     * ids get a CustomJoinIconButton; vanilla ids are matched on the MenuButton enum. Either way
     * the tooltip comes from buttonLabel.
     */
    private AbstractWidget createIconButton(String buttonId, Button.OnPress onPress) {
        BetterMenuButtonsConfig.CustomJoinButton customButton = BetterMenuButtonsConfig.customButton(buttonId);
        if (customButton != null) {
            AbstractWidget widget = new CustomJoinIconButton(0, 0, customButton, onPress);
            widget.setTooltip(Tooltip.create(buttonLabel(buttonId)));
            return widget;
        }
        MenuButton button = BetterMenuButtonsConfig.vanillaButton(buttonId);
        AbstractWidget widget = switch (button) {
            case BETTER_MENU_BUTTONS -> new BetterMenuButtonsIconButton(0, 0, onPress);
            case FRIENDS -> CommonButtons.friends(ICON_SIZE, onPress, true);
            case LANGUAGE -> CommonButtons.language(ICON_SIZE, onPress, true);
            case ACCESSIBILITY -> CommonButtons.accessibility(ICON_SIZE, onPress, true);
            case BUG_REPORT -> spriteButton(buttonLabel(buttonId), BUG_REPORT_SPRITE, onPress);
            case FEEDBACK -> spriteButton(buttonLabel(buttonId), FEEDBACK_SPRITE, onPress);
            case PLAYER_REPORTING -> spriteButton(buttonLabel(buttonId), PLAYER_REPORTING_SPRITE, onPress);
            case MODS -> new ModMenuIconButton(0, 0, onPress);
        };
        widget.setTooltip(Tooltip.create(buttonLabel(buttonId)));
        return widget;
    }

    private static SpriteIconButton spriteButton(Component message, Identifier sprite, Button.OnPress onPress) {
        // Builds a 20-wide button showing a 15x15 sprite, with the label kept as the button's
        // message.
        return SpriteIconButton.builder(message, onPress, true)
                .width(ICON_SIZE)
                .sprite(sprite, 15, 15)
                .build();
    }

    private float previewAlpha() {
        // Alpha swings by 0.08 around 0.45, between 0.37 and 0.53. One cycle lasts 2π times 850
        // ms, about 5.3 s.
        long time = System.currentTimeMillis();
        return 0.45F + (float) Math.sin(time / 850.0D) * 0.08F;
    }

    /**
     * Markers get a faint 1-px outline, plus a bright one 2 px out while hovered. Placed icons get
     * a 2-px outline at half alpha. Widgets overlapping the open popup are skipped so no outline
     * is drawn across it.
     */
    private void drawSelectedOutlines(GuiGraphicsExtractor graphics) {
        for (AbstractWidget widget : positionPreviewWidgets) {
            if (intersectsPopup(widget)) {
                continue;
            }
            graphics.outline(widget.getX() - 1, widget.getY() - 1, widget.getWidth() + 2, widget.getHeight() + 2, 0x99FFFFFF);
            if (widget.isHovered()) {
                graphics.outline(widget.getX() - 2, widget.getY() - 2, widget.getWidth() + 4, widget.getHeight() + 4, 0xFFFFFFFF);
            }
        }
        for (PlacedPreviewButton placedButton : placedPreviewButtons) {
            AbstractWidget widget = placedButton.widget();
            if (intersectsPopup(widget)) {
                continue;
            }
            graphics.outline(widget.getX() - 2, widget.getY() - 2, widget.getWidth() + 4, widget.getHeight() + 4, 0x80FFFFFF);
        }
    }

    private boolean intersectsPopup(AbstractWidget widget) {
        // When the picker is closed nothing counts as overlapping it, even though the stale popupX
        // and popupY remain.
        if (popupPosition == null) {
            return false;
        }
        // Standard rectangle overlap test. Edges that only touch do not count.
        return widget.getX() < popupX + popupWidth
                && widget.getRight() > popupX
                && widget.getY() < popupY + popupHeight
                && widget.getBottom() > popupY;
    }

    /**
     * True only while the picker is open and the mouse is inside its bounds, edges included.
     * extractRenderState uses it to hide hover from the widgets underneath.
     */
    private boolean popupConsumesHover(int mouseX, int mouseY) {
        return popupPosition != null
                && mouseX >= popupX
                && mouseX <= popupX + popupWidth
                && mouseY >= popupY
                && mouseY <= popupY + popupHeight;
    }

    private void extractPopupTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Walks from topmost to bottom and shows the tooltip of only the first popup icon under
        // the mouse.
        for (PlacedPreviewButton popupButton : popupWidgets.reversed()) {
            if (popupButton.widget().isMouseOver(mouseX, mouseY)) {
                graphics.setTooltipForNextFrame(this.font, buttonLabel(popupButton.button()), mouseX, mouseY);
                return;
            }
        }
    }

    private int rawPreviewRowY(PreviewLayout layout, int menuTop, int row) {
        // Picks the current area's offset table. A row past the end falls back to the last offset.
        int[] rows = switch (selectedArea) {
            case MAIN_MENU -> MAIN_MENU_ROWS;
            case PAUSE_MENU -> PAUSE_MENU_ROWS;
            case OPTIONS_MENU -> OPTIONS_MENU_ROWS;
        };
        // Scaling goes through scaled(), so an offset of 0 becomes 1. At scale 0.89 the main-menu
        // row 4 offset of 104 becomes round(92.56) = 93.
        return menuTop + layout.scaled(rows[Math.min(row, rows.length - 1)]);
    }

    private int belowMenuY(PreviewLayout layout, SocialButtonLayout.MenuGeometry geometry) {
        // Places the below-menu row scaled(4) under the geometry's menu bottom.
        return geometry.menuBottom() + layout.scaled(4);
    }

    /**
     * The icon row and the below-menu row are centered and wrap through dynamicIconRowX and
     * rowWrappedY. Side and corner slots start from a base point and step by 24 px per icon.
     */
    private int[] coordinatesForPosition(PreviewLayout layout, ButtonPosition position, int index, int count) {
        SocialButtonLayout.MenuGeometry geometry = previewGeometry(layout);
        int[] coordinates;
        if (BetterMenuButtonsConfig.isVanillaIconSlot(selectedArea, position)) {
            coordinates = new int[]{
                    dynamicIconRowX(layout, count, index),
                    iconSlotY(layout, geometry, index)
            };
        } else if (position == ButtonPosition.BELOW_MENU) {
            coordinates = new int[]{
                    dynamicIconRowX(layout, count, index),
                    rowWrappedY(layout, belowMenuY(layout, geometry), index)
            };
        } else if (position.isLeftSide()) {
            // On the left side the last index sits nearest the menu. With count 3, index 0 moves 2
            // × 24 = 48 px left and index 2 stays at the base.
            coordinates = baseCoordinatesForPosition(layout, position);
            coordinates[0] -= (count - index - 1) * (ICON_SIZE + GAP);
        } else if (position.isRightSide()) {
            coordinates = baseCoordinatesForPosition(layout, position);
            coordinates[0] += index * (ICON_SIZE + GAP);
        } else if (position.isLeftCorner()) {
            coordinates = baseCoordinatesForPosition(layout, position);
            coordinates[0] += index * (ICON_SIZE + GAP);
        } else if (position.isRightCorner()) {
            coordinates = baseCoordinatesForPosition(layout, position);
            coordinates[0] -= (count - index - 1) * (ICON_SIZE + GAP);
        } else {
            coordinates = baseCoordinatesForPosition(layout, position);
        }
        // Final positions are clamped so an icon never leaves the screen margins.
        coordinates[0] = layout.clampX(coordinates[0]);
        coordinates[1] = layout.clampY(coordinates[1]);
        return coordinates;
    }

    private int[] baseCoordinatesForPosition(PreviewLayout layout, ButtonPosition position) {
        // Side slots sit scaled(4) outside the options frame or the normal menu frame.
        // LEFT_OF_MENU and RIGHT_OF_MENU share row 3 with the row-4 slots.
        SocialButtonLayout.MenuGeometry geometry = previewGeometry(layout);
        int menuLeft = selectedArea == MenuArea.OPTIONS_MENU ? layout.optionsMenuLeft() : layout.menuLeft();
        int menuRight = selectedArea == MenuArea.OPTIONS_MENU ? layout.optionsMenuRight() : layout.menuRight();
        return switch (position) {
            case LEFT_OF_MENU -> new int[]{menuLeft - ICON_SIZE - layout.scaled(4), geometry.rowY(3)};
            case RIGHT_OF_MENU -> new int[]{menuRight + layout.scaled(4), geometry.rowY(3)};
            case LEFT_ROW_1 -> new int[]{menuLeft - ICON_SIZE - layout.scaled(4), geometry.rowY(0)};
            case RIGHT_ROW_1 -> new int[]{menuRight + layout.scaled(4), geometry.rowY(0)};
            case LEFT_ROW_2 -> new int[]{menuLeft - ICON_SIZE - layout.scaled(4), geometry.rowY(1)};
            case RIGHT_ROW_2 -> new int[]{menuRight + layout.scaled(4), geometry.rowY(1)};
            case LEFT_ROW_3 -> new int[]{menuLeft - ICON_SIZE - layout.scaled(4), geometry.rowY(2)};
            case RIGHT_ROW_3 -> new int[]{menuRight + layout.scaled(4), geometry.rowY(2)};
            case LEFT_ROW_4 -> new int[]{menuLeft - ICON_SIZE - layout.scaled(4), geometry.rowY(3)};
            case RIGHT_ROW_4 -> new int[]{menuRight + layout.scaled(4), geometry.rowY(3)};
            case LEFT_ROW_5 -> new int[]{menuLeft - ICON_SIZE - layout.scaled(4), geometry.rowY(4)};
            case RIGHT_ROW_5 -> new int[]{menuRight + layout.scaled(4), geometry.rowY(4)};
            // Numbered icon slots take a fixed x from iconSlotX and always sit on the first icon
            // row.
            case ICON_SLOT_1 -> new int[]{iconSlotX(layout, 0), iconSlotY(layout, geometry)};
            case ICON_SLOT_2 -> new int[]{iconSlotX(layout, 1), iconSlotY(layout, geometry)};
            case ICON_SLOT_3 -> new int[]{iconSlotX(layout, 2), iconSlotY(layout, geometry)};
            case ICON_SLOT_4 -> new int[]{iconSlotX(layout, 3), iconSlotY(layout, geometry)};
            case ICON_SLOT_5 -> new int[]{iconSlotX(layout, 4), iconSlotY(layout, geometry)};
            case BELOW_MENU -> new int[]{layout.centerX() - ICON_SIZE / 2, belowMenuY(layout, geometry)};
            case TOP_LEFT -> {
                int x = layout.safeLeft() + layout.cornerInset();
                yield new int[]{x, topCornerY(layout, x)};
            }
            case TOP_RIGHT -> {
                int x = layout.safeRight() - ICON_SIZE - layout.cornerInset();
                yield new int[]{x, topCornerY(layout, x)};
            }
            case BOTTOM_LEFT -> new int[]{layout.safeLeft() + layout.cornerInset(), layout.previewBottom() - ICON_SIZE - layout.cornerInset()};
            case BOTTOM_RIGHT -> new int[]{layout.safeRight() - ICON_SIZE - layout.cornerInset(), layout.previewBottom() - ICON_SIZE - layout.cornerInset()};
            // Any position not listed here falls back to the center of the icon row.
            default -> new int[]{layout.centerX() - ICON_SIZE / 2, iconSlotY(layout, geometry)};
        };
    }

    /**
     * Counts buttons both listed as available and reported available, whose effective position
     * equals the given slot exactly.
     */
    private int countButtonsAt(ButtonPosition position) {
        int count = 0;
        for (String button : BetterMenuButtonsConfig.availableButtonIds(selectedArea)) {
            if (BetterMenuButtonsConfig.isAvailableIn(selectedArea, button)
                    && BetterMenuButtonsConfig.effectivePosition(selectedArea, button) == position) {
                count++;
            }
        }
        return count;
    }

    /**
     * Assigns 0-based indexes in configured order to buttons in any vanilla icon slot. The map's
     * size is that row's count.
     */
    private Map<String, Integer> vanillaIconIndexes() {
        Map<String, Integer> indexes = new LinkedHashMap<>();
        int index = 0;
        for (String button : BetterMenuButtonsConfig.orderedButtonIds(selectedArea)) {
            if (BetterMenuButtonsConfig.isAvailableIn(selectedArea, button)
                    && BetterMenuButtonsConfig.isVanillaIconSlot(selectedArea, BetterMenuButtonsConfig.effectivePosition(selectedArea, button))) {
                indexes.put(button, index++);
            }
        }
        return indexes;
    }

    /**
     * Works the same way as vanillaIconIndexes, but only for buttons at exactly the given
     * position.
     */
    private Map<String, Integer> rowIndexes(ButtonPosition position) {
        Map<String, Integer> indexes = new LinkedHashMap<>();
        int index = 0;
        for (String button : BetterMenuButtonsConfig.orderedButtonIds(selectedArea)) {
            if (BetterMenuButtonsConfig.isAvailableIn(selectedArea, button)
                    && BetterMenuButtonsConfig.effectivePosition(selectedArea, button) == position) {
                indexes.put(button, index++);
            }
        }
        return indexes;
    }

    private int iconSlotX(PreviewLayout layout, int slot) {
        // Centers a row sized for the area's slot count, taking at least 1 slot. Slots past the
        // end are clamped to the last one. With 5 slots the row is 116 wide, starts at centerX −
        // 58, and slot 2 sits at +48.
        int count = Math.max(1, BetterMenuButtonsConfig.vanillaIconSlotCount(selectedArea));
        int iconLeft = layout.centerX() - (ICON_SIZE * count + GAP * (count - 1)) / 2;
        return iconLeft + (ICON_SIZE + GAP) * Math.min(slot, count - 1);
    }

    /**
     * Splits icons into rows of maxButtonsPerRow and centers each row on its own. With a safe
     * width of 480, 19 fit per row. For count 22 and index 20 the last row holds 3, is 68 wide,
     * and index 20 lands at centerX − 34 + 24.
     */
    private int dynamicIconRowX(PreviewLayout layout, int count, int index) {
        int clampedCount = Math.max(1, count);
        int maxButtonsPerRow = maxButtonsPerRow(layout.safeWidth() - SCREEN_MARGIN * 2);
        int rowStart = Math.max(0, (index / maxButtonsPerRow) * maxButtonsPerRow);
        int rowCount = Math.min(maxButtonsPerRow, clampedCount - rowStart);
        int totalWidth = ICON_SIZE * rowCount + GAP * (rowCount - 1);
        return layout.centerX() - totalWidth / 2 + (ICON_SIZE + GAP) * (index - rowStart);
    }

    /**
     * Gives the y of the first icon row.
     */
    private int iconSlotY(PreviewLayout layout, SocialButtonLayout.MenuGeometry geometry) {
        return iconSlotY(layout, geometry, 0);
    }

    /**
     * Both branches wrap from the geometry's iconRowY, so icons past the first row move down the
     * same way as in the below-menu row.
     */
    private int iconSlotY(PreviewLayout layout, SocialButtonLayout.MenuGeometry geometry, int index) {
        if (ModMenuIntegration.hasInsertedRow(selectedArea)) {
            return rowWrappedY(layout, geometry.iconRowY(), index);
        }
        return rowWrappedY(layout, geometry.iconRowY(), index);
    }

    private int rowWrappedY(PreviewLayout layout, int y, int index) {
        // Each wrapped row moves down by ICON_SIZE plus scaled(GAP). With 19 per row, index 20 is
        // on row 1, which is 20 + scaled(4) below y.
        int maxButtonsPerRow = maxButtonsPerRow(layout.safeWidth() - SCREEN_MARGIN * 2);
        int row = Math.max(0, index / maxButtonsPerRow);
        return y + row * (ICON_SIZE + layout.scaled(GAP));
    }

    private int topCornerY(PreviewLayout layout, int x) {
        // A top corner marker that would overlap the area tabs is moved down to the fixed y 32.
        int y = layout.previewTop() + layout.cornerInset();
        if (intersectsAreaSelector(layout, x, y)) {
            return 32;
        }
        return y;
    }

    private boolean intersectsAreaSelector(PreviewLayout layout, int x, int y) {
        // Rebuilds the tab group's rectangle from the same constants init uses, spanning 296 px
        // across and y 8 to 28.
        int selectorLeft = layout.centerX() - (AREA_BUTTON_WIDTH * 3 + GAP * 2) / 2;
        int selectorRight = selectorLeft + AREA_BUTTON_WIDTH * 3 + GAP * 2;
        int selectorTop = SCREEN_MARGIN;
        int selectorBottom = selectorTop + BUTTON_HEIGHT;
        return x < selectorRight
                && x + ICON_SIZE > selectorLeft
                && y < selectorBottom
                && y + ICON_SIZE > selectorTop;
    }

    /**
     * n icons need 24n − 4 px, so (width + 4) / 24 fit. For 464 px that is 19. At least 1 is
     * returned so the callers never divide by zero.
     */
    private int maxButtonsPerRow(int availableWidth) {
        return Math.max(1, (availableWidth + GAP) / (ICON_SIZE + GAP));
    }

    /**
     * Ceiling division with at least 1 row: 22 buttons at 19 per row need 2 rows.
     */
    private int rowsNeeded(PreviewLayout layout, int buttonCount) {
        int maxButtonsPerRow = maxButtonsPerRow(layout.safeWidth() - SCREEN_MARGIN * 2);
        return Math.max(1, (buttonCount + maxButtonsPerRow - 1) / maxButtonsPerRow);
    }

    /**
     * Main and pause tops use the same formula, and the options menu uses its own taller block.
     */
    private int menuTop(PreviewLayout layout) {
        return switch (selectedArea) {
            case MAIN_MENU -> layout.mainMenuTop();
            case PAUSE_MENU -> layout.pauseMenuTop();
            case OPTIONS_MENU -> layout.optionsMenuTop();
        };
    }

    /**
     * Scales the area's row offsets from menuTop with plain rounding, so 0 stays 0 here.
     * menuBottom is the last row plus the scaled button height. The icon row uses row 2 for pause
     * and row 3 otherwise. With an inserted row it starts one button height and scaled gap below
     * that row; otherwise it is that row's y plus VANILLA_ICON_ROW_Y_OFFSET.
     */
    private SocialButtonLayout.MenuGeometry previewGeometry(PreviewLayout layout) {
        int menuTop = menuTop(layout);
        int[] offsets = switch (selectedArea) {
            case MAIN_MENU -> MAIN_MENU_ROWS;
            case PAUSE_MENU -> PAUSE_MENU_ROWS;
            case OPTIONS_MENU -> OPTIONS_MENU_ROWS;
        };
        int[] rows = new int[offsets.length];
        for (int index = 0; index < offsets.length; index++) {
            rows[index] = menuTop + Math.round(offsets[index] * layout.scale());
        }
        // When ModMenuIntegration reports an inserted main-menu row, all five rows are replaced
        // and start 12 px above menuTop. For the pause menu, row 2 moves up 4 and rows 3 and 4
        // move down 16.
        if (ModMenuIntegration.hasInsertedRow(MenuArea.MAIN_MENU) && selectedArea == MenuArea.MAIN_MENU) {
            rows[0] = menuTop + Math.round(-12 * layout.scale());
            rows[1] = menuTop + Math.round(12 * layout.scale());
            rows[2] = menuTop + Math.round(36 * layout.scale());
            rows[3] = menuTop + Math.round(60 * layout.scale());
            rows[4] = menuTop + Math.round(108 * layout.scale());
        } else if (ModMenuIntegration.hasInsertedRow(MenuArea.PAUSE_MENU) && selectedArea == MenuArea.PAUSE_MENU) {
            rows[2] -= Math.round(4 * layout.scale());
            rows[3] += Math.round(16 * layout.scale());
            rows[4] += Math.round(16 * layout.scale());
        }
        int menuBottom = rows[rows.length - 1] + layout.buttonHeight();
        int iconRowY = ModMenuIntegration.hasInsertedRow(selectedArea) ? rows[selectedArea == MenuArea.PAUSE_MENU ? 2 : 3] + layout.buttonHeight() + layout.scaled(GAP) : rows[selectedArea == MenuArea.PAUSE_MENU ? 2 : 3] + VANILLA_ICON_ROW_Y_OFFSET;
        return new SocialButtonLayout.MenuGeometry(rows[0], menuBottom, rows, iconRowY);
    }

    /**
     * Holds a per-init snapshot of the screen bounds and scale; every preview position is derived
     * from it.
     */
    private record PreviewLayout(
            int safeLeft,
            int safeRight,
            int previewTop,
            int previewBottom,
            int centerX,
            float scale
    ) {
        private static PreviewLayout create(int screenWidth, int screenHeight, int selectorButtonCount) {
            // Takes the tighter of the two ratios, clamped to [0.55, 1]. A 320x240 screen gives
            // min(0.667, 1) = 0.667. A 854x480 screen is capped at 1, and a 200x100 screen rises
            // to 0.55.
            float widthScale = screenWidth / (float) DESIGN_PREVIEW_WIDTH;
            float heightScale = screenHeight / (float) DESIGN_PREVIEW_HEIGHT;
            float scale = Math.max(MIN_PREVIEW_SCALE, Math.min(1.0F, Math.min(widthScale, heightScale)));
            // The safe area is the whole screen, and centerX is its midpoint.
            int safeLeft = 0;
            int safeRight = screenWidth;
            int previewTop = 0;
            int previewBottom = screenHeight;
            int centerX = safeLeft + (safeRight - safeLeft) / 2;
            return new PreviewLayout(safeLeft, safeRight, previewTop, previewBottom, centerX, scale);
        }

        private int safeWidth() {
            return safeRight - safeLeft;
        }

        private int previewHeight() {
            return previewBottom - previewTop;
        }

        private int menuWidth() {
            // The width is scaled 204, capped at the safe width minus both margins, and never
            // below 20. At scale 0.667 that is round(136.0) = 136.
            return Math.max(20, Math.min(safeWidth() - SCREEN_MARGIN * 2, scaled(VANILLA_MENU_WIDTH)));
        }

        private int halfButtonWidth() {
            // Two halves share the menu width minus a scaled gap: (136 − 3) / 2 = 66 at scale
            // 0.667.
            return Math.max(20, (menuWidth() - scaled(GAP)) / 2);
        }

        private int buttonHeight() {
            return scaled(BUTTON_HEIGHT);
        }

        private int menuLeft() {
            // Centers the menu on centerX; integer division can leave menuRight one pixel to the
            // right of a perfect mirror.
            return centerX - menuWidth() / 2;
        }

        private int menuRight() {
            return menuLeft() + menuWidth();
        }

        private int optionsMenuWidth() {
            // Works like menuWidth, but for the 308-wide two-column options frame.
            return Math.max(20, Math.min(safeWidth() - SCREEN_MARGIN * 2, scaled(OPTIONS_MENU_WIDTH)));
        }

        private int optionsColumnWidth() {
            // Each column gets half of the frame minus a scaled 8-px gap, and is at least 20 px.
            return Math.max(20, (optionsMenuWidth() - scaled(OPTIONS_COLUMN_GAP)) / 2);
        }

        private int optionsMenuLeft() {
            return centerX - optionsMenuWidth() / 2;
        }

        private int optionsMenuRight() {
            return optionsMenuLeft() + optionsMenuWidth();
        }

        private int mainMenuTop() {
            // Vertically centers a scaled 132-tall block but never starts above 42. At height 240
            // and scale 1 that is (240 − 132) / 2 = 54.
            return previewTop + Math.max(42, (previewHeight() - scaled(132)) / 2);
        }

        private int pauseMenuTop() {
            return previewTop + Math.max(42, (previewHeight() - scaled(132)) / 2);
        }

        private int optionsMenuTop() {
            // Centers a scaled 244-tall block with a floor of 32. At height 240 and scale 1 the
            // centered value is −2, so 32 is used.
            return previewTop + Math.max(32, (previewHeight() - scaled(244)) / 2);
        }

        private int cornerInset() {
            // At scale 1 corner markers sit 10 px in from the preview edges.
            return scaled(10);
        }

        private int scaled(int value) {
            // Rounds value × scale and never returns less than 1. Even scaled(0) yields 1.
            return Math.max(1, Math.round(value * scale));
        }

        private int clampX(int x) {
            // Assumes an icon-sized widget.
            return clampX(x, ICON_SIZE);
        }

        private int clampX(int x, int width) {
            // Keeps a widget of the given width within the side margins. If the screen is narrower
            // than width plus both margins, right collapses onto left and the result is left.
            int left = safeLeft + SCREEN_MARGIN;
            int right = Math.max(left, safeRight - width - SCREEN_MARGIN);
            return Math.max(left, Math.min(right, x));
        }

        private int clampY(int y) {
            // Keeps an icon-sized widget inside the vertical margins, with the top bound applied
            // last so it wins on very short screens.
            return Math.max(previewTop + SCREEN_MARGIN, Math.min(previewBottom - ICON_SIZE - SCREEN_MARGIN, y));
        }

        private int hideButtonY() {
            // Gives the larger of 34 and scaled(46). At scale 0.55, scaled(46) is 25, so 34 is
            // used.
            return previewTop + Math.max(34, scaled(46));
        }
    }

    /**
     * An opaque dark backdrop with a white border, drawn behind the popup icons. It adds no
     * narration.
     */
    private static class SolidPanelWidget extends AbstractWidget {
        SolidPanelWidget(int x, int y, int width, int height) {
            super(x, y, width, height, Component.empty());
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float deltaTicks) {
            graphics.fill(getX(), getY(), getRight(), getBottom(), 0xFF202020);
            graphics.outline(getX(), getY(), getWidth(), getHeight(), 0xFFFFFFFF);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        }
    }

    /**
     * Pairs a widget with the button id it shows. Tooltips read the id, and cleanup finds custom
     * icons through the widget.
     */
    private record PlacedPreviewButton(AbstractWidget widget, String button) {
    }

}
