// Stand-in for the game's texture manager: uploaded textures by id, nothing on a GPU.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, DynamicTexture> textures = new HashMap<>();

    public void register(Identifier id, DynamicTexture texture) {
        textures.put(id, texture);
    }

    public void release(Identifier id) {
        // This only drops the entry; the game's manager also closes the texture it releases.
        textures.remove(id);
    }
}
