// Stand-in for the game's title screen: menu rows at 0, 24, 48 and 104 below a quarter of the
// height plus 48, the friends, language and accessibility icons centred at 76.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CommonButtons;
import net.minecraft.client.gui.components.FriendsButton;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    private FriendsButton friends;

    public TitleScreen() {
        super(Component.literal("Title screen"));
    }

    @Override
    protected void init() {
        int top = this.height / 4 + 48;
        int left = this.width / 2 - 100;
        // Singleplayer, Multiplayer and Realms only report their label here; the game opens the
        // world list, the server list and the Realms screen.
        addRenderableWidget(report("Singleplayer").bounds(left, top, 200, 20).build());
        addRenderableWidget(report("Multiplayer").bounds(left, top + 24, 200, 20).build());
        addRenderableWidget(report("Realms").bounds(left, top + 48, 200, 20).build());
        int iconLeft = this.width / 2 - 34;
        this.friends = addRenderableWidget(CommonButtons.friends(20, button -> minecraft.report("Friends"), true));
        this.friends.setPosition(iconLeft, top + 76);
        // The language and accessibility icons also only report; the game opens their settings
        // screens.
        addRenderableWidget(CommonButtons.language(20, button -> minecraft.report("Change language"), true)).setPosition(iconLeft + 24, top + 76);
        addRenderableWidget(CommonButtons.accessibility(20, button -> minecraft.report("Accessibility settings"), true)).setPosition(iconLeft + 48, top + 76);
        addRenderableWidget(Button.builder(Component.literal("Options"), button -> minecraft.setScreenAndShow(new OptionsScreen(this, minecraft.options, false)))
                .bounds(left, top + 104, 98, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Quit"), button -> minecraft.stop()).bounds(left + 102, top + 104, 98, 20).build());
    }

    private Button.Builder report(String label) {
        return Button.builder(Component.literal(label), button -> minecraft.report(label));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float deltaTicks) {
        super.extractRenderState(graphics, mouseX, mouseY, deltaTicks);
    }

    @Override
    public void removed() {
        super.removed();
    }
}
