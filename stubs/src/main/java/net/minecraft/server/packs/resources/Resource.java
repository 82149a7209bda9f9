// Stand-in for a game resource found in a resource pack (here: on the class path).
package net.minecraft.server.packs.resources;

import java.net.URL;

public record Resource(URL url) {
}
