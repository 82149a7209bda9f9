// Stand-in for Brigadier's command context: the source and the input.
package com.mojang.brigadier.context;

public record CommandContext<S>(S getSource, String getInput) {
}
