/*
 * A handler whose only code passes the plugin to Handler; it has no state or methods of its own.
 */
package com.lorsanor.core.managers.server;

import com.lorsanor.core.managers.Handler;
import com.lorsanor.core.plugin.Hexa;

public class FilterManagement extends Handler {

    public FilterManagement(Hexa plugin) {
        super(plugin);
    }
}
