// Stand-in for the Bukkit API (1.8.8 signatures, only what the project calls).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * What plugin.yml says: name, main class and version.
 */
public final class PluginDescriptionFile {

    private final String name;
    private final String main;
    private final String version;

    public PluginDescriptionFile(InputStream stream) throws InvalidPluginException {
        Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        if (!(loaded instanceof Map)) throw new InvalidPluginException("plugin.yml is not a map");
        Map<?, ?> map = (Map<?, ?>) loaded;
        // Only presence is checked here. Bukkit also rejects names with characters other than
        // letters, digits, space, underscore, dot and hyphen, and it throws
        // InvalidDescriptionException.
        if (map.get("name") == null || map.get("main") == null || map.get("version") == null) {
            throw new InvalidPluginException("plugin.yml needs name, main and version");
        }
        this.name = map.get("name").toString().replace(' ', '_');
        this.main = map.get("main").toString();
        this.version = map.get("version").toString();
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
