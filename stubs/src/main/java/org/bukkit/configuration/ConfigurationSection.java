// Stand-in for the Bukkit API (1.8.8 signatures, only what the project calls).
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/**
 * A tree of values reached by paths whose parts are separated by dots.
 */
public interface ConfigurationSection {

    Set<String> getKeys(boolean deep);

    Object get(String path);

    Object get(String path, Object def);

    /** Sets the value, making the sections on the way; null removes it. */
    void set(String path, Object value);

    ConfigurationSection createSection(String path);

    String getString(String path);

    String getString(String path, String def);

    boolean isString(String path);

    int getInt(String path);

    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);

    boolean isList(String path);

    List<String> getStringList(String path);

    ConfigurationSection getConfigurationSection(String path);
}
