/*
 * Plugin entry point that builds the core's shared services and holds them for the rest of the
 * code. onEnable publishes the static INSTANCE, loads the YAML files, and builds the command
 * framework, Gson, the player listener and player management. continueEnable then wires managers,
 * Mongo, the optional Vault and PlaceholderAPI hooks, Redis packets, repeating async tasks and the
 * data update thread, and announces the server as online. onDisable runs the reverse: it cancels
 * tasks, saves each online player, saves chat and maintenance state, and closes Redis and Mongo.
 * Several managers (essentials, server, chat, staff mode) are assigned in this class only through
 * their setters, and continueEnable and onDisable use them.
 */
package com.lorsanor.core.plugin;

import com.lorsanor.core.database.mongo.MongoManager;
import com.lorsanor.core.database.redis.RedisHandler;
import com.lorsanor.core.database.redis.packet.implement.other.ServerStatusUpdatePacket;
import com.lorsanor.core.database.redis.packet.implement.other.ServerStatusUpdatePacketProxy;
import com.lorsanor.core.enums.Language;
import com.lorsanor.core.listeners.PlayerListener;
import com.lorsanor.core.managers.migration.ImportHandler;
import com.lorsanor.core.managers.player.PlayerManagement;
import com.lorsanor.core.managers.player.StaffModeManagement;
import com.lorsanor.core.managers.player.TagManagement;
import com.lorsanor.core.managers.player.VanishManagement;
import com.lorsanor.core.managers.punishments.messages.MessagesManager;
import com.lorsanor.core.managers.server.ChatManagement;
import com.lorsanor.core.managers.server.EssentialsManagement;
import com.lorsanor.core.managers.server.FilterManagement;
import com.lorsanor.core.managers.server.ImportManagement;
import com.lorsanor.core.managers.server.RankManagement;
import com.lorsanor.core.managers.server.ServerManagement;
import com.lorsanor.core.menu.MenuManager;
import com.lorsanor.core.placeholder.PlaceHolderAPIExpansion;
import com.lorsanor.core.registration.RegisterManager;
import com.lorsanor.core.tasks.FreezeTask;
import com.lorsanor.core.tasks.GUIFreezeTask;
import com.lorsanor.core.tasks.InventoryUpdateTask;
import com.lorsanor.core.tasks.MenuTask;
import com.lorsanor.core.tasks.TipsTask;
import com.lorsanor.core.thread.DataUpdateThread;
import com.lorsanor.core.utilities.Utilities;
import com.lorsanor.core.utilities.chat.CC;
import com.lorsanor.core.utilities.command.CommandFramework;
import com.lorsanor.core.utilities.file.ConfigFile;
import com.lorsanor.core.utilities.general.Tasks;
import com.lorsanor.core.utilities.gson.adapters.PunishmentAdapter;
import com.lorsanor.core.utilities.gson.type.GsonType;
import com.lorsanor.core.vault.VaultProvider;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvirex.core.api.ServerData;
import com.zenvirex.core.api.player.PlayerData;
import com.zenvirex.core.plugin.HexaCoreAPI;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Hexa extends JavaPlugin {

    /**
     * Null until onEnable runs; assigned first there, so any code reading Hexa.INSTANCE during the
     * setup below sees this plugin.
     */
    public static Hexa INSTANCE;

    /**
     * Each loadFiles call replaces all seven with fresh ConfigFile instances, so references held
     * elsewhere may point at older objects.
     */
    private ConfigFile language, dataBase, coreConfig, ranks, staffModeFile, tagsFile, discordFile;

    private MongoManager mongoManager;
    private RedisHandler redisHandler;

    private EssentialsManagement essentialsManagement;
    private ServerManagement serverManagement;
    private RankManagement rankManagement;
    private TagManagement tagManagement;
    private MenuManager menuManager;
    private FilterManagement filterManager;
    private ChatManagement chatManagement;
    private ImportManagement importManagement;
    private VanishManagement vanishManagement;
    private StaffModeManagement staffModeManagement;

    private RegisterManager registerManager;
    private CommandFramework commandsHandler;

    private MessagesManager messagesManager;
    private ImportHandler importHandler;
    private PlayerManagement playerManagement;
    private Gson gson;

    private DataUpdateThread dataUpdateThread;
    private HexaCoreAPI hexaCoreAPI;

    /**
     * The getters return these lists themselves, not copies, so changes made by callers change the
     * plugin's state.
     */
    private List<UUID> ops = new ArrayList<>();
    private List<UUID> nameMCLikedData = new ArrayList<>();

    /**
     * Set at the very start of onDisable, before any early return, so isDisabling reports shutdown
     * even when the rest of shutdown is skipped.
     */
    private boolean disabling = false;
    /**
     * True by default and set again by continueEnable; onDisable returns at once when it is false.
     */
    private boolean passed = true;

    @Override
    public void onEnable() {
        // Set before any constructor below runs, because those objects are handed this plugin or
        // may read the static handle.
        INSTANCE = this;
        // Must come before continueEnable, which reads coreConfig for the staff-auth and tips
        // settings.
        loadFiles();
        commandsHandler = new CommandFramework(this);

        // Output is pretty-printed and keeps null fields. Maps with non-string keys are written as
        // key/value arrays. Values of GsonType.PUNISHMENT go through PunishmentAdapter.
        gson = new GsonBuilder()
                .setPrettyPrinting()
                .serializeNulls()
                .enableComplexMapKeySerialization()
                .registerTypeAdapter(GsonType.PUNISHMENT, new PunishmentAdapter()).create();

        this.getServer().getPluginManager().registerEvents(new PlayerListener(), this);

        this.playerManagement = new PlayerManagement(this);

        continueEnable();
    }

    /**
     * The order matters here. Managers and commands are registered before Mongo connects. Redis,
     * tasks, the update thread and the online announcement come only after a successful Mongo
     * connection.
     */
    public void continueEnable() {
        Utilities.log("&aSuccessfully activated Hexa Rank Core");
        passed = true;

        this.registerManager = new RegisterManager();
        this.registerManager.loadListeners(this);
        this.registerManager.loadManagers();
        this.registerManager.loadCommands();

        this.mongoManager = new MongoManager(this);
        // On a failed connection, everything below is skipped: Redis stays null, no tasks or
        // thread start, and the server is never marked joinable or announced. onDisable tolerates
        // the null redisHandler and dataUpdateThread.
        if (!this.mongoManager.connect()) return;

        if (this.getServer().getPluginManager().getPlugin("Vault") != null) {
            VaultProvider perms = new VaultProvider(this);
            perms.setup();
            Utilities.log("&aVault Provider successfully registered.");
        }

        this.hexaCoreAPI = new HexaCoreAPI();
        this.redisHandler = new RedisHandler(this);
        this.redisHandler.connect();
        // Reflection failures while registering packets are only printed, so enable goes on with
        // whatever packets were set up.
        try {
            this.redisHandler.setupPackets();
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException |
                 InvocationTargetException e) {
            e.printStackTrace();
        }

        this.dataUpdateThread = new DataUpdateThread(this);

        this.messagesManager = new MessagesManager(this);
        messagesManager.setup();

        // Periods are in server ticks (20 per second). MenuTask runs every 1 s. FreezeTask runs
        // every 3.5 s (70 ticks). GUIFreezeTask runs every 0.1 s (2 ticks). InventoryUpdateTask
        // runs every 10 s (200 ticks). Each task first runs after one period.
        Bukkit.getScheduler().runTaskTimerAsynchronously(this, new MenuTask(), 20L, 20L);
        Bukkit.getScheduler().runTaskTimerAsynchronously(this, new FreezeTask(), 70L, 70L);
        Bukkit.getScheduler().runTaskTimerAsynchronously(this, new GUIFreezeTask(), 2L, 2L);
        Bukkit.getScheduler().runTaskTimerAsynchronously(this, new InventoryUpdateTask(), 200L, 200L);


        // A missing key counts as enabled. StaffAuthUpdate checks the flag again on every run, so
        // turning it off later in config silences it without cancelling the task.
        if (getCoreConfig().getBoolean("staff-auth.enabled", true)) {
            Bukkit.getScheduler().runTaskTimerAsynchronously(this, new StaffAuthUpdate(), 60L, 60L);
        }

        // Without this registration, the server can't send plugin messages on the "BungeeCord"
        // channel.
        Bukkit.getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");

        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new PlaceHolderAPIExpansion(this).register();
            Utilities.log("&aPlaceholder API expansion successfully registered.");
        }

        if (coreConfig.getBoolean("tips.enabled")) {
            // The interval is converted from seconds to ticks. For example, a send-every of 30
            // gives 20 × 30 = 600 ticks for both the first delay and the period.
            int seconds = coreConfig.getInt("tips.send-every");
            Bukkit.getScheduler().runTaskTimerAsynchronously(this, new TipsTask(), 20L * seconds, 20L * seconds);
        }

        // Loading commands from file must happen before the freeze check below, which reads the
        // state it sets.
        this.commandsHandler.loadCommandsInFile();

        // When the freeze command is off but a GUI freeze command object exists, that object is
        // unregistered and registered again under the aliases ss, screenshare and freeze.
        if (!commandsHandler.isFreezeCommand() && commandsHandler.getFreezeCommandArgument() != null) {
            Object freezeCommand = commandsHandler.getFreezeCommandArgument();

            this.commandsHandler.unregisterCommands(freezeCommand);
            this.commandsHandler.registerCommands(freezeCommand, Arrays.asList("ss", "screenshare", "freeze"));
            log("&cSuccessfully registered new allies for GUI Freeze command since Freeze Command is disabled.");
        }

        // Started only after the managers, Redis and messages exist, since it is built with this
        // plugin as its source.
        this.dataUpdateThread.start();

        log("&4==========&7===================================&4==========");
        // Mongo is reported as connected when a client object exists. Redis uses the handler's own
        // connected flag.
        log("&cMongo&7: &a" + (this.mongoManager.getMongoClient() != null ? "&aConnected" : "&cNot Connected"));
        log("&cRedis&7: &a" + (this.redisHandler.isRedisConnected() ? "&aConnected" : "&cNot Connected"));
        log("&4==========&7===================================&4==========");

        // Players can join only after a delay of 60 ticks, about 3 seconds.
        Tasks.runLater(this, () -> {
            this.essentialsManagement.setServerJoinable(true);
        }, 60L);

        // The online status packet is sent immediately. The full server-name list goes to the
        // proxy 20 ticks (1 s) later.
        new ServerStatusUpdatePacket(this.essentialsManagement.getServerName(), true).send();
        Tasks.runLater(this, () -> {
            new ServerStatusUpdatePacketProxy(this.getServers()).send();
        }, 20L);
    }

    /**
     * Get the names of all known servers.
     *
     * @return A list of server names.
     */
    public List<String> getServers() {
        // Builds the list from the server-data map's values, in that map's iteration order; it is
        // empty when no servers are known.
        return getServerManagement().getServerData().values().stream().map(ServerData::getServerName).collect(Collectors.toList());
    }

    @Override
    public void onDisable() {
        // Set before the passed check so other code sees shutdown even when the rest of this
        // method is skipped.
        this.disabling = true;

        if (!this.passed) return;

        Tasks.runLater(this, () -> {
            new ServerStatusUpdatePacketProxy(this.getServers()).send();
        }, 20L);

        // Stops the repeating tasks and the update thread before player data is saved below.
        this.getServer().getScheduler().cancelTasks(this);
        // Null when continueEnable returned early after a failed Mongo connection.
        if (this.dataUpdateThread != null) this.dataUpdateThread.interrupt();

        // Rebuilds every ConfigFile from disk and refills missing message defaults before the
        // saves below.
        loadFiles();

        // A null command handler means onEnable never got this far, so nothing below has anything
        // to save or close.
        if (this.commandsHandler == null) return;

        // The offline status packet is sent only over a live Redis connection.
        if (this.redisHandler != null && this.redisHandler.isRedisConnected()) {
            new ServerStatusUpdatePacket(this.essentialsManagement.getServerName(), false).send();
        }

        Utilities.log("&aSaving data..");
        // For each online player, staff mode is turned off first, then the offline inventory is
        // saved from the live player, then the player data itself is saved.
        for (Player online : Utilities.getOnlinePlayers()) {
            PlayerData playerData = this.playerManagement.getPlayerData(online.getUniqueId());

            if (playerData.isInStaffMode()) {
                staffModeManagement.disableStaffMode(online);
            }

            playerData.getOfflineInventory().save(online);
            playerData.save();
        }

        try {
            // Blocks the shutdown thread for 1 second after the player saves. An interruption is
            // only printed and shutdown continues.
            Thread.sleep(1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Utilities.log("&aData has been saved.");

        // Chat and maintenance state are saved before the Redis and Mongo connections below are
        // closed.
        this.chatManagement.save();
        this.essentialsManagement.updateMaintenance();

        if (this.redisHandler != null && this.redisHandler.isRedisConnected()) {
            this.redisHandler.close();
        }

        // The Mongo client is closed only if one exists, which it may not after a failed connect.
        if (this.mongoManager != null && this.mongoManager.getMongoClient() != null) {
            this.mongoManager.getMongoClient().close();
        }

        // A second cancel catches any tasks registered since the first one earlier in this method.
        Bukkit.getScheduler().cancelTasks(this);
    }

    /**
     * For each Language entry whose path has no string value, writes the entry's default string.
     * If there is no default string, it writes the default list, but only when no list is stored
     * either. Values already present are left untouched. The file is saved once at the end, and
     * nothing happens if the messages file was never loaded.
     */
    public void loadLanguages() {
        if (this.language == null) return;
        Arrays.stream(Language.values()).forEach(language -> {
            if (this.language.getString(language.getPath(), true) == null) {
                if (language.getValue() != null)
                    this.language.set(language.getPath(), language.getValue());
                else if (language.getListValue() != null)
                    if (this.language.getStringList(language.getPath(), true) == null)
                        this.language.set(language.getPath(), language.getListValue());
            }
        });
        this.language.save();
    }

    /**
     * Logs a message to the console.
     *
     * @param message The message to log
     */
    private void log(String message) {
        // Passes the text through CC.translate before sending it to the server console.
        Bukkit.getConsoleSender().sendMessage(CC.translate(message));
    }

    /**
     * Load all files from Core.
     */
    public void loadFiles() {
        // settings.yml loads first, then messages.yml. loadLanguages runs right after messages.yml
        // is created, so defaults are filled in before any caller reads it.
        this.coreConfig = new ConfigFile(this, "settings.yml");
        this.language = new ConfigFile(this, "messages.yml");
        this.loadLanguages();

        this.dataBase = new ConfigFile(this, "database.yml");
        this.ranks = new ConfigFile(this, "ranks.yml");
        this.tagsFile = new ConfigFile(this, "tags.yml");
        this.staffModeFile = new ConfigFile(this, "staffmode.yml");
        this.discordFile = new ConfigFile(this, "discord.yml");
    }

    /**
     * On each run, for every online player with data who has the configured staff-auth permission
     * and whose staff-auth flag is set, sends one of two message lists. A non-empty stored
     * password selects "auth-message"; an empty one selects "auth-message-register", e.g. a staff
     * member who has not yet set a password.
     */
    private class StaffAuthUpdate implements Runnable {
        @Override
        public void run() {
            // The flag is read on every run, so config changes take effect without restarting the
            // task.
            if (!getCoreConfig().getBoolean("staff-auth.enabled", true)) return;

            for (Player online : Utilities.getOnlinePlayers()) {
                PlayerData playerData = playerManagement.getPlayerData(online.getUniqueId());
                if (playerData != null && online.hasPermission(coreConfig.getString("staff-auth.permission")) && playerData.isStaffAuth()) {
                    if (!playerData.getAuthPassword().equalsIgnoreCase("")) {
                        coreConfig.getStringList("auth-message").forEach(online::sendMessage);
                    }else {
                        coreConfig.getStringList("auth-message-register").forEach(online::sendMessage);
                    }
                }
            }
        }
    }

    /**
     * Getters below return the stored references directly; file getters return whatever the last
     * loadFiles call created.
     */
    public ConfigFile getLanguage() {
        return language;
    }

    public ConfigFile getDataBase() {
        return dataBase;
    }

    public ConfigFile getCoreConfig() {
        return coreConfig;
    }

    public ConfigFile getRanks() {
        return ranks;
    }

    public ConfigFile getStaffModeFile() {
        return staffModeFile;
    }

    public ConfigFile getTagsFile() {
        return tagsFile;
    }

    public ConfigFile getDiscordFile() {
        return discordFile;
    }

    public MongoManager getMongoManager() {
        return mongoManager;
    }

    public RedisHandler getRedisHandler() {
        return redisHandler;
    }

    public EssentialsManagement getEssentialsManagement() {
        return essentialsManagement;
    }

    public ServerManagement getServerManagement() {
        return serverManagement;
    }

    public RankManagement getRankManagement() {
        return rankManagement;
    }

    public TagManagement getTagManagement() {
        return tagManagement;
    }

    public MenuManager getMenuManager() {
        return menuManager;
    }

    public FilterManagement getFilterManager() {
        return filterManager;
    }

    public ChatManagement getChatManagement() {
        return chatManagement;
    }

    public ImportManagement getImportManagement() {
        return importManagement;
    }

    public VanishManagement getVanishManagement() {
        return vanishManagement;
    }

    public StaffModeManagement getStaffModeManagement() {
        return staffModeManagement;
    }

    public RegisterManager getRegisterManager() {
        return registerManager;
    }

    public CommandFramework getCommandsHandler() {
        return commandsHandler;
    }

    public MessagesManager getMessagesManager() {
        return messagesManager;
    }

    public ImportHandler getImportHandler() {
        return importHandler;
    }

    public PlayerManagement getPlayerManagement() {
        return playerManagement;
    }

    public Gson getGson() {
        return gson;
    }

    public DataUpdateThread getDataUpdateThread() {
        return dataUpdateThread;
    }

    public HexaCoreAPI getHexaCoreAPI() {
        return hexaCoreAPI;
    }

    /**
     * Returns the live list; callers that add or remove UUIDs change the plugin's own copy.
     */
    public List<UUID> getOps() {
        return ops;
    }

    public List<UUID> getNameMCLikedData() {
        return nameMCLikedData;
    }

    public boolean isDisabling() {
        return disabling;
    }

    public boolean isPassed() {
        return passed;
    }

    /**
     * Setters below replace the stored reference without checks, so passing null makes later
     * getter calls return null.
     */
    public void setLanguage(ConfigFile language) {
        this.language = language;
    }

    public void setDataBase(ConfigFile dataBase) {
        this.dataBase = dataBase;
    }

    public void setCoreConfig(ConfigFile coreConfig) {
        this.coreConfig = coreConfig;
    }

    public void setRanks(ConfigFile ranks) {
        this.ranks = ranks;
    }

    public void setStaffModeFile(ConfigFile staffModeFile) {
        this.staffModeFile = staffModeFile;
    }

    public void setTagsFile(ConfigFile tagsFile) {
        this.tagsFile = tagsFile;
    }

    public void setDiscordFile(ConfigFile discordFile) {
        this.discordFile = discordFile;
    }

    public void setMongoManager(MongoManager mongoManager) {
        this.mongoManager = mongoManager;
    }

    public void setRedisHandler(RedisHandler redisHandler) {
        this.redisHandler = redisHandler;
    }

    public void setEssentialsManagement(EssentialsManagement essentialsManagement) {
        this.essentialsManagement = essentialsManagement;
    }

    public void setServerManagement(ServerManagement serverManagement) {
        this.serverManagement = serverManagement;
    }

    public void setRankManagement(RankManagement rankManagement) {
        this.rankManagement = rankManagement;
    }

    public void setTagManagement(TagManagement tagManagement) {
        this.tagManagement = tagManagement;
    }

    public void setMenuManager(MenuManager menuManager) {
        this.menuManager = menuManager;
    }

    public void setFilterManager(FilterManagement filterManager) {
        this.filterManager = filterManager;
    }

    public void setChatManagement(ChatManagement chatManagement) {
        this.chatManagement = chatManagement;
    }

    public void setImportManagement(ImportManagement importManagement) {
        this.importManagement = importManagement;
    }

    public void setVanishManagement(VanishManagement vanishManagement) {
        this.vanishManagement = vanishManagement;
    }

    public void setStaffModeManagement(StaffModeManagement staffModeManagement) {
        this.staffModeManagement = staffModeManagement;
    }

    public void setRegisterManager(RegisterManager registerManager) {
        this.registerManager = registerManager;
    }

    public void setCommandsHandler(CommandFramework commandsHandler) {
        this.commandsHandler = commandsHandler;
    }

    public void setMessagesManager(MessagesManager messagesManager) {
        this.messagesManager = messagesManager;
    }

    public void setImportHandler(ImportHandler importHandler) {
        this.importHandler = importHandler;
    }

    public void setPlayerManagement(PlayerManagement playerManagement) {
        this.playerManagement = playerManagement;
    }

    public void setGson(Gson gson) {
        this.gson = gson;
    }

    public void setDataUpdateThread(DataUpdateThread dataUpdateThread) {
        this.dataUpdateThread = dataUpdateThread;
    }

    public void setHexaCoreAPI(HexaCoreAPI hexaCoreAPI) {
        this.hexaCoreAPI = hexaCoreAPI;
    }

    /**
     * Replaces the whole list, so references obtained earlier from getOps no longer track the
     * plugin's list.
     */
    public void setOps(List<UUID> ops) {
        this.ops = ops;
    }

    public void setNameMCLikedData(List<UUID> nameMCLikedData) {
        this.nameMCLikedData = nameMCLikedData;
    }

    public void setDisabling(boolean disabling) {
        this.disabling = disabling;
    }

    /**
     * Setting this to false makes onDisable return before any task cancellation or data saving.
     */
    public void setPassed(boolean passed) {
        this.passed = passed;
    }
}
