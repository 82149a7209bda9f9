/*
 * Keeps the menu button layout for each menu area as one static, JSON-backed settings object.
 * Buttons are keyed by string ids: "vanilla:" plus an enum name, or "custom:" plus a random UUID
 * for user-added join buttons. Each area has a map from id to stored position and an id list whose
 * order decides which button counts as a slot's occupant and where a button lands within a row or
 * side group. Reads resolve VANILLA to a concrete slot and hide some side positions. Moves rewrite
 * both the map and the order list. load() must run first so that a parsed instance has its null
 * fields filled by migrate().
 */
package com.pellalor.bettermenubuttons.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pellalor.bettermenubuttons.BetterMenuButtons;
import com.pellalor.bettermenubuttons.platform.PlatformHooks;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Gson serializes the public fields. Every static method reads or changes the single shared
 * instance.
 */
public class BetterMenuButtonsConfig {
    /**
     * Pretty printing keeps the JSON file readable when edited by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Vanilla ids are this prefix plus the MenuButton constant name, and vanillaButton() parses
     * them back.
     */
    private static final String VANILLA_PREFIX = "vanilla:";
    /**
     * Custom ids are this prefix plus a random UUID, so they never parse as vanilla ids.
     */
    private static final String CUSTOM_PREFIX = "custom:";

    /**
     * Built through the constructor, so the field initialisers below fill it with defaults for
     * every area.
     */
    private static BetterMenuButtonsConfig instance = new BetterMenuButtonsConfig(true);

    /**
     * Per area, the stored position of each id. A missing id is filled lazily by position().
     */
    public EnumMap<MenuArea, Map<String, ButtonPosition>> buttonPositionsById = createDefaultPositionsById();
    /**
     * Per area, the id order used for occupant lookup and for placement inside rows and side
     * groups.
     */
    public EnumMap<MenuArea, List<String>> buttonOrderById = createDefaultButtonOrderById();
    public List<CustomJoinButton> customButtons = new ArrayList<>();

    /**
     * Legacy enum-keyed positions, read only from older files. migrate() copies them into the id
     * maps and nulls them, and save() nulls them too.
     */
    @Deprecated
    public EnumMap<MenuArea, EnumMap<MenuButton, ButtonPosition>> buttonPositions;

    /**
     * Legacy enum-keyed order. It is folded into buttonOrderById only for areas whose id order is
     * empty.
     */
    @Deprecated
    public EnumMap<MenuArea, List<MenuButton>> buttonOrder;

    /**
     * Builds the defaults. With no no-arg constructor, Gson allocates loaded instances without the
     * field initialisers, so fields absent from the JSON stay null until migrate() fills them.
     */
    private BetterMenuButtonsConfig(boolean defaults) {
    }

    /**
     * A missing file writes defaults to disk. An unreadable or unparsable file only resets memory
     * and leaves the file as it is.
     */
    public static void load() {
        Path configPath = configPath();
        if (Files.notExists(configPath)) {
            saveDefault();
            return;
        }

        try (Reader reader = Files.newBufferedReader(configPath)) {
            BetterMenuButtonsConfig config = GSON.fromJson(reader, BetterMenuButtonsConfig.class);
            // Gson returns null for an empty file, which is treated like a missing config.
            instance = config != null ? config : new BetterMenuButtonsConfig(true);
            // Must run before any accessor, because a parsed instance can hold null maps for
            // fields absent from the JSON.
            instance.migrate();
        } catch (Exception e) {
            BetterMenuButtons.LOGGER.warn("Could not read better-menu-buttons config, using defaults", e);
            instance = new BetterMenuButtonsConfig(true);
        }
    }

    public static ButtonPosition position(MenuArea area, MenuButton button) {
        return position(area, id(button));
    }

    /**
     * Reading has a side effect: an unknown id is stored with its default. A vanilla id gets
     * VANILLA or HIDDEN, and any other id gets BELOW_MENU.
     */
    public static ButtonPosition position(MenuArea area, String buttonId) {
        return instance.buttonPositionsById
                .computeIfAbsent(area, ignored -> new LinkedHashMap<>())
                .computeIfAbsent(buttonId, ignored -> defaultPosition(area, buttonId));
    }

