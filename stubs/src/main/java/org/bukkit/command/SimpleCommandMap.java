// Stand-in for the Bukkit API (1.8.8 signatures, only what the project calls).
package org.bukkit.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Commands by label; registered and run on the main thread only.
 */
public class SimpleCommandMap implements CommandMap {

    /**
     * In this stub the map starts empty. Bukkit's SimpleCommandMap is built with a Server and
     * first registers its own default commands.
     */
    protected final Map<String, Command> knownCommands = new HashMap<>();

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        String label = command.getName().toLowerCase().trim();
        fallbackPrefix = fallbackPrefix.toLowerCase().trim();
        boolean registered = register(label, command, false, fallbackPrefix);
        // In this stub, aliases that lose to an existing label stay in the command's alias list.
        // Bukkit's version removes each failed alias from that list.
        for (String alias : command.getAliases()) register(alias, command, true, fallbackPrefix);

        // A label taken by another command leaves this one reachable only through its prefix.
        if (!registered) command.setLabel(fallbackPrefix + ":" + label);
        command.register(this);
        return registered;
    }

    private boolean register(String label, Command command, boolean isAlias, String fallbackPrefix) {
        label = label.toLowerCase().trim();
        knownCommands.put(fallbackPrefix + ":" + label, command);
        if (isAlias && knownCommands.containsKey(label)) return false;

        Command conflict = knownCommands.get(label);
        if (conflict != null && conflict.getLabel().equals(label)) return false;

        if (!isAlias) command.setLabel(label);
        knownCommands.put(label, command);
        return true;
    }

    /** Runs the command line (without a leading slash); false when no command has that label. */
    public boolean dispatch(CommandSender sender, String commandLine) throws CommandException {
        String[] args = commandLine.split(" ");
        if (args.length == 0) return false;

        String sentCommandLabel = args[0].toLowerCase();
        Command target = knownCommands.get(sentCommandLabel);
        if (target == null) return false;

        try {
            target.execute(sender, sentCommandLabel, Arrays.copyOfRange(args, 1, args.length));
        } catch (CommandException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new CommandException("Unhandled exception executing '" + commandLine + "' in " + target, ex);
        }
        return true;
    }
}
