/*
 * Repositions the pause menu's icon buttons (config, friends, bug report, feedback, player
 * reporting, mods) and compacts the wide menu rows around them. At the tail of createPauseMenu the
 * code adds the config button, clears layoutApplied and records the integration's layout state.
 * The real layout is put off until the first extractRenderState call. That call gathers widgets
 * from three sources, identifies icon buttons by sprite, shifts the wide rows, builds a
 * MenuGeometry and calls SocialButtonLayout.apply. On later frames the code compares the
 * integration state. If it has changed, the widgets are rebuilt and that frame is cancelled, so
 * the next frame lays everything out again.
 */
package com.pellalor.bettermenubuttons.mixin;

import com.pellalor.bettermenubuttons.compat.ModMenuIntegration;
import com.pellalor.bettermenubuttons.config.BetterMenuButtonsConfig;
import com.pellalor.bettermenubuttons.config.BetterMenuButtonsConfigScreen;
import com.pellalor.bettermenubuttons.config.BetterMenuButtonsIconButton;
import com.pellalor.bettermenubuttons.config.MenuArea;
import com.pellalor.bettermenubuttons.config.MenuButton;
import com.pellalor.bettermenubuttons.layout.SocialButtonLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.FriendsButton;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.SpriteIconButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PauseScreen.class)
public abstract class PauseScreenMixin extends Screen {
    /**
     * Wide rows whose Y is greater than menuTop+52 count as below the social row; with menuTop 40
     * the threshold is 92.
     */
    @Unique
    private static final int PAUSE_MENU_SOCIAL_ROW_Y_OFFSET = 52;
    /**
     * The vertical step used for every row shift; a row at 116 moved up one gap lands at 92.
     */
    @Unique
    private static final int PAUSE_MENU_ICON_ROW_GAP = 24;
    /**
     * Horizontal bounds are not measured; they are centred from this width, so a screen 854 wide
     * gives left 325 and right 529.
     */
    @Unique
    private static final int VANILLA_MENU_WIDTH = 204;
    /**
     * Sprite identifiers compared against each SpriteIconButton's enabled sprite to decide which
     * MenuButton it is.
     */
    @Unique
    private static final Identifier BUG_REPORT_SPRITE = Identifier.withDefaultNamespace("pause_menu/bug");
    @Unique
    private static final Identifier SOCIAL_INTERACTIONS_SPRITE = Identifier.withDefaultNamespace("pause_menu/social_interactions");
    @Unique
    private static final Identifier PLAYER_REPORTING_SPRITE = Identifier.withDefaultNamespace("pause_menu/player_reporting");

    /**
     * The vanilla friends button; it may be null, so every use is guarded.
     */
    @Shadow
    private FriendsButton friends;
    /**
     * Created anew on each createPauseMenu and always registered as BETTER_MENU_BUTTONS when it is
     * present.
     */
    @Unique
    private AbstractWidget better_menu_buttons$configButton;
    /**
     * False after createPauseMenu and after a detected state change; true once a frame has run the
     * layout.
     */
    @Unique
    private boolean better_menu_buttons$layoutApplied;
    /**
     * The integration layout state seen at the last layout or rebuild; a difference on a later
     * frame triggers a rebuild.
     */
    @Unique
    private int better_menu_buttons$modMenuLayoutState;

    private PauseScreenMixin() {
        super(Component.empty());
    }

    @Inject(method = "createPauseMenu", at = @At("TAIL"))
    private void better_menu_buttons$layoutPauseSocialButtons(CallbackInfo callbackInfo) {
        // Clearing the flag makes the next render pass lay out the freshly created widgets.
        this.better_menu_buttons$layoutApplied = false;
        this.better_menu_buttons$modMenuLayoutState = ModMenuIntegration.buttonLayoutState(MenuArea.PAUSE_MENU);
        this.better_menu_buttons$configButton = addRenderableWidget(new BetterMenuButtonsIconButton(
                0,
                0,
                button -> {
                    if (this.minecraft != null) {
                        this.minecraft.setScreenAndShow(new BetterMenuButtonsConfigScreen(this, MenuArea.PAUSE_MENU));
                    }
                }
        ));
        this.better_menu_buttons$configButton.setTooltip(Tooltip.create(BetterMenuButtonsIconButton.label()));
    }

