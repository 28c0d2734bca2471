// Stand-in for a BungeeCord proxy (the proxy itself is not served here): a ProxyServer subclass driving the real API's PluginManager.
package stubs.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PermissionCheckEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

/**
 * Usage: ProxyExample [plugins folder] (default "plugins"). Loads, enables the plug-ins found there,
 * then reads lines "check <name> <permission> [true|false]" (the proxy's own answer, default
 * false) and prints "<name> <permission> -> <answer>" after the plug-ins saw the
 * PermissionCheckEvent. End of input disables the plug-ins and exits. No players connect: the
 * checked player is a stand-in with the offline-mode UUID of his name.
 */
public class ProxyExample extends ProxyServer {

    private final File pluginsFolder;
    private final Logger logger = Logger.getLogger("ProxyExample");
    private final CommandSender console = sender("CONSOLE", CommandSender.class, null);
    private final PluginManager pluginManager;

    private ProxyExample(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        this.pluginManager = new PluginManager(this);
    }

    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "plugins"));

        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length >= 3 && parts[0].equalsIgnoreCase("check")) {
                boolean initial = parts.length > 3 && Boolean.parseBoolean(parts[3]);
                System.out.println(parts[1] + " " + parts[2] + " -> " + check(parts[1], parts[2], initial));
            } else if (!line.isBlank()) {
                System.out.println("Usage: check <name> <permission> [true|false]");
            }
        }
        getInstance().stop();
    }

    /**
     * Sets up the proxy (once per JVM: ProxyServer keeps one instance) and loads and enables the
     * plug-ins in the folder.
     */
    public static ProxyServer start(File pluginsFolder) {
        ProxyExample proxy = new ProxyExample(pluginsFolder);
        ProxyServer.setInstance(proxy);
        proxy.pluginManager.detectPlugins(pluginsFolder);
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();
        return proxy;
    }

    /**
     * Fires a PermissionCheckEvent for the named stand-in player, starting from the proxy's answer
     * initial, and gives the answer the plug-ins left.
     */
    public static boolean check(String name, String permission, boolean initial) {
        ProxiedPlayer player = sender(name, ProxiedPlayer.class,
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        return getInstance().getPluginManager().callEvent(new PermissionCheckEvent(player, permission, initial)).hasPermission();
    }

    /**
     * A sender answering its name, uuid, messages (printed as "[name] text") and permission checks
     * (asked of the plug-ins as the proxy does, holding none itself); anything else gives
     * null, false or 0.
     */
    private static <T> T sender(String name, Class<T> type, UUID uuid) {
        Object sender = Proxy.newProxyInstance(ProxyExample.class.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            switch (method.getName()) {
                case "getName":
                case "toString":
                    return name;
                case "getUniqueId":
                    return uuid;
                case "hashCode":
                    return System.identityHashCode(self);
                case "equals":
                    return self == args[0];
                case "hasPermission":
                    return getInstance().getPluginManager()
                            .callEvent(new PermissionCheckEvent((CommandSender) self, (String) args[0], false)).hasPermission();
                case "sendMessage":
                case "sendMessages":
                    System.out.println("[" + name + "] " + text(args[0]));
                    return null;
                default:
                    return method.getReturnType().isPrimitive() && method.getReturnType() != void.class
                            ? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null;
            }
        });
        return type.cast(sender);
    }

    private static String text(Object message) {
        if (message instanceof BaseComponent) return ChatColor.stripColor(((BaseComponent) message).toLegacyText());
        if (message instanceof BaseComponent[]) return ChatColor.stripColor(BaseComponent.toLegacyText((BaseComponent[]) message));
        if (message instanceof String[]) return ChatColor.stripColor(String.join("\n", (String[]) message));
        return ChatColor.stripColor(String.valueOf(message));
    }

    @Override
    public String getName() {
        return "ProxyExample";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public String getTranslation(String name, Object... args) {
        // The key comes back as is and args are ignored, while BungeeCord formats the text its
        // message bundle holds for the key with them.
        return name;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return Collections.emptyList();
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        return null;
    }

    @Override
    public ProxiedPlayer getPlayer(UUID uuid) {
        return null;
    }

    @Override
    public Map<String, ServerInfo> getServers() {
        return Collections.emptyMap();
    }

    @Override
    public ServerInfo getServerInfo(String name) {
        return null;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ConfigurationAdapter getConfigurationAdapter() {
        // This gives null, while BungeeCord returns the adapter that reads its configuration file.
        return null;
    }

    @Override
    public void setConfigurationAdapter(ConfigurationAdapter adapter) {
    }

    @Override
    public ReconnectHandler getReconnectHandler() {
        return null;
    }

    @Override
    public void setReconnectHandler(ReconnectHandler handler) {
    }

    @Override
    public void stop() {
        stop(null);
    }

    /**
     * Disables the plug-ins and exits.
     */
    @Override
    public void stop(String reason) {
        // Only onDisable is called here, while BungeeCord also cancels each plug-in's scheduled
        // tasks as it disables it.
        for (Plugin plugin : pluginManager.getPlugins()) {
            try {
                plugin.onDisable();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.exit(0);
    }

    /**
     * The channel is not recorded, so getChannels stays empty, while BungeeCord keeps registered
     * channels.
     */
    @Override
    public void registerChannel(String channel) {
    }

    @Override
    public void unregisterChannel(String channel) {
    }

    @Override
    public Collection<String> getChannels() {
        return Collections.emptyList();
    }

    @Override
    public String getGameVersion() {
        return null;
    }

    @Override
    public int getProtocolVersion() {
        return 0;
    }

    @Override
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        return null;
    }

    @Override
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        return null;
    }

    @Override
    public CommandSender getConsole() {
        return console;
    }

    @Override
    public File getPluginsFolder() {
        return pluginsFolder;
    }

    @Override
    public TaskScheduler getScheduler() {
        // This gives null, while BungeeCord returns its task scheduler, so a plug-in that
        // schedules through it fails here.
        return null;
    }

    @Override
    public int getOnlineCount() {
        return 0;
    }

    @Override
    public void broadcast(String message) {
        console.sendMessage(message);
    }

    @Override
    public void broadcast(BaseComponent... message) {
        console.sendMessage(message);
    }

    @Override
    public void broadcast(BaseComponent message) {
        console.sendMessage(message);
    }

    @Override
    public Collection<String> getDisabledCommands() {
        return Collections.emptyList();
    }

    @Override
    public ProxyConfig getConfig() {
        // This gives null, while BungeeCord returns its loaded proxy configuration.
        return null;
    }

    @Override
    public Collection<ProxiedPlayer> matchPlayer(String match) {
        return Collections.emptyList();
    }

    @Override
    public Title createTitle() {
        return null;
    }

    @Override
    public Unsafe unsafe() {
        return null;
    }
}
