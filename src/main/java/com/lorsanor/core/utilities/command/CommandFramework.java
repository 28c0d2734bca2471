/*
 * Gets the server's command map through reflection in the constructor. registerCommands wraps each
 * suitable @Command method of a handler in a FrameworkCommand and registers it under the plugin's
 * lower-cased name as the fallback prefix. The registered map ties each handler to its commands
 * and is read by unregisterCommands, loadCommandsInFile and getFreezeCommandArgument. Removal
 * edits the private knownCommands map of SimpleCommandMap. FrameworkCommand.execute checks the
 * permission and the sender type, then invokes the method reflectively.
 */
package com.lorsanor.core.utilities.command;

import com.lorsanor.core.enums.Language;
import com.lorsanor.core.plugin.Hexa;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;

/**
 * Registers every @Command method of a handler straight into the server's command map, so no
 * command needs to be listed in plugin.yml.
 */
public class CommandFramework {

    private final Hexa plugin;
    private final CommandMap commandMap;
    private final Map<Object, List<org.bukkit.command.Command>> registered = new HashMap<>();

    public CommandFramework(Hexa plugin) {
        this.plugin = plugin;

        try {
            // CraftServer has getCommandMap, the Bukkit Server interface does not.
            this.commandMap = (CommandMap) Bukkit.getServer().getClass().getMethod("getCommandMap").invoke(Bukkit.getServer());
        } catch (ReflectiveOperationException e) {
            // Failing here stops construction, so no instance exists without a command map.
            throw new IllegalStateException("Could not reach the server's command map", e);
        }
    }

    public void registerCommands(Object handler, List<String> extraAliases) {
        for (Method method : handler.getClass().getMethods()) {
            Command info = method.getAnnotation(Command.class);
            // Only public methods, inherited ones included, with exactly one CommandArgs parameter
            // are taken; an annotated method of any other shape is skipped silently.
            if (info == null || method.getParameterCount() != 1 || method.getParameterTypes()[0] != CommandArgs.class) continue;

            List<String> aliases = new ArrayList<>(Arrays.asList(info.aliases()));
            // The extra aliases are added to every command of the handler, not just one.
            if (extraAliases != null) aliases.addAll(extraAliases);

            FrameworkCommand command = new FrameworkCommand(info, handler, method, aliases);
            // The fallback prefix also makes each command reachable as "/<pluginname>:<name>"; if
            // another command already holds the plain label, Bukkit keeps that one and this
            // command answers only under the prefix.
            commandMap.register(plugin.getName().toLowerCase(), command);
            registered.computeIfAbsent(handler, key -> new ArrayList<>()).add(command);
        }
    }

    public void unregisterCommands(Object handler) {
        List<org.bukkit.command.Command> commands = registered.remove(handler);
        // A handler that was never registered, or was already removed, gives null, and nothing
        // happens.
        if (commands != null) unregister(commands);
    }

    /**
     * Drops every command switched off in settings.yml as "commands.&lt;name&gt;: false".
     */
    public void loadCommandsInFile() {
        // This only sees commands that are already registered, so it must run after the
        // registerCommands calls; a command with no entry in the config stays, because the default
        // is true.
        registered.values().forEach(commands -> {
            List<org.bukkit.command.Command> disabled = commands.stream()
                    .filter(command -> !plugin.getCoreConfig().getBoolean("commands." + command.getName(), true))
                    .collect(Collectors.toList());
            // Removing disabled commands from the handler's list keeps unregisterCommands and
            // getFreezeCommandArgument from seeing them later.
            commands.removeAll(disabled);
            unregister(disabled);
        });
    }

    public boolean isFreezeCommand() {
        // A missing key counts as enabled.
        return plugin.getCoreConfig().getBoolean("commands.freeze", true);
    }

    /**
     * The handler of the GUI freeze command, or null when none is registered.
     */
    public Object getFreezeCommandArgument() {
        // Matches on the primary name only, not on aliases, and returns the first handler found in
        // HashMap order.
        return registered.entrySet().stream()
                .filter(entry -> entry.getValue().stream().anyMatch(command -> command.getName().equalsIgnoreCase("guifreeze")))
                .map(Map.Entry::getKey)
                .findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    private void unregister(Collection<org.bukkit.command.Command> commands) {
        try {
            Field field = SimpleCommandMap.class.getDeclaredField("knownCommands");
            field.setAccessible(true);
            Map<String, org.bukkit.command.Command> knownCommands = (Map<String, org.bukkit.command.Command>) field.get(commandMap);

            // knownCommands maps every label, prefixed ones included, so removing by value drops
            // all of a command's labels at once.
            knownCommands.values().removeIf(commands::contains);
            // Command.unregister then detaches each command from this map.
            commands.forEach(command -> command.unregister(commandMap));
        } catch (ReflectiveOperationException e) {
            // On a reflection failure, the stack trace is printed and the commands stay
            // registered.
            e.printStackTrace();
        }
    }

    private static class FrameworkCommand extends org.bukkit.command.Command {

        private final Command info;
        private final Object handler;
        private final Method method;

        FrameworkCommand(Command info, Object handler, Method method, List<String> aliases) {
            // The description is empty and the usage message is "/" followed by the name.
            super(info.name(), "", "/" + info.name(), aliases);
            this.info = info;
            this.handler = handler;
            this.method = method;
        }

        @Override
        public boolean execute(CommandSender sender, String label, String[] args) {
            // An empty permission skips the check entirely.
            if (!info.permission().isEmpty() && !sender.hasPermission(info.permission())) {
                sender.sendMessage(Language.NO_PERMISSION.toString());
                return true;
            }

            if (info.inGameOnly() && !(sender instanceof Player)) {
                sender.sendMessage(Language.PLAYER_ONLY.toString());
                return true;
            }

            try {
                method.invoke(handler, new CommandArgs(sender, label, args));
            } catch (IllegalAccessException | InvocationTargetException e) {
                // An exception thrown inside the command method arrives wrapped in
                // InvocationTargetException and is only printed; the sender gets no message.
                e.printStackTrace();
            }
            // Returning true in every branch means Bukkit never prints the usage message.
            return true;
        }
    }
}
