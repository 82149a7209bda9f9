/*
 * Adds a settings icon button and one icon button per configured custom join target to the title
 * screen, then repositions them together with the recognised vanilla and mod icon buttons. The
 * init hook resets state and creates the buttons at 0,0. The first frame after init collects every
 * widget, measures the centred menu column, and shifts rows to close or open space around an icon
 * row or a row inserted by ModMenuIntegration. It then hands the geometry and an id-keyed button
 * map to SocialButtonLayout. Layout runs once per init, and a later change in ModMenuIntegration's
 * layout state triggers a rebuild; custom buttons are closed on re-init and on removal.
 */
package com.pellalor.bettermenubuttons.mixin;

import com.pellalor.bettermenubuttons.compat.ModMenuIntegration;
import com.pellalor.bettermenubuttons.config.BetterMenuButtonsConfig;
import com.pellalor.bettermenubuttons.config.BetterMenuButtonsConfigScreen;
import com.pellalor.bettermenubuttons.config.BetterMenuButtonsIconButton;
import com.pellalor.bettermenubuttons.config.CustomJoinIconButton;
import com.pellalor.bettermenubuttons.config.CustomJoinTargets;
import com.pellalor.bettermenubuttons.config.MenuArea;
import com.pellalor.bettermenubuttons.config.MenuButton;
import com.pellalor.bettermenubuttons.layout.SocialButtonLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.FriendsButton;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.SpriteIconButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.LevelSummary;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TitleScreen.class)
public abstract class TitleScreenMixin extends Screen {
	/**
	 * Vertical shift used to close the gap left by a missing icon row and as spacing below an
	 * inserted row.
	 */
	@Unique
	private static final int MAIN_MENU_ICON_ROW_GAP = 12;
	/**
	 * Width of the centred menu column; with a screen width of 480 the column spans 138 to 342.
	 */
	@Unique
	private static final int VANILLA_MENU_WIDTH = 204;
	/**
	 * Compared against a SpriteIconButton's enabled sprite to recognise the language and
	 * accessibility buttons.
	 */
	@Unique
	private static final Identifier LANGUAGE_SPRITE = Identifier.withDefaultNamespace("icon/language");
	@Unique
	private static final Identifier ACCESSIBILITY_SPRITE = Identifier.withDefaultNamespace("icon/accessibility");

	/**
	 * May be null, so every use is guarded; it is placed through its own id, not through the
	 * widget scan.
	 */
	@Shadow
	private FriendsButton friends;

	@Unique
	private AbstractWidget better_menu_buttons$configButton;
	@Unique
	private final List<CustomJoinIconButton> better_menu_buttons$customButtons = new ArrayList<>();
	/**
	 * Gives each custom button the config id used as its key in the layout map.
	 */
	@Unique
	private final Map<CustomJoinIconButton, String> better_menu_buttons$customButtonIds = new HashMap<>();
	/**
	 * False after each init and true once the first frame has positioned the buttons, so positions
	 * are not recomputed every frame.
	 */
	@Unique
	private boolean better_menu_buttons$layoutApplied;
	/**
	 * Last seen ModMenuIntegration.buttonLayoutState for the main menu, compared on every frame to
	 * detect a change.
	 */
	@Unique
	private int better_menu_buttons$modMenuLayoutState;

	/**
	 * Satisfies Screen's constructor only; mixin classes are merged into TitleScreen and never
	 * constructed themselves.
	 */
	private TitleScreenMixin() {
		super(Component.empty());
	}

	@Inject(method = "init", at = @At("TAIL"))
	private void better_menu_buttons$layoutFriendsButton(CallbackInfo callbackInfo) {
		// Init reruns on resize and rebuilds, so the next frame must lay out the fresh widgets
		// again.
		better_menu_buttons$layoutApplied = false;
		// Buttons from the previous init are closed before their references are dropped.
		for (CustomJoinIconButton button : better_menu_buttons$customButtons) {
			button.close();
		}
		better_menu_buttons$customButtons.clear();
		better_menu_buttons$customButtonIds.clear();
		better_menu_buttons$modMenuLayoutState = ModMenuIntegration.buttonLayoutState(MenuArea.MAIN_MENU);
		// Created at 0,0; the real position is assigned on the first frame. A click opens the
		// settings screen with this screen as its parent.
		better_menu_buttons$configButton = addRenderableWidget(new BetterMenuButtonsIconButton(0, 0, button -> {
			if (minecraft != null) {
				minecraft.setScreenAndShow(new BetterMenuButtonsConfigScreen(this, MenuArea.MAIN_MENU));
			}
		}));
		better_menu_buttons$configButton.setTooltip(Tooltip.create(BetterMenuButtonsIconButton.label()));
		better_menu_buttons$addCustomJoinButtons();
	}

