// Stand-in for the game client: one screen at a time, tasks run on the next tick, a frame calls
// the screen's extractRenderState, and a text console drives it (see README).
package net.minecraft.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.storage.LevelStorageSource;

public class Minecraft {
    private static Minecraft instance;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Path gameDirectory;
    public Screen screen;
    private final int width;
    private final int height;
    private final Consumer<String> clientCommands;
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final List<Runnable> tasks = new ArrayList<>();
    private final StringBuilder output = new StringBuilder();
    private String world;
    private boolean running = true;

    /** clientCommands runs a command without its slash and throws IllegalArgumentException for an unknown one. */
    public Minecraft(Path gameDirectory, int width, int height, Consumer<String> clientCommands) {
        this.gameDirectory = gameDirectory;
        this.width = width;
        this.height = height;
        this.clientCommands = clientCommands;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void schedule(Runnable task) {
        tasks.add(task);
    }

    /** Null returns to the game: the title screen when no world is open. */
    public void setScreenAndShow(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen == null && world == null ? new TitleScreen() : screen;
        if (this.screen != null) {
            // The size comes from the constructor and never changes, whereas the game passes the
            // window's GUI-scaled width and height.
            this.screen.init(this, width, height);
        }
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public LevelStorageSource getLevelSource() {
        // Builds a new source on every call, unlike the game, which returns the one source it
        // keeps from startup.
        return new LevelStorageSource(gameDirectory.resolve("saves"));
    }

    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows(this);
    }

    /** Leaves the client in the world, with no screen. */
    public void openWorld(String levelId) {
        world = levelId;
        setScreenAndShow(null);
    }

    public void disconnect() {
        world = null;
        setScreenAndShow(null);
    }

    public void stop() {
        running = false;
    }

    /** Says what the game would do where the stand-in has no screen for it. */
    public void report(String message) {
        output.append("[game] ").append(message).append('\n');
    }

    public void run(BufferedReader input, PrintStream out) throws IOException {
        out.print(console("screen"));
        String line;
        while (running && (line = input.readLine()) != null) {
            out.print(console(line));
        }
    }

    /** Runs one console command, then due tasks and one frame, and returns what it printed. */
    public String console(String line) {
        String[] words = line.stripLeading().split(" ", 2);
        String argument = words.length > 1 ? words[1] : "";
        GuiEventListener focused = screen == null ? null : screen.getFocused();
        switch (words[0]) {
            case "screen", "" -> {
            }
            case "click" -> {
                try {
                    click(argument);
                } catch (RuntimeException badArgument) {
                    report("No widget at " + argument);
                }
            }
            case "type" -> {
                if (focused instanceof EditBox box) {
                    box.insertText(argument);
                }
            }
            case "key" -> {
                if (argument.equals("escape") && screen != null) {
                    screen.onClose();
                } else if (argument.equals("backspace") && focused instanceof EditBox box) {
                    box.deleteChars(-1);
                } else if (argument.equals("enter") && focused instanceof Button button) {
                    button.onPress();
                }
            }
            case "chat" -> {
                try {
                    clientCommands.accept(argument.startsWith("/") ? argument.substring(1) : argument);
                } catch (IllegalArgumentException unknown) {
                    report(unknown.getMessage());
                }
            }
            case "open" -> setScreenAndShow(new PauseScreen(true));
            case "quit" -> running = false;
            default -> report("Unknown console command: " + line);
        }
        List<Runnable> due = List.copyOf(tasks);
        tasks.clear();
        due.forEach(Runnable::run);
        if (screen != null) {
            // Mouse coordinates of -1, -1 leave every widget unhovered, unlike the game, which
            // passes the cursor position each frame.
            screen.extractRenderState(new GuiGraphicsExtractor(), -1, -1, 0.0F);
        }
        String printed = output + describe();
        output.setLength(0);
        return printed;
    }

    private void click(String argument) {
        String[] numbers = argument.split(" ");
        double x;
        double y;
        if (numbers.length == 1) {
            AbstractWidget widget = widgets().get(Integer.parseInt(numbers[0]));
            x = widget.getX() + widget.getWidth() / 2.0;
            y = widget.getY() + widget.getHeight() / 2.0;
        } else {
            x = Double.parseDouble(numbers[0]);
            y = Double.parseDouble(numbers[1]);
        }
        if (screen != null) {
            // Sends only the press and never a release, unlike the game's mouse handler, which
            // also calls mouseReleased when the button comes up.
            screen.mouseClicked(new MouseButtonEvent(x, y, 0), false);
        }
    }

    private List<AbstractWidget> widgets() {
        List<AbstractWidget> widgets = new ArrayList<>();
        for (GuiEventListener child : screen == null ? List.<GuiEventListener>of() : screen.children()) {
            if (child instanceof AbstractWidget widget) {
                widgets.add(widget);
            }
        }
        return widgets;
    }

    public String describe() {
        if (screen == null) {
            return "screen: none (in world " + world + ")\n";
        }
        StringBuilder text = new StringBuilder("screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"\n");
        List<AbstractWidget> widgets = widgets();
        for (int index = 0; index < widgets.size(); index++) {
            AbstractWidget widget = widgets.get(index);
            String message = widget instanceof EditBox box ? box.getValue() : widget.getMessage().getString();
            String tooltip = widget.getTooltip() == null ? "" : widget.getTooltip().message().getString();
            text.append(String.format("%3d %s \"%s\" x=%d y=%d w=%d h=%d visible=%s active=%s tooltip=\"%s\"%n", index,
                    widget.getClass().getSimpleName(), message, widget.getX(), widget.getY(), widget.getWidth(),
                    widget.getHeight(), widget.visible, widget.active, tooltip));
        }
        return text.toString();
    }
}
