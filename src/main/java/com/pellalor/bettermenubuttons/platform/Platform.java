package com.pellalor.bettermenubuttons.platform;

import java.nio.file.Path;

/**
 * Loader-specific hooks, implemented per platform.
 */
public interface Platform {
    /** Returns the platform's config directory. */
    Path configDir();

    /**
     * Takes the mod id as the platform loader knows it and reports whether that mod is present.
     */
    boolean isModLoaded(String modId);
}
