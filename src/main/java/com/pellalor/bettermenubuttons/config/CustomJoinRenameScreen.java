/*
 * Shows a small screen to rename one custom join button, with an edit box prefilled with the
 * current label and Save and Cancel buttons beneath it. Save passes the button id and the typed
 * text to BetterMenuButtonsConfig.renameCustomButton, writes the config, and then returns to the
 * parent screen. Cancel and Escape return to the parent without changing anything.
 */
package com.pellalor.bettermenubuttons.config;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CustomJoinRenameScreen extends Screen {
    private static final int BUTTON_HEIGHT = 20;
    private static final int MARGIN = 12;
    private static final int GAP = 4;
    private final Screen parent;
    private final String buttonId;
    private final String initialLabel;
    private EditBox labelBox;

    public CustomJoinRenameScreen(Screen parent, String buttonId, String initialLabel) {
        super(Component.literal("Rename custom button"));
        this.parent = parent;
        this.buttonId = buttonId;
        this.initialLabel = initialLabel;
    }

    @Override
    protected void init() {
        // Width is capped at 300 but leaves a 12 pixel margin on narrow screens; on a 200 pixel
        // wide screen it is 200 - 24 = 176.
        int width = Math.min(300, this.width - MARGIN * 2);
        int left = (this.width - width) / 2;
        // Places the edit box 24 pixels above the vertical centre, so the box and the button row
        // together sit around the centre.
        int y = this.height / 2 - 24;
        this.labelBox = new EditBox(this.font, left, y, width, BUTTON_HEIGHT, Component.literal("Name"));
        // The limit is set before the value, so an initial label longer than 64 characters is cut
        // to fit.
        this.labelBox.setMaxLength(64);
        this.labelBox.setValue(this.initialLabel);
        this.addRenderableWidget(this.labelBox);
        this.setInitialFocus(this.labelBox);

        // The two buttons share the row minus one gap; at width 300 each is (300 - 4) / 2 = 148
        // pixels.
        int buttonWidth = (width - GAP) / 2;
        this.addRenderableWidget(Button.builder(Component.literal("Save"), button -> saveAndClose())
            .bounds(left, y + BUTTON_HEIGHT + GAP, buttonWidth, BUTTON_HEIGHT)
            .build());
        this.addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> onClose())
            .bounds(left + buttonWidth + GAP, y + BUTTON_HEIGHT + GAP, buttonWidth, BUTTON_HEIGHT)
            .build());
    }

    private void saveAndClose() {
        BetterMenuButtonsConfig.renameCustomButton(this.buttonId, this.labelBox.getValue());
        // Saved right after the rename so the new label is on disk before the parent screen reads
        // the config again.
        BetterMenuButtonsConfig.save();
        onClose();
    }

    @Override
    public void onClose() {
        // minecraft is null until the screen has been initialised, so closing earlier does
        // nothing.
        if (this.minecraft != null) {
            this.minecraft.setScreenAndShow(this.parent);
        }
    }
}