    // Lays out the buttons on the first frame, and rebuilds the widgets when the mod menu layout state changes
    @Inject(method = "extractRenderState", at = @At("HEAD"), cancellable = true)
    private void better_menu_buttons$layoutPauseSocialButtonsAfterInit(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            float deltaTicks,
            CallbackInfo callbackInfo
    ) {
        // The state is read on every frame, because a change must be detected even after the
        // layout has been applied.
        int modMenuLayoutState = ModMenuIntegration.buttonLayoutState(MenuArea.PAUSE_MENU);
        if (this.better_menu_buttons$layoutApplied) {
            // State unchanged, so rendering continues as normal and nothing moves.
            if (this.better_menu_buttons$modMenuLayoutState == modMenuLayoutState) {
                return;
            }
            this.better_menu_buttons$modMenuLayoutState = modMenuLayoutState;
            this.better_menu_buttons$layoutApplied = false;
            // The flag is already false, so the frame after the rebuild runs the full layout.
            // Cancelling skips drawing this frame against the old widgets.
            this.rebuildWidgets();
            callbackInfo.cancel();
            return;
        }
        // The flag is set before laying out, so this runs once per build even if nothing below
        // moves.
        this.better_menu_buttons$layoutApplied = true;
        this.better_menu_buttons$modMenuLayoutState = modMenuLayoutState;
        // Config and friends go in first; the scan below adds other identified buttons and
        // overwrites any entry that has the same id.
        EnumMap<MenuButton, AbstractWidget> moveableButtons = new EnumMap<>(MenuButton.class);
        if (this.better_menu_buttons$configButton != null) {
            moveableButtons.put(MenuButton.BETTER_MENU_BUTTONS, this.better_menu_buttons$configButton);
        }
        if (this.friends != null) {
            moveableButtons.put(MenuButton.FRIENDS, this.friends);
        }

        // These sentinels mean nothing has been found yet; each is checked before use.
        int menuTop = Integer.MAX_VALUE;
        int menuBottom = 0;
        int insertedRowY = Integer.MAX_VALUE;
        AbstractWidget insertedRowButton = null;
        List<AbstractWidget> vanillaMenuButtons = new ArrayList<>();
        List<Integer> iconRowYs = new ArrayList<>();
        for (AbstractWidget widget : better_menu_buttons$widgets()) {
            if (widget == null) {
                continue;
            }
            MenuButton buttonId = buttonIdFor(widget);
            if (buttonId != null) {
                moveableButtons.put(buttonId, widget);
            }
            // Collects the Y of the friends button and of identified buttons at most 20 wide,
            // giving the icon row's position.
            if (isIconRowWidget(widget, buttonId)) {
                iconRowYs.add(widget.getY());
            }
            // insertedRowY keeps the smallest Y among matching widgets, while insertedRowButton
            // keeps the last one seen.
            if (ModMenuIntegration.isModsRowButton(widget)) {
                insertedRowY = Math.min(insertedRowY, widget.getY());
                insertedRowButton = widget;
            }

            if (widget.getWidth() >= 98) {
                vanillaMenuButtons.add(widget);
                menuTop = Math.min(menuTop, widget.getY());
                menuBottom = Math.max(menuBottom, widget.getBottom());
            }
        }
        // With no wide widgets the bounds fall back to top 0 and bottom at half the screen height.
        if (menuTop == Integer.MAX_VALUE) {
            menuTop = 0;
            menuBottom = this.height / 2;
        }

        // With no vanilla icon buttons configured and no inserted row, the empty social row is
        // closed by shifting later rows up one gap, and the bottom shrinks by the same 24.
        if (!BetterMenuButtonsConfig.hasVanillaIconRowButtons(MenuArea.PAUSE_MENU)
                && !ModMenuIntegration.hasInsertedRow(MenuArea.PAUSE_MENU)) {
            moveButtonsBelowSocialRowUp(vanillaMenuButtons, menuTop);
            menuBottom -= PAUSE_MENU_ICON_ROW_GAP;
        }

        Integer iconRowY = iconRowY(iconRowYs);
        // The inserted row moves up onto the icon row, and rows below it restart two gaps lower;
        // with an icon row at 100 the first such row lands at 148.
        if (ModMenuIntegration.hasInsertedRow(MenuArea.PAUSE_MENU)
                && BetterMenuButtonsConfig.hasVanillaIconRowButtons(MenuArea.PAUSE_MENU)
                && insertedRowButton != null
                && iconRowY != null) {
            insertedRowButton.setPosition(insertedRowButton.getX(), iconRowY);
            moveButtonsBelowInsertedRow(vanillaMenuButtons, insertedRowY, iconRowY + PAUSE_MENU_ICON_ROW_GAP * 2);
            // Rows have moved, so top and bottom are measured again from the wide buttons, keeping
            // the old values if the list is empty.
            menuTop = vanillaMenuButtons.stream()
                    .mapToInt(AbstractWidget::getY)
                    .min()
                    .orElse(menuTop);
            menuBottom = vanillaMenuButtons.stream()
                    .mapToInt(AbstractWidget::getBottom)
                    .max()
                    .orElse(menuBottom);
            insertedRowY = iconRowY;
        } else if (ModMenuIntegration.hasInsertedRow(MenuArea.PAUSE_MENU) && insertedRowY != Integer.MAX_VALUE) {
            // With no icon row the inserted row moves up one gap; for a row at 124 that is 100,
            // and the rows below it then begin at 124.
            int compactInsertedRowY = iconRowY == null ? insertedRowY - PAUSE_MENU_ICON_ROW_GAP : iconRowY;
            if (insertedRowButton != null) {
                insertedRowButton.setPosition(insertedRowButton.getX(), compactInsertedRowY);
            }
            moveButtonsBelowInsertedRow(vanillaMenuButtons, insertedRowY, compactInsertedRowY + PAUSE_MENU_ICON_ROW_GAP);
            menuTop = vanillaMenuButtons.stream()
                    .mapToInt(AbstractWidget::getY)
                    .min()
                    .orElse(menuTop);
            menuBottom = vanillaMenuButtons.stream()
                    .mapToInt(AbstractWidget::getBottom)
                    .max()
                    .orElse(menuBottom);
        }

        // Row Ys are taken after every shift, so the geometry matches the final positions.
        SocialButtonLayout.MenuGeometry geometry = SocialButtonLayout.geometry(
                MenuArea.PAUSE_MENU,
                menuTop,
                menuBottom,
                menuRowYs(vanillaMenuButtons),
                iconRowY
        );
        int menuLeft = this.width / 2 - VANILLA_MENU_WIDTH / 2;
        SocialButtonLayout.apply(
                this.width,
                this.height,
                menuLeft,
                menuLeft + VANILLA_MENU_WIDTH,
                geometry,
                MenuArea.PAUSE_MENU,
                moveableButtons
        );
    }

