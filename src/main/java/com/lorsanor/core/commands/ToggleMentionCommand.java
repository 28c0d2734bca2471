/*
 * Flips the player's chat mention flag in their message system and sends a fixed confirmation,
 * which reads the same whether mentions ended up on or off.
 */
package com.lorsanor.core.commands;

import com.lorsanor.core.enums.Language;
import com.lorsanor.core.utilities.command.BaseCommand;
import com.lorsanor.core.utilities.command.Command;
import com.lorsanor.core.utilities.command.CommandArgs;
import com.lorsanor.core.utilities.general.Tasks;
import com.zenvirex.core.api.player.PlayerData;

public class ToggleMentionCommand extends BaseCommand {

    @Override
    @Command(name = "togglementions")
    public void onCommand(CommandArgs command) {
        Tasks.runAsync(plugin, () -> {
            PlayerData playerData = plugin.getPlayerManagement().getPlayerData(command.getPlayer().getUniqueId());

            // The toggle changes the cached PlayerData from player management in place. Nothing in
            // this method persists the new value.
            playerData.getMessageSystem().setChatMention(!playerData.getMessageSystem().isChatMention());

            command.getPlayer().sendMessage(Language.MENTIONS_TOGGLED.toString());
        });
    }

}