    /**
     * VANILLA is replaced by the button's fixed slot. A side position next to the vanilla social
     * buttons reads as HIDDEN, for example LEFT_OF_MENU in MAIN_MENU.
     */
    public static ButtonPosition effectivePosition(MenuArea area, MenuButton button) {
        ButtonPosition position = position(area, button);
        ButtonPosition effectivePosition = position == ButtonPosition.VANILLA ? vanillaSlot(area, button) : position;
        return isVanillaSocialSidePosition(area, effectivePosition) ? ButtonPosition.HIDDEN : effectivePosition;
    }

    public static ButtonPosition effectivePosition(MenuArea area, String buttonId) {
        ButtonPosition position = position(area, buttonId);
        ButtonPosition effectivePosition = position == ButtonPosition.VANILLA ? vanillaSlot(area, buttonId) : position;
        return isVanillaSocialSidePosition(area, effectivePosition) ? ButtonPosition.HIDDEN : effectivePosition;
    }

    public static void setPosition(MenuArea area, MenuButton button, ButtonPosition position) {
        setPosition(area, id(button), position);
    }

    /**
     * Also appends the id to the area order if it is available there and not yet listed, so it
     * takes part in occupant lookup.
     */
    public static void setPosition(MenuArea area, String buttonId, ButtonPosition position) {
        instance.buttonPositionsById.computeIfAbsent(area, ignored -> new LinkedHashMap<>()).put(buttonId, position);
        ensureOrdered(area, buttonId);
    }

    public static void moveWithSwap(MenuArea area, MenuButton button, ButtonPosition targetPosition) {
        moveWithSwap(area, id(button), targetPosition);
    }

    /**
     * Moves a button and swaps it with whoever holds the target. With A at ICON_SLOT_2 and B at
     * ICON_SLOT_3, moving A to ICON_SLOT_3 leaves A at slot 3 and B at slot 2. A HIDDEN target
     * never swaps, since any number of buttons may be hidden.
     */
    public static void moveWithSwap(MenuArea area, String buttonId, ButtonPosition targetPosition) {
        ButtonPosition target = targetPosition == ButtonPosition.VANILLA ? vanillaSlot(area, buttonId) : targetPosition;
        if (target == ButtonPosition.HIDDEN) {
            setPosition(area, buttonId, target);
            return;
        }

        // Captured before setPosition overwrites it. The occupant search excludes the moving
        // button so it never finds itself.
        ButtonPosition previous = effectivePosition(area, buttonId);
        String occupant = occupantAt(area, target, buttonId);
        setPosition(area, buttonId, target);
        if (occupant != null) {
            setPosition(area, occupant, previous);
        }
    }

    public static void moveToSharedPosition(MenuArea area, MenuButton button, ButtonPosition targetPosition) {
        moveToSharedPosition(area, id(button), targetPosition);
    }

    /**
     * Unlike moveWithSwap, other buttons may keep the same position. The order is only rearranged
     * for icon slots and side positions.
     */
    public static void moveToSharedPosition(MenuArea area, String buttonId, ButtonPosition targetPosition) {
        ButtonPosition target = targetPosition == ButtonPosition.VANILLA ? vanillaSlot(area, buttonId) : targetPosition;
        setPosition(area, buttonId, target);
        if (isVanillaIconSlot(area, target) || target.isSide()) {
            moveToPositionOrder(area, buttonId, target);
        }
    }

    public static void moveToVanillaIconRow(MenuArea area, MenuButton button, int insertionIndex) {
        moveToVanillaIconRow(area, id(button), insertionIndex);
    }

    /**
     * Keeps the button's current icon slot if it already has one. Otherwise it takes the first
     * free slot, then places it at insertionIndex within the icon row.
     */
    public static void moveToVanillaIconRow(MenuArea area, String buttonId, int insertionIndex) {
        ButtonPosition current = effectivePosition(area, buttonId);
        ButtonPosition target = isVanillaIconSlot(area, current) ? current : firstAvailableVanillaIconSlot(area, buttonId);
        moveToSharedRow(area, buttonId, target, insertionIndex);
    }

    public static void moveToSharedRow(MenuArea area, MenuButton button, ButtonPosition position, int insertionIndex) {
        moveToSharedRow(area, id(button), position, insertionIndex);
    }

    /**
     * Sets the position before reordering, because moveToRowOrder groups buttons by their
     * effective positions.
     */
    public static void moveToSharedRow(MenuArea area, String buttonId, ButtonPosition position, int insertionIndex) {
        setPosition(area, buttonId, position);
        moveToRowOrder(area, buttonId, position, insertionIndex);
    }