	/**
	 * Runs at the start of every frame, either to do the one-time layout or to rebuild when the
	 * integration's state changes.
	 */
	@Inject(method = "extractRenderState", at = @At("HEAD"), cancellable = true)
	private void better_menu_buttons$layoutFriendsButtonAfterInit(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float deltaTicks, CallbackInfo callbackInfo) {
		int modMenuLayoutState = ModMenuIntegration.buttonLayoutState(MenuArea.MAIN_MENU);
		if (better_menu_buttons$layoutApplied) {
			if (better_menu_buttons$modMenuLayoutState == modMenuLayoutState) {
				return;
			}

			better_menu_buttons$modMenuLayoutState = modMenuLayoutState;
			better_menu_buttons$layoutApplied = false;
			// rebuildWidgets reruns init, and cancelling skips drawing this frame with widgets
			// that are not yet positioned.
			rebuildWidgets();
			callbackInfo.cancel();
			return;
		}
		better_menu_buttons$layoutApplied = true;
		better_menu_buttons$modMenuLayoutState = modMenuLayoutState;

		// Keeps insertion order; a later put with an existing id replaces the widget but keeps its
		// original place in the order.
		LinkedHashMap<String, AbstractWidget> moveableButtons = new LinkedHashMap<>();
		if (better_menu_buttons$configButton != null) {
			moveableButtons.put(BetterMenuButtonsConfig.id(MenuButton.BETTER_MENU_BUTTONS), better_menu_buttons$configButton);
		}
		if (friends != null) {
			moveableButtons.put(BetterMenuButtonsConfig.id(MenuButton.FRIENDS), friends);
		}
		for (CustomJoinIconButton button : better_menu_buttons$customButtons) {
			moveableButtons.put(better_menu_buttons$customButtonIds.get(button), button);
		}

		List<AbstractWidget> vanillaMenuButtons = new ArrayList<>();
		List<Integer> iconRowYs = new ArrayList<>();
		int menuLeft = this.width / 2 - VANILLA_MENU_WIDTH / 2;
		int menuRight = menuLeft + VANILLA_MENU_WIDTH;
		// MAX_VALUE marks that no menu button has been found yet; insertedRowY below uses the same
		// sentinel for no inserted row.
		int menuTop = Integer.MAX_VALUE;
		int menuBottom = 0;
		int insertedRowY = Integer.MAX_VALUE;

		for (AbstractWidget widget : better_menu_buttons$widgets()) {
			if (widget == null) {
				continue;
			}

			MenuButton buttonId = buttonIdFor(widget);
			if (buttonId != null) {
				moveableButtons.put(BetterMenuButtonsConfig.id(buttonId), widget);
			}
			// Collects the y of every icon-sized recognised button and of the friends button; only
			// the smallest is used.
			if (isIconRowWidget(widget, buttonId)) {
				iconRowYs.add(widget.getY());
			}
			if (ModMenuIntegration.isModsRowButton(widget)) {
				insertedRowY = Math.min(insertedRowY, widget.getY());
			}
			// Wide buttons inside the column count as menu buttons and define its vertical extent.
			if (isTitleMenuButton(widget, menuLeft, menuRight)) {
				vanillaMenuButtons.add(widget);
				menuTop = Math.min(menuTop, widget.getY());
				menuBottom = Math.max(menuBottom, widget.getBottom());
			}
		}

		// With no menu buttons found, the friends button or a band from a quarter to half the
		// screen height stands in for the column.
		if (menuTop == Integer.MAX_VALUE) {
			if (friends != null) {
				menuTop = friends.getY();
				menuBottom = friends.getBottom();
			} else {
				menuTop = this.height / 4;
				menuBottom = this.height / 2;
			}
		}
		// With no icon row and no inserted row, the bottom row moves up 12: a row ending at 180
		// moves up and menuBottom becomes 168.
		if (!BetterMenuButtonsConfig.hasVanillaIconRowButtons(MenuArea.MAIN_MENU) && !ModMenuIntegration.hasInsertedRow(MenuArea.MAIN_MENU)) {
			moveBottomMenuRowUp(vanillaMenuButtons, menuBottom);
			menuBottom -= MAIN_MENU_ICON_ROW_GAP;
		}
		// An inserted row plus an icon row needs two rows of room: with insertedRowY 100, the
		// first row below it moves to 148.
		if (ModMenuIntegration.hasInsertedRow(MenuArea.MAIN_MENU) && BetterMenuButtonsConfig.hasVanillaIconRowButtons(MenuArea.MAIN_MENU) && insertedRowY != Integer.MAX_VALUE) {
			moveButtonsBelowInsertedRow(vanillaMenuButtons, insertedRowY, insertedRowY + 48);
			menuTop = vanillaMenuButtons.stream()
				.mapToInt(AbstractWidget::getY)
				.min()
				.orElse(menuTop);
			menuBottom = vanillaMenuButtons.stream()
				.mapToInt(AbstractWidget::getBottom)
				.max()
				.orElse(menuBottom);
		} else if (ModMenuIntegration.hasInsertedRow(MenuArea.MAIN_MENU) && insertedRowY != Integer.MAX_VALUE) {
			// With only the inserted row, the following rows start 36 below it, and the column
			// bounds are re-measured from the moved buttons.
			moveButtonsBelowInsertedRow(vanillaMenuButtons, insertedRowY, insertedRowY + 24 + MAIN_MENU_ICON_ROW_GAP);
			menuTop = vanillaMenuButtons.stream()
				.mapToInt(AbstractWidget::getY)
				.min()
				.orElse(menuTop);
			menuBottom = vanillaMenuButtons.stream()
				.mapToInt(AbstractWidget::getBottom)
				.max()
				.orElse(menuBottom);
		}

		// iconRowY passes null when no icon button was found.
		SocialButtonLayout.MenuGeometry geometry = SocialButtonLayout.geometry(MenuArea.MAIN_MENU, menuTop, menuBottom, menuRowYs(vanillaMenuButtons), iconRowY(iconRowYs));
		SocialButtonLayout.applyById(this.width, this.height, menuLeft, menuRight, geometry, MenuArea.MAIN_MENU, moveableButtons);
	}

