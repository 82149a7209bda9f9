/*
 * Lists servers or worlds as paged rows, each showing an icon and a label, and runs the entry's
 * callback when a row is clicked. init works out how many rows fit, clamps the current page, and
 * builds rows only for that page, plus the footer buttons. The paging buttons change page and call
 * rebuildWidgets, which runs init again. Each row owns a FaviconTexture, and closeEntryButtons
 * releases them when init starts, when the screen closes and when it is removed. This keeps
 * textures from a previous page from staying allocated.
 */
package com.pellalor.bettermenubuttons.config;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.FaviconTexture;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.storage.LevelSummary;

public class CustomJoinSelectionScreen extends Screen {
    private static final int BUTTON_HEIGHT = 24;
    private static final int ICON_SIZE = 16;
    private static final int ICON_PADDING = 4;
    private static final int GAP = 4;
    private static final int MARGIN = 12;

    private final Screen parent;
    /**
     * Kept as passed in; rows are built by index into it, and the screen never changes it.
     */
    private final List<Entry> entries;
    /**
     * Tracks the rows currently on screen so their textures can be closed; rebuilding the widget
     * list alone does not close them.
     */
    private final List<EntryButton> entryButtons = new ArrayList<>();
    /**
     * Zero-based page index that persists across rebuildWidgets and is clamped on every init.
     */
    private int page;

    public CustomJoinSelectionScreen(Screen parent, Component title, List<Entry> entries) {
        super(title);
        this.parent = parent;
        this.entries = entries;
    }

