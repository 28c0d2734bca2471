// Stand-in for the Bukkit API (1.8.8 signatures, only what the project calls).
package org.bukkit.plugin.messaging;

import org.bukkit.plugin.Plugin;

/**
 * Nothing here sends plug-in messages (there is no proxy link), so no channel needs keeping.
 */
public class StandardMessenger implements Messenger {

    /**
     * Any arguments are accepted here, while Bukkit rejects a null plug-in or an invalid channel
     * name.
     */
    @Override
    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
    }
}
