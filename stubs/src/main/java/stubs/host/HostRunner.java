// Host runner: starts the stand-in Bukkit server with a plug-in and drives it with text lines.
package stubs.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * Runs one plug-in on the stand-in server. Lines (from standard input, or through line()):
 * console, join, cmd, chat, click, quit, sleep, stop; with integrations also vault and papi.
 * Everything the server sends is printed as "[receiver] text" and kept in getLines().
 */
public class HostRunner {

    private static final long TIMEOUT_MS = 120_000;

    private final File pluginFile;
    private final File dataFolder;
    private final boolean integrations;
    private final List<String[]> settings = new ArrayList<>();
    private final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    private volatile int mark;
    private CraftServer server;

    public HostRunner(File pluginFile, File dataFolder, boolean integrations) {
        this.pluginFile = pluginFile;
        this.dataFolder = dataFolder;
        this.integrations = integrations;
    }

    /** Before start(): sets key in the plug-in's file (copied from its bundled resource if missing). */
    public HostRunner set(String file, String key, String value) {
        settings.add(new String[]{file, key, value});
        return this;
    }

    /** Starts the server, then loads and enables the plug-in (and the stand-in plug-ins). */
    public void start() throws Exception {
        long started = System.currentTimeMillis();
        server = new CraftServer(dataFolder, this::print);
        server.callOnMain(() -> {
            if (integrations) {
                for (String name : Arrays.asList("Vault", "PlaceholderAPI")) {
                    Path folder = Files.createTempDirectory("stand-in-" + name);
                    Files.writeString(folder.resolve("plugin.yml"), "name: " + name + "\nversion: stand-in\nmain: " + StandInPlugin.class.getName() + "\n");
                    folder.toFile().deleteOnExit();
                    folder.resolve("plugin.yml").toFile().deleteOnExit();
                    server.getPluginManager().enablePlugin(server.getPluginManager().loadPlugin(folder.toFile()));
                }
            }
            Plugin plugin = server.getPluginManager().loadPlugin(pluginFile);
            for (String[] setting : settings) applySetting(plugin, setting[0], setting[1], setting[2]);
            server.getPluginManager().enablePlugin(plugin);
            return null;
        }, TIMEOUT_MS);
        // The message copies the ready line of a real server, but "help" or "?" typed as a line
        // here is not a server command: it reaches the default case of line() and prints an
        // unknown-line notice.
        server.getLogger().info("Done (" + (System.currentTimeMillis() - started) / 1000.0 + "s)! For help, type \"help\" or \"?\"");
    }

    private static void applySetting(Plugin plugin, String fileName, String key, String value) throws Exception {
        File file = new File(plugin.getDataFolder(), fileName);
        if (!file.exists()) plugin.saveResource(fileName, false);
        YamlConfiguration configuration = YamlConfiguration.loadConfiguration(file);
        Object parsed = new Yaml(new SafeConstructor(new LoaderOptions())).load(value);
        configuration.set(key, parsed == null ? value : parsed);
        configuration.save(file);
    }

    private void print(String line) {
        lines.add(line);
        System.out.println(line);
    }

    /** A copy of every line printed so far. */
    public List<String> getLines() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    /**
     * The first line printed since the last line() began that matches the regex (found anywhere in
     * it), waiting up to timeoutMs for it.
     */
    public String waitFor(String regex, long timeoutMs) throws InterruptedException {
        Pattern pattern = Pattern.compile(regex);
        long deadline = System.currentTimeMillis() + timeoutMs;
        int from = mark;
        while (true) {
            List<String> printed = getLines();
            for (int i = from; i < printed.size(); i++) {
                if (pattern.matcher(printed.get(i)).find()) return printed.get(i);
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("No line matching \"" + regex + "\" within " + timeoutMs + " ms; printed since: " + printed.subList(Math.min(from, printed.size()), printed.size()));
            }
            Thread.sleep(20);
        }
    }