	@Unique
	private void better_menu_buttons$addCustomJoinButtons() {
		// Without a client, no custom buttons are added.
		if (minecraft == null) {
			return;
		}

		for (BetterMenuButtonsConfig.CustomJoinButton config : BetterMenuButtonsConfig.customButtons()) {
			// One button is added per configured entry, in the order customButtons returns them.
			CustomJoinIconButton button = addRenderableWidget(new CustomJoinIconButton(0, 0, config, ignored -> better_menu_buttons$join(config)));
			Component tooltip = Component.literal(config.label);
			// A missing target leaves the button visible but disabled, with "(missing)" appended
			// to its tooltip.
			if (!better_menu_buttons$targetAvailable(config)) {
				button.active = false;
				tooltip = Component.literal(config.label + " (missing)");
			}
			button.setTooltip(Tooltip.create(tooltip));
			better_menu_buttons$customButtons.add(button);
			better_menu_buttons$customButtonIds.put(button, config.id);
		}
	}

	@Unique
	private boolean better_menu_buttons$targetAvailable(BetterMenuButtonsConfig.CustomJoinButton config) {
		// Any type other than SERVER is looked up as a world, which must also allow its primary
		// action.
		if (minecraft == null) {
			return false;
		}

		if (config.targetType == BetterMenuButtonsConfig.CustomJoinButton.TargetType.SERVER) {
			return CustomJoinTargets.server(minecraft, config.targetId) != null;
		}

		LevelSummary world = CustomJoinTargets.world(minecraft, config.targetId);
		return world != null && world.primaryActionActive();
	}

