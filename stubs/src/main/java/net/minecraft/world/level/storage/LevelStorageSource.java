// Stand-in for the game's world storage: the folders of <gameDir>/saves, summaries loaded off thread.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;

public class LevelStorageSource {
    private final Path savesDirectory;

    public LevelStorageSource(Path savesDirectory) {
        this.savesDirectory = savesDirectory;
    }

    public Path worldDirectory(String levelId) {
        return savesDirectory.resolve(levelId);
    }

    public LevelCandidates findLevelCandidates() throws LevelStorageException {
        if (Files.notExists(savesDirectory)) {
            return new LevelCandidates(List.of());
        }
        try (Stream<Path> folders = Files.list(savesDirectory)) {
            return new LevelCandidates(folders.filter(Files::isDirectory).sorted().toList());
        } catch (IOException e) {
            throw new LevelStorageException(Component.literal("Could not read " + savesDirectory + ": " + e));
        }
    }

    public CompletableFuture<List<LevelSummary>> loadLevelSummaries(LevelCandidates candidates) {
        // Worlds stay in folder-name order here, while the game sorts its summaries by when they
        // were last played.
        return CompletableFuture.supplyAsync(() -> candidates.directories().stream().map(LevelSummary::read).filter(Objects::nonNull).toList());
    }

    public record LevelCandidates(List<Path> directories) {
    }
}