    public static void swapButtons(MenuArea area, MenuButton first, MenuButton second) {
        swapButtons(area, id(first), id(second));
    }

    /**
     * Swaps effective positions, so a VANILLA entry is stored as its concrete slot afterwards.
     * Order entries are swapped only when both ids are listed.
     */
    public static void swapButtons(MenuArea area, String first, String second) {
        if (first.equals(second)) {
            return;
        }

        ButtonPosition firstPosition = effectivePosition(area, first);
        ButtonPosition secondPosition = effectivePosition(area, second);
        setPosition(area, first, secondPosition);
        setPosition(area, second, firstPosition);

        List<String> order = instance.buttonOrderById.computeIfAbsent(area, BetterMenuButtonsConfig::defaultButtonOrderById);
        int firstIndex = order.indexOf(first);
        int secondIndex = order.indexOf(second);
        if (firstIndex >= 0 && secondIndex >= 0) {
            order.set(firstIndex, second);
            order.set(secondIndex, first);
        }
    }

    /**
     * Removes the id, then inserts it before the insertionIndex-th available button of the same
     * row. It goes after the row's last button when the index is too large, or at the end when the
     * row is empty. Example: order [A,X,B,C] with A, B and C in BELOW_MENU, and D inserted at 1. A
     * raises the row count to 1 with insertIndex 1, X is skipped, and B matches, giving
     * [A,X,D,B,C].
     */
    private static void moveToRowOrder(MenuArea area, String buttonId, ButtonPosition position, int insertionIndex) {
        List<String> order = instance.buttonOrderById.computeIfAbsent(area, BetterMenuButtonsConfig::defaultButtonOrderById);
        order.remove(buttonId);

        // Insert before the n-th button of the same row, or after the last one of that row
        boolean vanillaIconRow = isVanillaIconSlot(area, position);
        int rowButtonIndex = 0;
        int insertIndex = order.size();
        // Negative indices insert at the front of the row. Integer.MAX_VALUE means after its last
        // button.
        int clampedInsertionIndex = Math.max(0, insertionIndex);
        for (int index = 0; index < order.size(); index++) {
            String orderedButton = order.get(index);
            ButtonPosition orderedPosition = effectivePosition(area, orderedButton);
            // All five icon slots count as one row, while every other position must match exactly.
            boolean sameRow = vanillaIconRow ? isVanillaIconSlot(area, orderedPosition) : orderedPosition == position;
            if (!isAvailableIn(area, orderedButton) || !sameRow) {
                continue;
            }

            if (rowButtonIndex == clampedInsertionIndex) {
                insertIndex = index;
                break;
            }
            rowButtonIndex++;
            insertIndex = index + 1;
        }
        order.add(insertIndex, buttonId);
    }

    /**
     * Vanilla entries only, as an immutable snapshot. Custom ids are dropped.
     */
    public static List<MenuButton> orderedButtons(MenuArea area) {
        List<String> ids = orderedButtonIds(area);
        List<MenuButton> buttons = new ArrayList<>();
        for (String id : ids) {
            MenuButton button = vanillaButton(id);
            if (button != null) {
                buttons.add(button);
            }
        }
        return List.copyOf(buttons);
    }

    /**
     * Mutates the stored order. It drops ids no longer available in the area and appends available
     * ones that are missing, in availableButtonIds order, then returns an immutable copy.
     */
    public static List<String> orderedButtonIds(MenuArea area) {
        List<String> order = instance.buttonOrderById.computeIfAbsent(area, BetterMenuButtonsConfig::defaultButtonOrderById);
        order.removeIf(buttonId -> !isAvailableIn(area, buttonId));
        for (String buttonId : availableButtonIds(area)) {
            if (!order.contains(buttonId)) {
                order.add(buttonId);
            }
        }
        return List.copyOf(order);
    }

    /**
     * Enum declaration order, except that BETTER_MENU_BUTTONS is moved to the end when present.
     */
    public static List<MenuButton> availableButtons(MenuArea area) {
        List<MenuButton> buttons = new ArrayList<>();
        for (MenuButton button : MenuButton.values()) {
            if (button.isAvailableIn(area) && button != MenuButton.BETTER_MENU_BUTTONS) {
                buttons.add(button);
            }
        }

        if (MenuButton.BETTER_MENU_BUTTONS.isAvailableIn(area)) {
            buttons.add(MenuButton.BETTER_MENU_BUTTONS);
        }
        return buttons;
    }

