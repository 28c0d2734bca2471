// Stand-in for the Vault and PlaceholderAPI plug-ins themselves: present and enabled, doing nothing.
package stubs.host;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Empty body: provides nothing.
 */
public class StandInPlugin extends JavaPlugin {
}
