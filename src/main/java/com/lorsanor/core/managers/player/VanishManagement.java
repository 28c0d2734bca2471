/*
 * A handler whose only code passes the plugin to Handler; it has no state or methods of its own.
 */
package com.lorsanor.core.managers.player;

import com.lorsanor.core.managers.Handler;
import com.lorsanor.core.plugin.Hexa;

public class VanishManagement extends Handler {

    public VanishManagement(Hexa plugin) {
        super(plugin);
    }
}
