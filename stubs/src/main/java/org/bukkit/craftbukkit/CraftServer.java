// Stand-in for CraftBukkit's server (org.bukkit.craftbukkit.CraftServer, without the version segment).
package org.bukkit.craftbukkit;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.command.CraftConsoleCommandSender;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.craftbukkit.inventory.CraftInventory;
import org.bukkit.craftbukkit.scheduler.CraftScheduler;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.SimpleServicesManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.StandardMessenger;

/**
 * The stand-in server: a tick loop, the scheduler, plug-ins, commands and players. What it sends
 * anyone goes to the output as "[receiver] text", colour codes stripped.
 */
public final class CraftServer implements Server {

    private final Consumer<String> output;
    private final Logger logger = Logger.getAnonymousLogger();
    private final CraftScheduler scheduler = new CraftScheduler(logger);
    private final TickLoop console = new TickLoop(scheduler);
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final SimplePluginManager pluginManager;
    private final ServicesManager servicesManager = new SimpleServicesManager();
    private final StandardMessenger messenger = new StandardMessenger();
    private final CraftConsoleCommandSender consoleSender = new CraftConsoleCommandSender(this);
    private final CraftWorld world = new CraftWorld("world");
    private final List<CraftPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, CraftOfflinePlayer> knownPlayers = new ConcurrentHashMap<>();
    private final Set<UUID> operators = ConcurrentHashMap.newKeySet();
    private final AtomicInteger threadIds = new AtomicInteger();
    private final AtomicInteger ports = new AtomicInteger(50000);

