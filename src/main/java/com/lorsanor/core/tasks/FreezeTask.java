/*
 * Sends configured chat lines to flagged players when run: each online player whose loaded data is
 * marked frozen gets every line of the freeze-message list, and each one whose panic system
 * reports panic gets every line of panic-message. Players without loaded data are skipped.
 */
package com.lorsanor.core.tasks;

import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.Utilities;
import com.zenvirex.core.api.player.PlayerData;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;

public class FreezeTask implements Runnable {

    private Hexa plugin = Hexa.INSTANCE;

    @Override
    public void run() {
        // The two passes are separate, so a player who is both frozen and in panic receives both
        // lists, freeze lines first.
        Utilities.getOnlinePlayers().stream().map(Entity::getUniqueId).map(plugin.getPlayerManagement()::getPlayerData).filter(Objects::nonNull).filter(PlayerData::isFrozen).map(PlayerData::getUniqueId).map(Bukkit::getPlayer).filter(Objects::nonNull).forEach(player -> plugin.getCoreConfig().getStringList("freeze-message").forEach(player::sendMessage));
        Utilities.getOnlinePlayers().stream().map(Entity::getUniqueId).map(plugin.getPlayerManagement()::getPlayerData).filter(Objects::nonNull).filter(playerData -> playerData.getPanicSystem().isInPanic()).map(PlayerData::getUniqueId).map(Bukkit::getPlayer).filter(Objects::nonNull).forEach(player -> plugin.getCoreConfig().getStringList("panic-message").forEach(player::sendMessage));
    }

}