    /** Runs one line and waits until the main thread has handled it and the tick after it. */
    public void line(String line) throws Exception {
        mark = lines.size();
        String[] parts = line.trim().split(" ", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        String[] args = rest.isEmpty() ? new String[0] : rest.split(" ");
        switch (parts[0]) {
            case "":
                return;
            case "console":
                server.callOnMain(() -> {
                    server.command(server.getConsoleSender(), rest);
                    return null;
                }, TIMEOUT_MS);
                break;
            case "join":
                server.join(args[0], InetAddress.getByName(args.length > 1 ? args[1] : "127.0.0.1"), TIMEOUT_MS);
                break;
            case "cmd":
                onMain(args[0], player -> server.command(player, after(rest)));
                break;
            case "chat":
                CraftPlayer chatter = player(args[0]);
                if (chatter != null) server.chatAsync(chatter, after(rest));
                break;
            case "click":
                ClickType click = args.length > 2 ? ClickType.valueOf(args[2].toUpperCase()) : ClickType.LEFT;
                onMain(args[0], player -> server.click(player, Integer.parseInt(args[1]), click));
                break;
            case "quit":
                onMain(args[0], server::disconnect);
                break;
            case "sleep":
                Thread.sleep(Long.parseLong(rest));
                return;
            case "stop":
                stop();
                return;
            case "vault":
                vault(args);
                break;
            case "papi":
                onMain(args[0], player -> print("[PAPI] " + PlaceholderAPI.setPlaceholders(player, after(rest))));
                break;
            default:
                print("[RUNNER] Unknown line: " + line);
                return;
        }
        server.callOnMain(() -> null, TIMEOUT_MS);
    }

    private void vault(String[] args) throws Exception {
        if (args.length < 2) {
            print("[RUNNER] Use: vault has|groups|primary|add <name> [permission]");
            return;
        }
        Permission permission = Bukkit.getServicesManager().load(Permission.class);
        if (permission == null) {
            print("[RUNNER] No Vault permission provider is registered.");
            return;
        }
        onMain(args[1], player -> {
            switch (args[0]) {
                case "has":
                    print("[VAULT] " + player.getName() + " has " + args[2] + ": " + permission.playerHas(player, args[2]));
                    break;
                case "groups":
                    print("[VAULT] " + player.getName() + " groups: " + String.join(", ", permission.getPlayerGroups(player)));
                    break;
                case "primary":
                    print("[VAULT] " + player.getName() + " primary group: " + permission.getPrimaryGroup(player));
                    break;
                case "add":
                    print("[VAULT] " + player.getName() + " add " + args[2] + ": " + permission.playerAdd(player, args[2]));
                    break;
                default:
                    print("[RUNNER] Unknown vault question: " + args[0]);
            }
        });
    }

    private static String after(String rest) {
        int space = rest.indexOf(' ');
        return space == -1 ? "" : rest.substring(space + 1);
    }

    private CraftPlayer player(String name) {
        CraftPlayer player = (CraftPlayer) server.getPlayerExact(name);
        if (player == null) print("[RUNNER] No player named " + name + " is online.");
        return player;
    }

    private void onMain(String name, java.util.function.Consumer<CraftPlayer> action) throws Exception {
        server.callOnMain(() -> {
            CraftPlayer player = player(name);
            if (player != null) action.accept(player);
            return null;
        }, TIMEOUT_MS);
    }

    /** Disables the plug-ins and stops the server. */
    public void stop() throws Exception {
        server.shutdown(TIMEOUT_MS);
    }

    public CraftServer getServer() {
        return server;
    }

    public static void main(String[] argv) throws Exception {
        File plugin = null;
        File data = new File("server");
        boolean integrations = false;
        List<String[]> settings = new ArrayList<>();
        for (int i = 0; i < argv.length; i++) {
            switch (argv[i]) {
                case "--plugin":
                    plugin = new File(argv[++i]);
                    break;
                case "--data":
                    data = new File(argv[++i]);
                    break;
                case "--set":
                    String[] setting = argv[++i].split(":", 2);
                    String[] keyValue = setting[1].split("=", 2);
                    settings.add(new String[]{setting[0], keyValue[0], keyValue[1]});
                    break;
                case "--integrations":
                    integrations = true;
                    break;
                default:
                    System.err.println("Unknown option " + argv[i]);
                    System.exit(2);
            }
        }
        if (plugin == null) {
            System.err.println("Use: --plugin <jar or classes folder> [--data <folder>] [--set <file.yml>:<key>=<value>]... [--integrations]");
            System.exit(2);
        }

        HostRunner runner = new HostRunner(plugin, data, integrations);
        settings.forEach(setting -> runner.set(setting[0], setting[1], setting[2]));
        runner.start();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            try {
                runner.line(line);
            } catch (Exception e) {
                runner.print("[RUNNER] " + line + " failed: " + e);
                e.printStackTrace();
            }
            if (line.trim().equals("stop")) System.exit(0);
        }
        runner.stop();
        System.exit(0);
    }
}
