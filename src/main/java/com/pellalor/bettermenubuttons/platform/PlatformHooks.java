package com.pellalor.bettermenubuttons.platform;

import java.nio.file.Path;

/**
 * Static entry point for the shared module, delegating to the installed {@link Platform}.
 */
public final class PlatformHooks {
    /**
     * Stays null until init runs, so configDir and isModLoaded throw NullPointerException before
     * then.
     */
    private static Platform platform;

    private PlatformHooks() {}

    /** Must be called before {@link #configDir()} or {@link #isModLoaded(String)} is used. */
    public static void init(Platform platform) {
        // A later call replaces the earlier platform.
        PlatformHooks.platform = platform;
    }

    public static Path configDir() {
        return platform.configDir();
    }

    public static boolean isModLoaded(String modId) {
        return platform.isModLoaded(modId);
    }
}
