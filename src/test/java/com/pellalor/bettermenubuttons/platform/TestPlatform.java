package com.pellalor.bettermenubuttons.platform;

import java.nio.file.Path;

/** Platform hooks for tests that need no loader: a config dir and no other mods. */
public record TestPlatform(Path configDir) implements Platform {
    @Override
    public boolean isModLoaded(String modId) {
        // Reports every mod id as not loaded.
        return false;
    }
}
