/*
 * Rotates through the configured tips, sending one per run to every online player with tips alerts
 * on. index is the only state kept between runs, and it wraps back to 0.
 */
package com.lorsanor.core.tasks;

import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.Utilities;
import com.zenvirex.core.api.player.PlayerData;

import java.util.List;

/**
 * Sends the tips from settings.yml "tips.messages" in turn, one a run, to players with tips on.
 */
public class TipsTask implements Runnable {

    private Hexa plugin = Hexa.INSTANCE;
    private int index = 0;

    @Override
    public void run() {
        List<String> tips = plugin.getCoreConfig().getStringList("tips.messages");
        // With no tips configured, the run does nothing and index stays where it was.
        if (tips.isEmpty()) return;

        // The list is read again each run, so it may have shrunk since the last tip.
        if (index >= tips.size()) index = 0;
        // index advances after the read, so with three tips the runs send 0, 1 and 2, then wrap to
        // 0.
        String tip = tips.get(index++);

        Utilities.getOnlinePlayers().forEach(player -> {
            PlayerData playerData = plugin.getPlayerManagement().getPlayerData(player.getUniqueId());
            if (playerData != null && playerData.isTipsAlerts()) player.sendMessage(tip);
        });
    }

}
