// Stand-in for the game's error when the saves folder cannot be read.
package net.minecraft.world.level.storage;

import net.minecraft.network.chat.Component;

public class LevelStorageException extends RuntimeException {
    public LevelStorageException(Component message) {
        super(message.getString());
    }
}