    @Override
    protected void init() {
        // Must run before the new rows are created, otherwise the previous page's textures would
        // be lost without being closed.
        closeEntryButtons();
        int rowWidth = Math.min(360, this.width - MARGIN * 2);
        int left = (this.width - rowWidth) / 2;
        int top = 36;
        // Each row takes 24 + 4 = 28 pixels between the 36 pixel top and a 44 pixel footer area;
        // at height 240 that gives (240 - 36 - 44) / 28 = 5 rows. There is always at least 1.
        int maxRows = Math.max(1, (this.height - top - 44) / (BUTTON_HEIGHT + GAP));
        // Ceiling division, so 11 entries at 5 rows give 3 pages; an empty list still counts as
        // one page so the clamp below stays valid.
        int pageCount = Math.max(1, (this.entries.size() + maxRows - 1) / maxRows);
        // Clamping matters after a resize, when fewer rows fit and the old page may no longer
        // exist.
        this.page = Math.max(0, Math.min(this.page, pageCount - 1));

        // On page index 2 with 11 entries and 5 rows, start is 10 and end is min(11, 15) = 11, so
        // one row is shown.
        int start = this.page * maxRows;
        int end = Math.min(this.entries.size(), start + maxRows);
        if (this.entries.isEmpty()) {
            Button empty = Button.builder(Component.literal("No entries"), button -> {
            }).bounds(left, top, rowWidth, BUTTON_HEIGHT).build();
            // The placeholder is disabled so clicking it has no effect.
            empty.active = false;
            this.addRenderableWidget(empty);
        }

        for (int index = start; index < end; index++) {
            Entry entry = this.entries.get(index);
            int y = top + (index - start) * (BUTTON_HEIGHT + GAP);
            EntryButton button = new EntryButton(left, y, rowWidth, BUTTON_HEIGHT, entry);
            this.entryButtons.add(button);
            this.addRenderableWidget(button);
        }

        // The footer sits 12 pixels above the bottom edge.
        int footerY = this.height - BUTTON_HEIGHT - MARGIN;
        Button previous = this.addRenderableWidget(Button.builder(Component.literal("<"), button -> {
            this.page--;
            this.rebuildWidgets();
        }).bounds(left, footerY, 36, BUTTON_HEIGHT).build());
        // Disabling the previous button on the first page keeps page-- from going below zero, and
        // next is disabled on the last page in the same way.
        previous.active = this.page > 0;
        this.addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose())
            .bounds(this.width / 2 - 40, footerY, 80, BUTTON_HEIGHT)
            .build());
        Button next = this.addRenderableWidget(Button.builder(Component.literal(">"), button -> {
            this.page++;
            this.rebuildWidgets();
        }).bounds(left + rowWidth - 36, footerY, 36, BUTTON_HEIGHT).build());
        next.active = this.page < pageCount - 1;
    }

    @Override
    public void onClose() {
        // Textures are closed before leaving; removed() calls this again, which is harmless
        // because the list was cleared.
        closeEntryButtons();
        if (this.minecraft != null) {
            this.minecraft.setScreenAndShow(this.parent);
        }
    }

    @Override
    public void removed() {
        closeEntryButtons();
        super.removed();
    }

    private void closeEntryButtons() {
        for (EntryButton button : this.entryButtons) {
            button.close();
        }
        this.entryButtons.clear();
    }

    /**
     * The screen does not navigate after a row is clicked; onSelect decides what happens next.
     */
    public record Entry(Component label, BetterMenuButtonsConfig.CustomJoinButton.TargetType targetType, String targetId, Runnable onSelect) {
    }

    /**
     * A full-width row button that draws its icon at the left and its label beside it, and owns
     * the icon texture until close().
     */
    private static class EntryButton extends Button implements AutoCloseable {
        private final FaviconTexture icon;

        EntryButton(int x, int y, int width, int height, Entry entry) {
            super(x, y, width, height, entry.label(), button -> entry.onSelect().run(), DEFAULT_NARRATION);
            Minecraft minecraft = Minecraft.getInstance();
            this.icon = entry.targetType() == BetterMenuButtonsConfig.CustomJoinButton.TargetType.SERVER
                ? FaviconTexture.forServer(minecraft.getTextureManager(), entry.targetId())
                : FaviconTexture.forWorld(minecraft.getTextureManager(), entry.targetId());
            loadIcon(minecraft, entry);
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float deltaTicks) {
            this.extractDefaultSprite(graphics);
            int iconX = this.getX() + ICON_PADDING;
            // Centres the icon vertically: (24 - 16) / 2 = 4 pixels from the top.
            int iconY = this.getY() + (this.getHeight() - ICON_SIZE) / 2;
            graphics.blit(RenderPipelines.GUI_TEXTURED, this.icon.textureLocation(), iconX, iconY, 0.0F, 0.0F, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);

            int textX = iconX + ICON_SIZE + ICON_PADDING;
            // Text may use the width from after the icon to the right edge less padding; longer
            // labels are cut to that width with no ellipsis.
            int textWidth = this.getRight() - textX - ICON_PADDING;
            String label = Minecraft.getInstance().font.plainSubstrByWidth(this.getMessage().getString(), textWidth);
            int textY = this.getY() + (this.getHeight() - Minecraft.getInstance().font.lineHeight) / 2;
            // Inactive rows draw their label grey instead of white.
            graphics.text(Minecraft.getInstance().font, label, textX, textY, this.active ? 0xFFFFFFFF : 0xFFA0A0A0);
        }

        /**
         * Loads the icon in the same way as CustomJoinIconButton: server bytes from a matching
         * address, or the world's icon file, and on a read failure the texture is cleared.
         */
        private void loadIcon(Minecraft minecraft, Entry entry) {
            try {
                if (entry.targetType() == BetterMenuButtonsConfig.CustomJoinButton.TargetType.SERVER) {
                    ServerData server = CustomJoinTargets.server(minecraft, entry.targetId());
                    if (server != null && server.getIconBytes() != null) {
                        this.icon.upload(NativeImage.read(server.getIconBytes()));
                    }
                    return;
                }

                LevelSummary world = CustomJoinTargets.world(minecraft, entry.targetId());
                if (world != null && Files.isRegularFile(world.getIcon())) {
                    try (InputStream stream = Files.newInputStream(world.getIcon())) {
                        this.icon.upload(NativeImage.read(stream));
                    }
                }
            } catch (IOException | IllegalArgumentException ignored) {
                this.icon.clear();
            }
        }

        @Override
        public void close() {
            this.icon.close();
        }
    }
}
