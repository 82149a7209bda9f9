// Stand-in for a world in <gameDir>/saves/<id>/: level.properties holds "name=" and, for a world
// that cannot be opened, "openable=false"; icon.png is its icon.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class LevelSummary {
    private final Path directory;
    private final Properties properties;

    private LevelSummary(Path directory, Properties properties) {
        this.directory = directory;
        this.properties = properties;
    }

    /** Null when the folder holds no world. */
    public static LevelSummary read(Path directory) {
        Path file = directory.resolve("level.properties");
        if (!Files.isRegularFile(file)) {
            return null;
        }
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new LevelSummary(directory, properties);
    }

    public String getLevelId() {
        return directory.getFileName().toString();
    }

    public String getLevelName() {
        return properties.getProperty("name", getLevelId());
    }

    public Path getIcon() {
        return directory.resolve("icon.png");
    }

    public boolean primaryActionActive() {
        return !"false".equals(properties.getProperty("openable"));
    }
}
