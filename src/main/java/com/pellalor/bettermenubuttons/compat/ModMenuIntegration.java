/*
 * Detects Mod Menu and NeoForge mods buttons and reads Mod Menu's config through reflection and
 * class-name strings only. Per-menu queries check NeoForge first, then fall back to Mod Menu's
 * style options. Those options come through optionValue, and any missing class, field or method
 * collapses to null and then to an empty style string. Widget checks compare runtime class names,
 * plus size and label for the small variant.
 */
package com.pellalor.bettermenubuttons.compat;

import com.pellalor.bettermenubuttons.config.MenuArea;
import com.pellalor.bettermenubuttons.platform.PlatformHooks;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.Identifier;

public class ModMenuIntegration {
    private static final String MODMENU_ID = "modmenu";
    private static final String NEOFORGE_ID = "neoforge";
    private static final String MODS_SCREEN_CLASS = "com.terraformersmc.modmenu.gui.ModsScreen";
    private static final String MODMENU_CONFIG_CLASS = "com.terraformersmc.modmenu.config.ModMenuConfig";
    private static final String MODMENU_BUTTON_CLASS = "com.terraformersmc.modmenu.gui.widget.ModMenuButtonWidget";
    private static final String MODMENU_ICON_BUTTON_CLASS = "com.terraformersmc.modmenu.gui.widget.UpdateCheckerTexturedButtonWidget";
    private static final String MODMENU_WIDGET_PACKAGE = "com.terraformersmc.modmenu.gui.widget.";
    private static final String NEOFORGE_MODS_BUTTON_CLASS = "net.neoforged.neoforge.client.gui.widget.ModsButton";
    public static final Identifier NEOFORGE_MODS_SPRITE = Identifier.fromNamespaceAndPath("neoforge", "icon/neo_logo");

    private ModMenuIntegration() {
    }

    public static boolean isLoaded() {
        return PlatformHooks.isModLoaded(MODMENU_ID);
    }

    /**
     * With NeoForge, the main and pause menus always report an icon button whatever Mod Menu's
     * settings are. Without it, an ICON style decides, and the options menu needs only Mod Menu
     * present.
     */
    public static boolean hasIconButton(MenuArea area) {
        if (isNeoForgeLoaded()) return area == MenuArea.MAIN_MENU || area == MenuArea.PAUSE_MENU;

        return switch (area) {
            case MAIN_MENU -> "ICON".equals(titleButtonStyle());
            case PAUSE_MENU -> "ICON".equals(gameButtonStyle());
            case OPTIONS_MENU -> isLoaded();
        };
    }

    /**
     * NeoForge is not consulted here. An empty style (modification off, or Mod Menu absent)
     * matches neither CLASSIC nor INSERT, so the result is false.
     */
    public static boolean hasInsertedRow(MenuArea area) {
        return switch (area) {
            case MAIN_MENU -> "CLASSIC".equals(titleButtonStyle());
            case PAUSE_MENU -> "INSERT".equals(gameButtonStyle());
            case OPTIONS_MENU -> false;
        };
    }

    /**
     * Yields an int that changes whenever the relevant setting changes. For example, main menu
     * with style ICON hashes "title:ICON", while MODIFY_TITLE_SCREEN off hashes "title:".
     */
    public static int buttonLayoutState(MenuArea area) {
        if (isNeoForgeLoaded()) return ("neoforge:" + area).hashCode();

        return switch (area) {
            case MAIN_MENU -> ("title:" + titleButtonStyle()).hashCode();
            case PAUSE_MENU -> ("game:" + gameButtonStyle()).hashCode();
            case OPTIONS_MENU -> isLoaded() ? 1 : 0;
        };
    }

    public static boolean isModsIconButton(AbstractWidget widget) {
        String className = widget.getClass().getName();
        // && binds tighter than ||, so this is three separate alternatives, each guarding its own
        // class check.
        return isLoaded() && MODMENU_ICON_BUTTON_CLASS.equals(className)
            || isSmallModMenuIconButton(widget, className)
            || isNeoForgeLoaded() && NEOFORGE_MODS_BUTTON_CLASS.equals(className);
    }

    public static boolean isModsRowButton(AbstractWidget widget) {
        return isLoaded() && MODMENU_BUTTON_CLASS.equals(widget.getClass().getName());
    }

    /**
     * Matches Mod Menu widget subclasses ending in ModMenuButtonWidget other than the row widget.
     * They must be at most 20 by 20 and labelled exactly "Mods".
     */
    private static boolean isSmallModMenuIconButton(AbstractWidget widget, String className) {
        return isLoaded()
            && className.startsWith(MODMENU_WIDGET_PACKAGE)
            && className.endsWith("ModMenuButtonWidget")
            && !MODMENU_BUTTON_CLASS.equals(className)
            && widget.getWidth() <= 20
            && widget.getHeight() <= 20
            && "Mods".equals(widget.getMessage().getString());
    }

    /**
     * If the class or its Screen constructor is missing, or construction throws, the previous
     * screen itself is returned, so callers always receive a screen.
     */
    public static Screen createModsScreen(Screen previous) {
        try {
            Class<?> modsScreen = Class.forName(MODS_SCREEN_CLASS);
            return (Screen) modsScreen.getConstructor(Screen.class).newInstance(previous);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException
            | InvocationTargetException ignored) {
            return previous;
        }
    }

    /**
     * Empty when title-screen modification is off, Mod Menu is absent, or the option is not an
     * enum.
     */
    public static String titleButtonStyle() {
        if (!isEnabled("MODIFY_TITLE_SCREEN")) return "";
        return enumOptionName("MODS_BUTTON_STYLE");
    }

    public static String gameButtonStyle() {
        if (!isEnabled("MODIFY_GAME_MENU")) return "";
        return enumOptionName("GAME_MENU_BUTTON_STYLE");
    }

    private static boolean isEnabled(String fieldName) {
        Object value = optionValue(fieldName);
        // A null or non-Boolean value counts as disabled.
        return value instanceof Boolean enabled && enabled;
    }

    private static String enumOptionName(String fieldName) {
        Object value = optionValue(fieldName);
        return value instanceof Enum<?> enumValue ? enumValue.name() : "";
    }

    // Reads a Mod Menu config option reflectively; null if Mod Menu or the option is unavailable
    private static Object optionValue(String fieldName) {
        if (!isLoaded()) return null;

        try {
            Class<?> configClass = Class.forName(MODMENU_CONFIG_CLASS);
            Field field = configClass.getField(fieldName);
            // Read as a static field, hence the null receiver.
            Object option = field.get(null);
            // getValue is looked up on the option's runtime class, since its declared type is not
            // known here.
            Method getValue = option.getClass().getMethod("getValue");
            return getValue.invoke(option);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException | NoSuchMethodException
            | InvocationTargetException ignored) {
            return null;
        }
    }

    public static boolean isNeoForgeLoaded() {
        return PlatformHooks.isModLoaded(NEOFORGE_ID);
    }
}
