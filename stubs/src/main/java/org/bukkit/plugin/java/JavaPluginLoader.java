// Stand-in for the Bukkit API (1.8.8 signatures, only what the project calls).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.jar.JarFile;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Makes plug-ins from jars or classes folders holding a plugin.yml. Classes are looked up in the
 * server's class loader first.
 */
public final class JavaPluginLoader {

    private final Server server;

    public JavaPluginLoader(Server instance) {
        this.server = instance;
    }

    /** Makes the plug-in, with its data folder in dataRoot/&lt;name&gt;, and calls onLoad. */
    public Plugin loadPlugin(File file, File dataRoot) throws InvalidPluginException {
        // No depend entries are read here, while Bukkit fails with UnknownDependencyException when
        // a named dependency is not loaded.
        PluginDescriptionFile description = getPluginDescription(file);
        URLClassLoader classLoader;
        try {
            // This is a plain URLClassLoader, while Bukkit's plug-in class loader also finds
            // classes in other loaded plug-ins.
            classLoader = new URLClassLoader(new URL[]{file.toURI().toURL()}, getClass().getClassLoader());
        } catch (MalformedURLException ex) {
            throw new InvalidPluginException(ex);
        }

        JavaPlugin plugin;
        try {
            Class<? extends JavaPlugin> main = Class.forName(description.getMain(), true, classLoader).asSubclass(JavaPlugin.class);
            plugin = main.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException ex) {
            throw new InvalidPluginException(ex);
        }
        plugin.init(server, description, new File(dataRoot, description.getName()), file, classLoader);

        server.getLogger().info("[" + description.getName() + "] Loading " + description.getFullName());
        // Bukkit's loader leaves onLoad to the server, which calls it after loading.
        plugin.onLoad();
        return plugin;
    }

    private static PluginDescriptionFile getPluginDescription(File file) throws InvalidPluginException {
        try {
            if (file.isDirectory()) {
                try (InputStream stream = Files.newInputStream(new File(file, "plugin.yml").toPath())) {
                    return new PluginDescriptionFile(stream);
                }
            }
            try (JarFile jar = new JarFile(file)) {
                if (jar.getJarEntry("plugin.yml") == null) throw new InvalidPluginException("Jar does not contain plugin.yml");
                try (InputStream stream = jar.getInputStream(jar.getJarEntry("plugin.yml"))) {
                    return new PluginDescriptionFile(stream);
                }
            }
        } catch (IOException ex) {
            throw new InvalidPluginException(ex);
        }
    }

    public void enablePlugin(Plugin plugin) {
        // No PluginEnableEvent is fired after enabling here, while Bukkit's loader fires one.
        server.getLogger().info("[" + plugin.getName() + "] Enabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
        }
    }

    public void disablePlugin(Plugin plugin) {
        // No PluginDisableEvent is fired here, while Bukkit's loader fires one.
        server.getLogger().info("[" + plugin.getName() + "] Disabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
        }
    }
}
