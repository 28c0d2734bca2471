/*
 * Bootstraps the proxy plugin. On enable it publishes a static instance, loads config.yml (copying
 * the bundled default on first run), builds a shared Gson, registers the permission listener and
 * connects to Redis with the loaded configuration. The listener and the Redis handler read what
 * they need back through this plugin's getters, so the plugin object is the state they share.
 */
package com.lorsanor.core.bungee;

import com.lorsanor.core.bungee.color.BungeeColor;
import com.lorsanor.core.bungee.listeners.PermissionListener;
import com.lorsanor.core.bungee.redis.RedisBungeeHandler;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import lombok.Getter;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

@Getter
public class HexaCoreBungee extends Plugin {

    public static HexaCoreBungee INSTANCE;
    private RedisBungeeHandler redisBungeeHandler;
    @Getter
    public Configuration configuration;
    private Gson gson;

    @Override
    public void onEnable() {
        INSTANCE = this;
        // Must run before connect below, which reads the REDIS.HOST, REDIS.PORT and REDIS.PASSWORD
        // keys from this configuration.
        loadConfig();
        // The permission listener parses stored permission lists with this instance, so it is
        // built before the listener is registered.
        this.gson = new GsonBuilder().setPrettyPrinting().serializeNulls().enableComplexMapKeySerialization().create();
        getProxy().getPluginManager().registerListener(this, new PermissionListener(this));
        this.redisBungeeHandler = new RedisBungeeHandler();
        this.redisBungeeHandler.connect(configuration);
        log("&aHexa Bungee is now enabled.");
    }

    private void log(String message) {
        ProxyServer.getInstance().getConsole().sendMessage(BungeeColor.translate("&c[&cLog&c] " + message));
    }

    public void loadConfig() {
        if (!this.getDataFolder().exists())
            this.getDataFolder().mkdir();

        File file = new File(this.getDataFolder(), "config.yml");
        // The bundled default is copied only when no file exists, so an edited config.yml on disk
        // is never overwritten.
        if (!file.exists()) {
            try (InputStream in = this.getResourceAsStream("config.yml")) {
                Files.copy(in, file.toPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // If loading fails, the stack trace is printed and configuration keeps its previous value,
        // which is null on the first call.
        try {
            this.configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(this.getDataFolder(), "config.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