    /** Starts the main thread; plug-ins keep their data in dataFolder/&lt;name&gt;. */
    public CraftServer(File dataFolder, Consumer<String> output) {
        this.output = output;
        this.pluginManager = new SimplePluginManager(this, dataFolder);
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            private final SimpleFormatter formatter = new SimpleFormatter();

            @Override
            public void publish(LogRecord record) {
                if (record.getMessage() != null) print("CONSOLE", formatter.formatMessage(record));
                if (record.getThrown() != null) {
                    print("CONSOLE", record.getThrown().toString());
                    record.getThrown().printStackTrace();
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        Bukkit.setServer(this);
        commandMap.register("minecraft", operatorCommand("op", true));
        commandMap.register("minecraft", operatorCommand("deop", false));
        console.start();
    }

    /** The server's op or deop command: one player by name, online or not. */
    private Command operatorCommand(String name, boolean op) {
        return new Command(name, "", "/" + name + " <player>", new ArrayList<>()) {
            @Override
            public boolean execute(CommandSender sender, String commandLabel, String[] args) {
                if (!sender.hasPermission("minecraft.command." + name)) {
                    sender.sendMessage(ChatColor.RED + "I'm sorry, but you do not have permission to perform this command.");
                } else if (args.length != 1 || args[0].isEmpty()) {
                    sender.sendMessage(ChatColor.RED + "Usage: /" + name + " <player>");
                } else if (!op && !getOfflinePlayer(args[0]).isOp()) {
                    sender.sendMessage(ChatColor.RED + "Could not de-op " + args[0]);
                } else {
                    OfflinePlayer target = getOfflinePlayer(args[0]);
                    target.setOp(op);
                    sender.sendMessage((op ? "Opped " : "De-opped ") + target.getName());
                }
                return true;
            }
        };
    }

    public boolean isOp(UUID id) {
        return operators.contains(id);
    }

    public void setOp(UUID id, boolean value) {
        if (value) operators.add(id);
        else operators.remove(id);
    }

    /** Prints each line of the message for its receiver, without colour codes. */
    public synchronized void print(String receiver, String message) {
        for (String line : String.valueOf(message).split("\n", -1)) {
            output.accept("[" + receiver + "] " + ChatColor.stripColor(line));
        }
    }

    public void printInventory(Player player, Inventory inventory) {
        StringBuilder builder = new StringBuilder("OPENED ").append(inventory.getTitle()).append(" (").append(inventory.getSize()).append(" slots)");
        ItemStack[] contents = inventory.getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            if (contents[slot] != null) builder.append('\n').append("  ").append(slot).append(": ").append(contents[slot]);
        }
        player.sendMessage(builder.toString());
    }

    /** The tick loop, whose public field recentTps holds the 1, 5 and 15 minute tick rates. */
    public TickLoop getServer() {
        return console;
    }

    public SimpleCommandMap getCommandMap() {
        return commandMap;
    }

    public CraftWorld getWorld() {
        return world;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(players);
    }

    @Override
    public int getMaxPlayers() {
        // Fixed at 100, where the server reads its limit from its settings.
        return 100;
    }

    @Override
    public boolean hasWhitelist() {
        // Always false, where CraftBukkit reports the server's whitelist setting.
        return false;
    }

    /** Sends the message to every player and to the console; returns how many got it. */
    @Override
    public int broadcastMessage(String message) {
        // Every player and the console get the message regardless of permission, whereas Bukkit
        // sends broadcasts only to holders of bukkit.broadcast.user and counts only those.
        players.forEach(player -> player.sendMessage(message));
        consoleSender.sendMessage(message);
        return players.size() + 1;
    }

    @Override
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) return found;
        String lowerName = name.toLowerCase();
        int delta = Integer.MAX_VALUE;
        for (Player player : players) {
            if (player.getName().toLowerCase().startsWith(lowerName)) {
                int curDelta = player.getName().length() - lowerName.length();
                if (curDelta < delta) {
                    found = player;
                    delta = curDelta;
                }
            }
        }
        return found;
    }

    @Override
    public Player getPlayerExact(String name) {
        for (Player player : players) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    @Override
    public Player getPlayer(UUID id) {
        for (Player player : players) {
            if (player.getUniqueId().equals(id)) return player;
        }
        return null;
    }

    /** Offline-mode UUIDs: the same name always gives the same UUID. */
    public static UUID offlineUniqueId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The online player, else the player who joined under that name (any case), else a new one. */
    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayerExact(name);
        if (online != null) return online;
        for (CraftOfflinePlayer known : knownPlayers.values()) {
            if (name.equalsIgnoreCase(known.getName())) return known;
        }
        // Unknown names always get an offline-mode UUID and a fresh object each call, where
        // CraftBukkit in online mode looks the profile up and caches offline players.
        return new CraftOfflinePlayer(this, offlineUniqueId(name), name);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = getPlayer(id);
        if (online != null) return online;
        CraftOfflinePlayer known = knownPlayers.get(id);
        return known != null ? known : new CraftOfflinePlayer(this, id, null);
    }

    public long getFirstPlayed(UUID id) {
        CraftOfflinePlayer known = knownPlayers.get(id);
        return known == null ? 0 : known.firstPlayed;
    }

    @Override
    public SimplePluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public CraftScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public Messenger getMessenger() {
        return messenger;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return consoleSender;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size % 9 != 0) throw new IllegalArgumentException("Chests must have a size that is a multiple of 9!");
        // The owner argument is dropped, where Bukkit keeps it as the new inventory's holder.
        return new CraftInventory(size, title);
    }

    @Override
    public boolean isPrimaryThread() {
        return console.isMainThread();
    }

    /** Runs the command line; on the main thread only. Unknown commands answer "Unknown command.". */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) throws CommandException {
        if (!isPrimaryThread()) throw new IllegalStateException("Asynchronous command dispatch!");
        if (commandMap.dispatch(sender, commandLine)) return true;
        // Spigot sends its configurable unknown-command text instead, which by default is longer
        // than this one.
        sender.sendMessage("Unknown command.");
        return false;
    }

    /** Runs the action on the main thread (at once when already on it) and waits for its result. */
    public <T> T callOnMain(Callable<T> action, long timeoutMs) throws Exception {
        if (isPrimaryThread()) return action.call();
        FutureTask<T> task = new FutureTask<>(action);
        console.post(task);
        try {
            return task.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        } catch (TimeoutException e) {
            throw new TimeoutException("The main thread did not finish within " + timeoutMs + " ms");
        }
    }

    /** Runs the action on a new thread and waits for it, as the network threads do. */
    private void offMain(String threadName, Runnable action) throws InterruptedException {
        Thread thread = new Thread(action, threadName + " #" + threadIds.incrementAndGet());
        thread.start();
        thread.join();
    }

    /** A command line (without the slash) of the console or a player, on the main thread. */
    public void command(CommandSender sender, String commandLine) {
        try {
            // No ServerCommandEvent or PlayerCommandPreprocessEvent is fired before dispatch,
            // unlike CraftBukkit, where listeners can rewrite or cancel the command at that point.
            dispatchCommand(sender, commandLine);
        } catch (CommandException ex) {
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            logger.log(Level.SEVERE, ex.getMessage(), ex.getCause());
        }
    }

    /**
     * A player joins: the pre-login event off the main thread, then the login and join events on
     * it. Returns the player, or null when refused (the kick is printed).
     */
    public Player join(String name, InetAddress address, long timeoutMs) throws Exception {
        UUID uniqueId = offlineUniqueId(name);
        AsyncPlayerPreLoginEvent preLogin = new AsyncPlayerPreLoginEvent(name, address, uniqueId);
        offMain("User Authenticator", () -> pluginManager.callEvent(preLogin));
        if (preLogin.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            printKick(name, preLogin.getKickMessage());
            return null;
        }

        return callOnMain(() -> {
            Player previous = getPlayer(uniqueId);
            if (previous != null) previous.kickPlayer("You logged in from another location");

            CraftPlayer player = new CraftPlayer(this, name, uniqueId, new InetSocketAddress(address, ports.incrementAndGet()));
            // The hostname is fixed here, where the server passes the address the client connected
            // to.
            PlayerLoginEvent login = new PlayerLoginEvent(player, "127.0.0.1:25565", address);
            if (players.size() >= getMaxPlayers()) login.disallow(PlayerLoginEvent.Result.KICK_FULL, "The server is full!");
            pluginManager.callEvent(login);
            if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
                printKick(name, login.getKickMessage());
                return null;
            }

            CraftOfflinePlayer known = knownPlayers.computeIfAbsent(uniqueId, id -> new CraftOfflinePlayer(this, id, name));
            known.name = name;
            if (known.firstPlayed == 0) known.firstPlayed = System.currentTimeMillis();
            players.add(player);

            // No plug-in here changes the join or quit message, so the server sends its own.
            String joinMessage = ChatColor.YELLOW + name + " joined the game.";
            pluginManager.callEvent(new PlayerJoinEvent(player, joinMessage));
            players.forEach(online -> online.sendMessage(joinMessage));
            return player;
        }, timeoutMs);
    }

    private void printKick(String name, String reason) {
        print(name, "KICKED: " + String.join(" | ", String.valueOf(reason).split("\n")));
    }

    /** Runs the action now when on the main thread, else on it during the next tick. */
    public void onMain(Runnable action) {
        if (isPrimaryThread()) action.run();
        else console.post(action);
    }

    /** Kicks on the main thread (later, when called off it). */
    public void kick(CraftPlayer player, String message) {
        onMain(() -> {
            if (!players.contains(player)) return;
            printKick(player.getName(), message);
            disconnect(player);
        });
    }

    /** A player leaves: the open window closes, then the quit event; on the main thread. */
    public void disconnect(CraftPlayer player) {
        player.handleInventoryClose();
        String quitMessage = ChatColor.YELLOW + player.getName() + " left the game.";
        pluginManager.callEvent(new PlayerQuitEvent(player, quitMessage));
        players.remove(player);
        broadcastMessage(quitMessage);
    }

    /**
     * A chat line, off the main thread: the chat event, then unless cancelled the formatted line
     * to the console and each recipient. A line starting with a slash is a command.
     */
    private void chat(CraftPlayer player, String message) {
        if (message.startsWith("/")) {
            onMain(() -> command(player, message.substring(1)));
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, message, new LinkedHashSet<>(players));
        pluginManager.callEvent(event);
        if (event.isCancelled()) return;

        String line = String.format(event.getFormat(), event.getPlayer().getDisplayName(), event.getMessage());
        consoleSender.sendMessage(line);
        event.getRecipients().forEach(recipient -> recipient.sendMessage(line));
    }

    /** The runner's chat line: the chat on a thread of its own, waited for. */
    public void chatAsync(CraftPlayer player, String message) throws InterruptedException {
        offMain("Async Chat Thread", () -> chat(player, message));
    }

    /** A click on a raw slot of the player's open window, on the main thread. */
    public void click(CraftPlayer player, int rawSlot, ClickType click) {
        InventoryView view = player.getOpenInventory();
        int topSize = view.getTopInventory().getSize();
        if (rawSlot != InventoryView.OUTSIDE && (rawSlot < 0 || rawSlot >= topSize + 36)) {
            throw new IllegalArgumentException("No slot " + rawSlot + " in " + view.getTitle());
        }
        // Nothing reads the slot type or the action, so the stand-in works neither out.
        pluginManager.callEvent(new InventoryClickEvent(view, null, rawSlot, click, null));
    }

    /** Disables the plug-ins, disconnects the players and stops the main thread and the pool. */
    public void shutdown(long timeoutMs) throws Exception {
        callOnMain(() -> {
            pluginManager.disablePlugins();
            for (CraftPlayer player : players) player.kickPlayer("Server closed");
            return null;
        }, timeoutMs);
        console.stop();
        scheduler.shutdown();
    }
}