    @Unique
    private List<AbstractWidget> better_menu_buttons$widgets() {
        List<AbstractWidget> widgets = new ArrayList<>();
        better_menu_buttons$addWidgets(widgets, better_menu_buttons$fabricScreenApiWidgets());

        for (GuiEventListener child : this.children()) {
            if (child instanceof AbstractWidget widget && !widgets.contains(widget)) {
                widgets.add(widget);
            }
        }
        for (Renderable renderable : ((ScreenAccessor) this).better_menu_buttons$renderables()) {
            if (renderable instanceof AbstractWidget widget && !widgets.contains(widget)) {
                widgets.add(widget);
            }
        }
        return widgets;
    }

    // Reads the screen's widgets through the Fabric Screen API when it is present
    @SuppressWarnings("unchecked")
    @Unique
    private List<AbstractWidget> better_menu_buttons$fabricScreenApiWidgets() {
        try {
            Class<?> screensClass = Class.forName("net.fabricmc.fabric.api.client.screen.v1.Screens");
            Method getWidgets = screensClass.getMethod("getWidgets", Screen.class);
            Object result = getWidgets.invoke(null, this);
            if (result instanceof List<?> list) {
                return (List<AbstractWidget>) list;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
        }
        return List.of();
    }

    @Unique
    private void better_menu_buttons$addWidgets(List<AbstractWidget> target, List<AbstractWidget> source) {
        for (AbstractWidget widget : source) {
            if (widget != null && !target.contains(widget)) {
                target.add(widget);
            }
        }
    }

    @Unique
    private static void moveButtonsBelowSocialRowUp(List<AbstractWidget> vanillaMenuButtons, int menuTop) {
        int socialRowY = menuTop + PAUSE_MENU_SOCIAL_ROW_Y_OFFSET;
        for (AbstractWidget widget : vanillaMenuButtons) {
            if (widget.getY() > socialRowY) {
                widget.setPosition(widget.getX(), widget.getY() - PAUSE_MENU_ICON_ROW_GAP);
            }
        }
    }

    @Unique
    private static void moveButtonsBelowInsertedRow(List<AbstractWidget> vanillaMenuButtons, int insertedRowY, int firstRowY) {
        List<Integer> rows = vanillaMenuButtons.stream()
                .map(AbstractWidget::getY)
                .filter(y -> y > insertedRowY)
                .distinct()
                .sorted()
                .toList();
        if (rows.isEmpty()) {
            return;
        }
        int originalFirstRowY = rows.getFirst();
        for (AbstractWidget widget : vanillaMenuButtons) {
            if (widget.getY() > insertedRowY) {
                widget.setPosition(widget.getX(), firstRowY + widget.getY() - originalFirstRowY);
            }
        }
    }

    @Unique
    private static List<Integer> menuRowYs(List<AbstractWidget> vanillaMenuButtons) {
        return vanillaMenuButtons.stream()
                .map(AbstractWidget::getY)
                .toList();
    }

    @Unique
    private Integer iconRowY(List<Integer> iconRowYs) {
        return iconRowYs.stream()
                .min(Integer::compareTo)
                .orElse(null);
    }

    @Unique
    private boolean isIconRowWidget(AbstractWidget widget, MenuButton buttonId) {
        return widget == this.friends || (buttonId != null && widget.getWidth() <= 20);
    }

    @Unique
    private static MenuButton buttonIdFor(AbstractWidget widget) {
        if (ModMenuIntegration.isModsIconButton(widget)) {
            return MenuButton.MODS;
        }
        if (widget instanceof SpriteIconButton button && !(widget instanceof FriendsButton)) {
            Identifier sprite = ((SpriteIconButtonAccessor) button).better_menu_buttons$sprite().enabled();
            if (ModMenuIntegration.isNeoForgeLoaded() && ModMenuIntegration.NEOFORGE_MODS_SPRITE.equals(sprite)) {
                return MenuButton.MODS;
            }
            if (BUG_REPORT_SPRITE.equals(sprite)) {
                return MenuButton.BUG_REPORT;
            }
            if (SOCIAL_INTERACTIONS_SPRITE.equals(sprite)) {
                return MenuButton.FEEDBACK;
            }
            if (PLAYER_REPORTING_SPRITE.equals(sprite)) {
                return MenuButton.PLAYER_REPORTING;
            }
        }
        return null;
    }

}
