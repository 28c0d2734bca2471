// Stand-in for the Bukkit API (1.8.8 signatures, only what the project calls).
package org.bukkit.command;

import java.util.List;

public abstract class Command {

    private final String name;
    private String label;
    private final List<String> aliases;
    private CommandMap commandMap;

    /**
     * The description and usageMessage arguments are dropped in this stub. Bukkit's Command keeps
     * them for getDescription and getUsage.
     */
    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name;
        this.label = name;
        this.aliases = aliases;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    /** Only while the command is not registered. */
    public boolean setLabel(String name) {
        if (isRegistered()) return false;
        this.label = name;
        return true;
    }

    public boolean register(CommandMap commandMap) {
        if (!allowChangesFrom(commandMap)) return false;
        this.commandMap = commandMap;
        return true;
    }

    public boolean unregister(CommandMap commandMap) {
        if (!allowChangesFrom(commandMap)) return false;
        this.commandMap = null;
        return true;
    }

    private boolean allowChangesFrom(CommandMap commandMap) {
        return this.commandMap == null || this.commandMap == commandMap;
    }

    public boolean isRegistered() {
        return commandMap != null;
    }

    public List<String> getAliases() {
        return aliases;
    }

    @Override
    public String toString() {
        return getClass().getName() + '(' + name + ')';
    }
}
