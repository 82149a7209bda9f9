// Stand-in for the game's resource manager: assets/<namespace>/<path> on the class path.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.Identifier;

public class ResourceManager {
    public Optional<Resource> getResource(Identifier id) {
        return Optional.ofNullable(ClassLoader.getSystemResource("assets/" + id.namespace() + "/" + id.path())).map(Resource::new);
    }
}
