// Stand-in for the game's options screen: FOV and Online at 32, two 150 px columns of five rows
// from 96 (24 apart), Done at the bottom; Done and Escape return to the last screen.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class OptionsScreen extends Screen {
    private static final String[] LABELS = {
            "FOV: ...", "Online...", "Skin Customization...", "Music & Sounds...", "Video Settings...", "Controls...",
            "Language...", "Chat Settings...", "Resource Packs...", "Accessibility Settings...", "Telemetry Data...",
            "Credits & Attribution..."
    };
    private final Screen lastScreen;
    private final Options options;
    private final boolean inWorld;

    public OptionsScreen(Screen lastScreen, Options options, boolean inWorld) {
        super(Component.literal("Options"));
        this.lastScreen = lastScreen;
        this.options = options;
        this.inWorld = inWorld;
    }

    @Override
    protected void init() {
        for (int index = 0; index < LABELS.length; index++) {
            String label = LABELS[index];
            int y = index < 2 ? 32 : 96 + (index / 2 - 1) * 24;
            // Every entry, FOV included, is a plain button that reports its label; in the game FOV
            // is a slider and the rest open screens.
            addRenderableWidget(Button.builder(Component.literal(label), button -> minecraft.report(label))
                    .bounds(this.width / 2 + (index % 2 == 0 ? -154 : 4), y, 150, 20).build());
        }
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose()).bounds(this.width / 2 - 100, this.height - 27, 200, 20).build());
    }

    public Screen getLastScreen() {
        return lastScreen;
    }

    @Override
    public void onClose() {
        minecraft.setScreenAndShow(lastScreen);
    }
}
