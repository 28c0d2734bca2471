/*
 * Base for manager classes: holds the plugin instance it is built with, for subclasses and
 * callers.
 */
package com.lorsanor.core.managers;

import com.lorsanor.core.plugin.Hexa;

import java.beans.ConstructorProperties;

public class Handler {

    protected Hexa plugin;

    @ConstructorProperties({"plugin"})
    public Handler(Hexa plugin) {
        this.plugin = plugin;
    }

    public Hexa getPlugin() {
        return plugin;
    }

}