    /**
     * Custom ids are added only for MAIN_MENU and only when enabled, after the vanilla ids.
     */
    public static List<String> availableButtonIds(MenuArea area) {
        List<String> buttons = new ArrayList<>();
        for (MenuButton button : availableButtons(area)) {
            buttons.add(id(button));
        }
        if (area == MenuArea.MAIN_MENU) {
            // Tolerates a null instance or custom list by contributing no custom ids.
            List<CustomJoinButton> customButtons = instance != null && instance.customButtons != null
                    ? instance.customButtons
                    : List.of();
            for (CustomJoinButton button : customButtons) {
                if (button.enabled) {
                    buttons.add(button.id);
                }
            }
        }
        return buttons;
    }

    /**
     * The list is copied, but its elements are the live objects, so edits to them change the
     * config.
     */
    public static List<CustomJoinButton> customButtons() {
        return List.copyOf(instance.customButtons);
    }

    /**
     * Linear search that returns the first match, or null when no button has that id.
     */
    public static CustomJoinButton customButton(String id) {
        for (CustomJoinButton button : instance.customButtons) {
            if (button.id.equals(id)) {
                return button;
            }
        }
        return null;
    }

    /**
     * New buttons start enabled and are placed at the end of the main menu's BELOW_MENU row.
     */
    public static CustomJoinButton addCustomButton(CustomJoinButton.TargetType targetType, String targetId, String label) {
        CustomJoinButton button = new CustomJoinButton(CUSTOM_PREFIX + UUID.randomUUID(), label, targetType, targetId, true);
        instance.customButtons.add(button);
        setPosition(MenuArea.MAIN_MENU, button.id, ButtonPosition.BELOW_MENU);
        moveToSharedRow(MenuArea.MAIN_MENU, button.id, ButtonPosition.BELOW_MENU, Integer.MAX_VALUE);
        return button;
    }

    /**
     * Removes the button and its id from every area's position map and order list, so no stale
     * entries remain.
     */
    public static void removeCustomButton(String id) {
        instance.customButtons.removeIf(button -> button.id.equals(id));
        for (Map<String, ButtonPosition> positions : instance.buttonPositionsById.values()) {
            positions.remove(id);
        }
        for (List<String> order : instance.buttonOrderById.values()) {
            order.remove(id);
        }
    }

    /**
     * Null or blank labels are ignored. Otherwise the label is stored trimmed.
     */
    public static void renameCustomButton(String id, String label) {
        CustomJoinButton button = customButton(id);
        if (button != null && label != null && !label.isBlank()) {
            button.label = label.trim();
        }
    }

