// Stand-in for Forge's mod loading: reads the mod id from META-INF/mods.toml, adds the mixin configs
// named by the jar manifest's MixinConfigs, constructs the @Mod class with that id, then posts
// RegisterClientCommandsEvent.
package net.minecraftforge.fml;

import com.mojang.brigadier.CommandDispatcher;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.fml.loading.FMLPaths;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixins;

public final class ModList {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static final String MOD_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod;";
    private static final List<String> LOADED = new ArrayList<>();

    private ModList() {
    }

    /**
     * This is static here, while in Forge isLoaded is an instance method reached through
     * ModList.get().
     */
    public static boolean isLoaded(String modId) {
        return LOADED.contains(modId);
    }

    /** Returns the client command runner for the game's chat. */
    public static Consumer<String> launch(Path gameDir) throws Exception {
        // Forge's ModList has no such method, because FML itself finds, loads and constructs mods.
        FMLPaths.loadAbsolutePaths(gameDir);
        List<String> modClasses = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/mods.toml"))) {
            Path root = root(url);
            Matcher modId = MOD_ID.matcher(Files.readString(root.resolve("META-INF/mods.toml")));
            while (modId.find()) {
                LOADED.add(modId.group(1));
                modClasses.add(modClass(root, modId.group(1)));
            }
            Path manifestFile = root.resolve("META-INF/MANIFEST.MF");
            if (Files.exists(manifestFile)) {
                try (InputStream stream = Files.newInputStream(manifestFile)) {
                    String configs = new Manifest(stream).getMainAttributes().getValue("MixinConfigs");
                    for (String config : configs == null ? new String[0] : configs.split(",")) {
                        Mixins.addConfiguration(config.trim());
                    }
                }
            }
        }
        for (String modClass : modClasses) {
            // This needs a public no-argument constructor, while Forge can also pass an
            // FMLJavaModLoadingContext to a mod's constructor.
            Class.forName(modClass).getConstructor().newInstance();
        }
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        RegisterClientCommandsEvent.BUS.post(new RegisterClientCommandsEvent(dispatcher));
        return command -> dispatcher.execute(command, new CommandSourceStack());
    }

    private static Path root(URL modsToml) throws Exception {
        URI uri = modsToml.toURI();
        if (uri.getScheme().equals("jar")) {
            String jar = uri.getSchemeSpecificPart();
            return FileSystems.newFileSystem(Path.of(URI.create(jar.substring(0, jar.indexOf("!/"))))).getPath("/");
        }
        return Path.of(uri).getParent().getParent();
    }

    /** Finds the class annotated @Mod(modId) by reading class files, so no mod class loads early. */
    private static String modClass(Path root, String modId) throws Exception {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                for (AnnotationNode annotation : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                    if (annotation.desc.equals(MOD_ANNOTATION) && modId.equals(annotation.values.get(1))) {
                        return node.name.replace('/', '.');
                    }
                }
            }
        }
        throw new IllegalStateException("No @Mod class for " + modId);
    }
}
