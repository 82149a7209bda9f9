// Stand-in for the game's pause menu: rows at 0, 24, 80 and 104 below a quarter of the height plus
// 8, the bug-report, feedback, friends and player-reporting icons centred at 52.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CommonButtons;
import net.minecraft.client.gui.components.FriendsButton;
import net.minecraft.client.gui.components.SpriteIconButton;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class PauseScreen extends Screen {
    private final boolean showPauseMenu;
    private FriendsButton friends;

    public PauseScreen(boolean showPauseMenu) {
        super(Component.literal("Game menu"));
        this.showPauseMenu = showPauseMenu;
    }

    @Override
    protected void init() {
        if (showPauseMenu) {
            createPauseMenu();
        }
    }

    private void createPauseMenu() {
        int top = this.height / 4 + 8;
        int left = this.width / 2 - 102;
        addRenderableWidget(Button.builder(Component.literal("Back to Game"), button -> minecraft.setScreenAndShow(null)).bounds(left, top, 204, 20).build());
        // Advancements and Stats only report their label here; the game opens its advancements and
        // statistics screens.
        addRenderableWidget(Button.builder(Component.literal("Advancements"), button -> minecraft.report("Advancements")).bounds(left, top + 24, 98, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Stats"), button -> minecraft.report("Stats")).bounds(left + 106, top + 24, 98, 20).build());
        int iconLeft = this.width / 2 - 46;
        addRenderableWidget(icon("Report bugs", "pause_menu/bug")).setPosition(iconLeft, top + 52);
        addRenderableWidget(icon("Feedback", "pause_menu/social_interactions")).setPosition(iconLeft + 24, top + 52);
        this.friends = addRenderableWidget(CommonButtons.friends(20, button -> minecraft.report("Friends"), true));
        this.friends.setPosition(iconLeft + 48, top + 52);
        addRenderableWidget(icon("Player reporting", "pause_menu/player_reporting")).setPosition(iconLeft + 72, top + 52);
        addRenderableWidget(Button.builder(Component.literal("Options"), button -> minecraft.setScreenAndShow(new OptionsScreen(this, minecraft.options, true)))
                .bounds(left, top + 80, 204, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Disconnect"), button -> minecraft.disconnect()).bounds(left, top + 104, 204, 20).build());
    }

    /**
     * Each icon built here only reports its label; the game opens a screen for each one.
     */
    private SpriteIconButton icon(String label, String sprite) {
        return SpriteIconButton.builder(Component.literal(label), button -> minecraft.report(label), true)
                .width(20).sprite(Identifier.withDefaultNamespace(sprite), 15, 15).build();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float deltaTicks) {
        super.extractRenderState(graphics, mouseX, mouseY, deltaTicks);
    }
}
