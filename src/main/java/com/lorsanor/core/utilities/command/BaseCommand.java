/*
 * Base for commands: each subclass instance registers itself with the plugin's command handler
 * while it is being constructed.
 */
package com.lorsanor.core.utilities.command;

import com.lorsanor.core.plugin.Hexa;

public abstract class BaseCommand {

    public Hexa plugin;

    public BaseCommand() {
        plugin = Hexa.INSTANCE;
        plugin.getCommandsHandler().registerCommands(this, null);
    }

    public abstract void onCommand(CommandArgs command);

}