	@Unique
	private void better_menu_buttons$join(BetterMenuButtonsConfig.CustomJoinButton config) {
		if (minecraft == null) {
			return;
		}

		// Looks up the target again at click time, so a target removed since init does nothing.
		if (config.targetType == BetterMenuButtonsConfig.CustomJoinButton.TargetType.SERVER) {
			ServerData server = CustomJoinTargets.server(minecraft, config.targetId);
			if (server != null) {
				ConnectScreen.startConnecting(this, minecraft, ServerAddress.parseString(server.ip), server, false, null);
			}
			return;
		}

		LevelSummary world = CustomJoinTargets.world(minecraft, config.targetId);
		if (world != null && world.primaryActionActive()) {
			// The runnable passed to openWorld rebuilds this screen's widgets when it is invoked.
			minecraft.createWorldOpenFlows().openWorld(world.getLevelId(), () -> rebuildWidgets());
		}
	}

	@Inject(method = "removed", at = @At("TAIL"))
	private void better_menu_buttons$closeCustomJoinButtons(CallbackInfo callbackInfo) {
		for (CustomJoinIconButton button : better_menu_buttons$customButtons) {
			button.close();
		}
		better_menu_buttons$customButtons.clear();
		better_menu_buttons$customButtonIds.clear();
	}

	@Unique
	private List<AbstractWidget> better_menu_buttons$widgets() {
		List<AbstractWidget> widgets = new ArrayList<>();
		better_menu_buttons$addWidgets(widgets, better_menu_buttons$fabricScreenApiWidgets());
		for (GuiEventListener child : children()) {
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

	// Looked up reflectively so the Fabric screen API stays optional
	@Unique
	@SuppressWarnings("unchecked")
	private List<AbstractWidget> better_menu_buttons$fabricScreenApiWidgets() {
		try {
			Class<?> screensClass = Class.forName("net.fabricmc.fabric.api.client.screen.v1.Screens");
			Method getWidgets = screensClass.getMethod("getWidgets", Screen.class);
			Object result = getWidgets.invoke(null, this);
			// A non-list result, like any of the caught reflective failures, yields an empty list,
			// leaving children and renderables as the only sources.
			return result instanceof List<?> list ? (List<AbstractWidget>) list : List.of();
		} catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
			return List.of();
		}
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
	private static boolean isTitleMenuButton(AbstractWidget widget, int menuLeft, int menuRight) {
		return widget.getWidth() >= 98
			&& widget.getX() >= menuLeft - 4
			&& widget.getX() + widget.getWidth() <= menuRight + 4;
	}

	@Unique
	private static void moveBottomMenuRowUp(List<AbstractWidget> vanillaMenuButtons, int menuBottom) {
		for (AbstractWidget widget : vanillaMenuButtons) {
			if (widget.getBottom() == menuBottom) {
				widget.setPosition(widget.getX(), widget.getY() - MAIN_MENU_ICON_ROW_GAP);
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
		return widget == friends || buttonId != null && widget.getWidth() <= 20;
	}

	@Unique
	private static MenuButton buttonIdFor(AbstractWidget widget) {
		if (ModMenuIntegration.isModsIconButton(widget)) {
			return MenuButton.MODS;
		}

		if (!(widget instanceof SpriteIconButton button) || widget instanceof FriendsButton) {
			return null;
		}

		Identifier sprite = ((SpriteIconButtonAccessor) button)
			.better_menu_buttons$sprite()
			.enabled();
		// The mods sprite counts only when ModMenuIntegration reports NeoForge as loaded.
		if (ModMenuIntegration.isNeoForgeLoaded() && ModMenuIntegration.NEOFORGE_MODS_SPRITE.equals(sprite)) {
			return MenuButton.MODS;
		}
		if (LANGUAGE_SPRITE.equals(sprite)) {
			return MenuButton.LANGUAGE;
		}
		if (ACCESSIBILITY_SPRITE.equals(sprite)) {
			return MenuButton.ACCESSIBILITY;
		}
		return null;
	}

}