    /**
     * Always false for OPTIONS_MENU, because it has no vanilla icon slots. Lookups may store
     * default positions as a side effect.
     */
    public static boolean hasVanillaIconRowButtons(MenuArea area) {
        for (MenuButton button : MenuButton.values()) {
            if (button.isAvailableIn(area) && isVanillaIconSlot(area, effectivePosition(area, button))) {
                return true;
            }
        }
        for (CustomJoinButton button : instance.customButtons) {
            if (button.enabled && isVanillaIconSlot(area, effectivePosition(area, button.id))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOccupied(MenuArea area, ButtonPosition position, MenuButton except) {
        return occupantAt(area, position, id(except)) != null;
    }

    /**
     * Replaces everything in memory, including custom buttons. Nothing is written until save().
     */
    public static void reset() {
        instance = new BetterMenuButtonsConfig(true);
    }

    /**
     * Restores only this area's vanilla positions and order. Custom buttons survive: their
     * positions default back to BELOW_MENU and orderedButtonIds re-appends them.
     */
    public static void reset(MenuArea area) {
        instance.buttonPositionsById.put(area, defaultPositionsById(area));
        instance.buttonOrderById.put(area, defaultButtonOrderById(area));
    }

    /**
     * Creates the config directory if needed. A write failure is only logged, so the in-memory
     * state stays as it is.
     */
    public static void save() {
        Path configPath = configPath();
        try {
            Files.createDirectories(configPath.getParent());
            try (Writer writer = Files.newBufferedWriter(configPath)) {
                // Legacy fields are not written back
                instance.buttonPositions = null;
                instance.buttonOrder = null;
                GSON.toJson(instance, writer);
            }
        } catch (IOException e) {
            BetterMenuButtons.LOGGER.warn("Could not write better-menu-buttons config", e);
        }
    }

    private static Path configPath() {
        return PlatformHooks.configDir().resolve("better-menu-buttons.json");
    }

    private static EnumMap<MenuArea, Map<String, ButtonPosition>> createDefaultPositionsById() {
        EnumMap<MenuArea, Map<String, ButtonPosition>> positions = new EnumMap<>(MenuArea.class);
        for (MenuArea area : MenuArea.values()) {
            positions.put(area, defaultPositionsById(area));
        }
        return positions;
    }

    /**
     * Covers vanilla buttons only. Custom ids get their default lazily through position().
     */
    private static Map<String, ButtonPosition> defaultPositionsById(MenuArea area) {
        Map<String, ButtonPosition> positions = new LinkedHashMap<>();
        for (MenuButton button : MenuButton.values()) {
            if (button.isAvailableIn(area)) {
                positions.put(id(button), defaultPosition(area, button));
            }
        }
        return positions;
    }

    private static EnumMap<MenuArea, List<String>> createDefaultButtonOrderById() {
        EnumMap<MenuArea, List<String>> order = new EnumMap<>(MenuArea.class);
        for (MenuArea area : MenuArea.values()) {
            order.put(area, defaultButtonOrderById(area));
        }
        return order;
    }

    /**
     * Follows availableButtons order and holds no custom ids.
     */
    private static List<String> defaultButtonOrderById(MenuArea area) {
        List<String> buttons = new ArrayList<>();
        for (MenuButton button : availableButtons(area)) {
            buttons.add(id(button));
        }
        return buttons;
    }

    /**
     * The mod's own button sits at TOP_LEFT in the options menu and is hidden elsewhere. Other
     * buttons are hidden in the options menu and follow the vanilla layout elsewhere.
     */
    private static ButtonPosition defaultPosition(MenuArea area, MenuButton button) {
        if (button == MenuButton.BETTER_MENU_BUTTONS) {
            return area == MenuArea.OPTIONS_MENU ? ButtonPosition.TOP_LEFT : ButtonPosition.HIDDEN;
        }

        if (area == MenuArea.OPTIONS_MENU) {
            return ButtonPosition.HIDDEN;
        }
        return ButtonPosition.VANILLA;
    }

    public static ButtonPosition vanillaSlot(MenuArea area, MenuButton button) {
        return vanillaSlot(area, id(button));
    }

    /**
     * Non-vanilla ids map to BELOW_MENU. Vanilla buttons not listed for an area fall back to
     * ICON_SLOT_1, and everything in OPTIONS_MENU is HIDDEN.
     */
    public static ButtonPosition vanillaSlot(MenuArea area, String buttonId) {
        MenuButton button = vanillaButton(buttonId);
        if (button == null) {
            return ButtonPosition.BELOW_MENU;
        }
        return switch (area) {
            case MAIN_MENU -> switch (button) {
                case BETTER_MENU_BUTTONS -> ButtonPosition.HIDDEN;
                case FRIENDS -> ButtonPosition.ICON_SLOT_1;
                case LANGUAGE -> ButtonPosition.ICON_SLOT_2;
                case ACCESSIBILITY -> ButtonPosition.ICON_SLOT_3;
                case MODS -> ButtonPosition.ICON_SLOT_4;
                default -> ButtonPosition.ICON_SLOT_1;
            };
            case PAUSE_MENU -> switch (button) {
                case BETTER_MENU_BUTTONS -> ButtonPosition.HIDDEN;
                case FRIENDS -> ButtonPosition.ICON_SLOT_3;
                case MODS -> ButtonPosition.ICON_SLOT_5;
                case BUG_REPORT -> ButtonPosition.ICON_SLOT_1;
                case FEEDBACK -> ButtonPosition.ICON_SLOT_2;
                case PLAYER_REPORTING -> ButtonPosition.ICON_SLOT_4;
                default -> ButtonPosition.ICON_SLOT_1;
            };
            case OPTIONS_MENU -> ButtonPosition.HIDDEN;
        };
    }

    public static boolean isVanillaIconSlot(MenuArea area, ButtonPosition position) {
        return area != MenuArea.OPTIONS_MENU && iconSlotIndex(position) >= 0;
    }

    /**
     * Uses the number of available vanilla buttons in the area, not the five slot constants.
     */
    public static int vanillaIconSlotCount(MenuArea area) {
        return area == MenuArea.OPTIONS_MENU ? 0 : availableButtons(area).size();
    }

    /**
     * Main menu side rows 4 and pause menu side rows 3, plus the plain left and right positions,
     * are reported as hidden by effectivePosition.
     */
    public static boolean isVanillaSocialSidePosition(MenuArea area, ButtonPosition position) {
        return switch (area) {
            case MAIN_MENU -> switch (position) {
                case LEFT_OF_MENU, RIGHT_OF_MENU, LEFT_ROW_4, RIGHT_ROW_4 -> true;
                default -> false;
            };
            case PAUSE_MENU -> switch (position) {
                case LEFT_OF_MENU, RIGHT_OF_MENU, LEFT_ROW_3, RIGHT_ROW_3 -> true;
                default -> false;
            };
            case OPTIONS_MENU -> false;
        };
    }

    /**
     * Returns the first match in the area order. The lookup also prunes and completes the stored
     * order through orderedButtonIds.
     */
    private static String occupantAt(MenuArea area, ButtonPosition position, String except) {
        for (String button : orderedButtonIds(area)) {
            if (!button.equals(except)
                    && isAvailableIn(area, button)
                    && effectivePosition(area, button) == position) {
                return button;
            }
        }
        return null;
    }

    /**
     * Tries ICON_SLOT_1 through ICON_SLOT_5 in turn. When all five are taken, it falls back to
     * ICON_SLOT_1, which is then shared.
     */
    private static ButtonPosition firstAvailableVanillaIconSlot(MenuArea area, String except) {
        for (int slot = 0; slot < 5; slot++) {
            ButtonPosition position = iconSlotPosition(slot);
            if (occupantAt(area, position, except) == null) {
                return position;
            }
        }
        return ButtonPosition.ICON_SLOT_1;
    }

    /**
     * Any slot number outside 0 to 3, negatives included, maps to ICON_SLOT_5.
     */
    private static ButtonPosition iconSlotPosition(int slot) {
        return switch (slot) {
            case 0 -> ButtonPosition.ICON_SLOT_1;
            case 1 -> ButtonPosition.ICON_SLOT_2;
            case 2 -> ButtonPosition.ICON_SLOT_3;
            case 3 -> ButtonPosition.ICON_SLOT_4;
            default -> ButtonPosition.ICON_SLOT_5;
        };
    }

    /**
     * Inverse of iconSlotPosition. It returns -1 for any non-icon position, which
     * isVanillaIconSlot relies on.
     */
    private static int iconSlotIndex(ButtonPosition position) {
        return switch (position) {
            case ICON_SLOT_1 -> 0;
            case ICON_SLOT_2 -> 1;
            case ICON_SLOT_3 -> 2;
            case ICON_SLOT_4 -> 3;
            case ICON_SLOT_5 -> 4;
            default -> -1;
        };
    }

    private static void ensureOrdered(MenuArea area, String buttonId) {
        List<String> order = instance.buttonOrderById.computeIfAbsent(area, BetterMenuButtonsConfig::defaultButtonOrderById);
        if (isAvailableIn(area, buttonId) && !order.contains(buttonId)) {
            order.add(buttonId);
        }
    }

    /**
     * A left-side button goes in front of the buttons already there, and a right-side button goes
     * after them. Any other position goes to the end. Example: order [A,B,C] with B and C at a
     * left-side position; moving D there gives [A,D,B,C].
     */
    private static void moveToPositionOrder(MenuArea area, String button, ButtonPosition position) {
        List<String> order = instance.buttonOrderById.computeIfAbsent(area, BetterMenuButtonsConfig::defaultButtonOrderById);
        // Removed first so the moving button, already set to its new position, is not counted in
        // the search.
        order.remove(button);

        int insertIndex = order.size();
        if (position.isLeftSide()) {
            insertIndex = firstButtonAt(area, order, position);
        } else if (position.isRightSide()) {
            insertIndex = lastButtonAt(area, order, position) + 1;
        }
        order.add(insertIndex, button);
    }

    private static int firstButtonAt(MenuArea area, List<String> order, ButtonPosition position) {
        for (int index = 0; index < order.size(); index++) {
            String button = order.get(index);
            if (isAvailableIn(area, button) && effectivePosition(area, button) == position) {
                return index;
            }
        }
        // With no match, the button is appended at the end.
        return order.size();
    }

    private static int lastButtonAt(MenuArea area, List<String> order, ButtonPosition position) {
        for (int index = order.size() - 1; index >= 0; index--) {
            String button = order.get(index);
            if (isAvailableIn(area, button) && effectivePosition(area, button) == position) {
                return index;
            }
        }
        // Returns size - 1 so that the caller's + 1 appends at the end.
        return order.size() - 1;
    }

    public static String id(MenuButton button) {
        return VANILLA_PREFIX + button.name();
    }

    public static boolean isCustomId(String buttonId) {
        return buttonId != null && buttonId.startsWith(CUSTOM_PREFIX);
    }

    /**
     * Returns null for null input, ids without the vanilla prefix, and names matching no
     * MenuButton constant.
     */
    public static MenuButton vanillaButton(String buttonId) {
        if (buttonId == null || !buttonId.startsWith(VANILLA_PREFIX)) {
            return null;
        }
        try {
            return MenuButton.valueOf(buttonId.substring(VANILLA_PREFIX.length()));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * A custom id counts as available only in MAIN_MENU and only while it is in the custom list.
     * Its enabled flag is not checked here.
     */
    public static boolean isAvailableIn(MenuArea area, String buttonId) {
        MenuButton vanillaButton = vanillaButton(buttonId);
        if (vanillaButton != null) {
            return vanillaButton.isAvailableIn(area);
        }
        return area == MenuArea.MAIN_MENU && customButton(buttonId) != null;
    }

    private static ButtonPosition defaultPosition(MenuArea area, String buttonId) {
        MenuButton vanillaButton = vanillaButton(buttonId);
        return vanillaButton == null ? ButtonPosition.BELOW_MENU : defaultPosition(area, vanillaButton);
    }

    // Fills missing fields and converts the legacy enum-keyed settings into id-keyed ones
    private void migrate() {
        // A loaded file may lack any of these fields, so each one is created empty before use.
        if (buttonPositionsById == null) {
            buttonPositionsById = new EnumMap<>(MenuArea.class);
        }
        if (buttonOrderById == null) {
            buttonOrderById = new EnumMap<>(MenuArea.class);
        }
        if (customButtons == null) {
            customButtons = new ArrayList<>();
        }

        if (buttonPositions != null) {
            for (Map.Entry<MenuArea, EnumMap<MenuButton, ButtonPosition>> areaEntry : buttonPositions.entrySet()) {
                Map<String, ButtonPosition> positions =
                        buttonPositionsById.computeIfAbsent(areaEntry.getKey(), ignored -> new LinkedHashMap<>());
                for (Map.Entry<MenuButton, ButtonPosition> buttonEntry : areaEntry.getValue().entrySet()) {
                    // putIfAbsent lets an id-keyed value already in the file win over its legacy
                    // counterpart.
                    positions.putIfAbsent(id(buttonEntry.getKey()), buttonEntry.getValue());
                }
            }
            buttonPositions = null;
        }

        if (buttonOrder != null) {
            for (Map.Entry<MenuArea, List<MenuButton>> areaEntry : buttonOrder.entrySet()) {
                List<String> order = buttonOrderById.computeIfAbsent(areaEntry.getKey(), ignored -> new ArrayList<>());
                if (order.isEmpty()) {
                    for (MenuButton button : areaEntry.getValue()) {
                        order.add(id(button));
                    }
                }
            }
            buttonOrder = null;
        }

        // Areas still missing after migration get full defaults, so later lookups always find a
        // map and a list.
        for (MenuArea area : MenuArea.values()) {
            buttonPositionsById.computeIfAbsent(area, BetterMenuButtonsConfig::defaultPositionsById);
            buttonOrderById.computeIfAbsent(area, BetterMenuButtonsConfig::defaultButtonOrderById);
        }
    }

    /**
     * A user-added button for the main menu. Its public no-arg constructor and public fields let
     * Gson read and write it.
     */
    public static class CustomJoinButton {
        public String id;
        public String label;
        public TargetType targetType;
        public String targetId;
        public boolean enabled = true;

        public CustomJoinButton() {
        }

        private CustomJoinButton(String id, String label, TargetType targetType, String targetId, boolean enabled) {
            this.id = id;
            this.label = label;
            this.targetType = targetType;
            this.targetId = targetId;
            this.enabled = enabled;
        }

        public enum TargetType {
            SERVER,
            WORLD
        }
    }

    /**
     * Installs a fresh default instance and writes it out.
     */
    private static void saveDefault() {
        instance = new BetterMenuButtonsConfig(true);
        save();
    }
}
