// Stand-in for the game's server or world icon texture, held in the texture manager while uploaded.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

public class FaviconTexture implements AutoCloseable {
    private final TextureManager textureManager;
    private final Identifier textureLocation;

    private FaviconTexture(TextureManager textureManager, Identifier textureLocation) {
        this.textureManager = textureManager;
        this.textureLocation = textureLocation;
    }

    public static FaviconTexture forServer(TextureManager textureManager, String address) {
        // The game uses a SHA-1 hash of the address here, not String.hashCode.
        return new FaviconTexture(textureManager, Identifier.withDefaultNamespace("servers/" + Integer.toHexString(address.hashCode()) + "/icon"));
    }

    public static FaviconTexture forWorld(TextureManager textureManager, String levelId) {
        return new FaviconTexture(textureManager, Identifier.withDefaultNamespace("worlds/" + Integer.toHexString(levelId.hashCode()) + "/icon"));
    }

    /**
     * Unlike the game, this does no 64 by 64 size check.
     */
    public void upload(NativeImage image) {
        textureManager.register(textureLocation, new DynamicTexture(textureLocation::toString, image));
    }

    public void clear() {
        textureManager.release(textureLocation);
    }

    public Identifier textureLocation() {
        return textureLocation;
    }

    @Override
    public void close() {
        clear();
    }
}
