/*
 * Answers other plug-ins' rank questions for a player by UUID. It looks first at profiles loaded
 * on this server, then at the players other servers report, and then at the default rank.
 */
package com.zenvirex.core.plugin;

import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.Utilities;
import com.zenvirex.core.api.player.GlobalPlayer;
import com.zenvirex.core.api.player.PlayerData;
import com.zenvirex.core.api.rank.RankData;

import java.util.UUID;

/**
 * Entry point for other plug-ins; the latest instance built is INSTANCE.
 */
public class HexaCoreAPI {

    public static HexaCoreAPI INSTANCE;

    /**
     * Read once at construction, so this API must be built after Hexa.INSTANCE is set; otherwise
     * plugin stays null and every lookup throws.
     */
    private final Hexa plugin = Hexa.INSTANCE;

    public HexaCoreAPI() {
        INSTANCE = this;
    }

    /**
     * The highest rank of a player loaded here, else the rank a server reports for him, else the
     * default rank.
     */
    public RankData getPlayerRank(UUID uuid) {
        PlayerData playerData = plugin.getPlayerManagement().getPlayerData(uuid);
        if (playerData != null) return playerData.getHighestRank();

        GlobalPlayer globalPlayer = plugin.getServerManagement().getGlobalPlayers().get(uuid);
        // A reported player with no rank name, or with a rank name that matches no loaded rank,
        // falls through to the default.
        RankData rankData = globalPlayer == null || globalPlayer.getRankName() == null ? null : plugin.getRankManagement().getRank(globalPlayer.getRankName());
        if (rankData != null) return rankData;

        rankData = plugin.getRankManagement().getDefaultRank();
        if (rankData == null) {
            // The same stand-in PlayerData.getHighestRank falls back to.
            rankData = new RankData(plugin, "Default", Utilities.randomString());
            // A fresh object with a random id is made on every such call and is never saved, so
            // callers can't rely on its identity or on it being stored.
            rankData.setDefaultRank(true);
        }
        return rankData;
    }
}
