/*
 * Counts every document in the Mongo collection from getDocumentation and sends the total to the
 * sender, doing the database count off the main thread.
 */
package com.lorsanor.core.commands;

import com.lorsanor.core.enums.Language;
import com.lorsanor.core.utilities.command.BaseCommand;
import com.lorsanor.core.utilities.command.Command;
import com.lorsanor.core.utilities.command.CommandArgs;
import com.lorsanor.core.utilities.general.Tasks;

public class AllPlayersCommand extends BaseCommand {

    @Override
    @Command(name = "allplayers", permission = "hexa.command.allplayers")
    public void onCommand(CommandArgs command) {
        Tasks.runAsync(plugin, () -> {
            // countDocuments returns a long, and toIntExact throws ArithmeticException instead of
            // wrapping if the count passes Integer.MAX_VALUE.
            int size = Math.toIntExact(plugin.getMongoManager().getDocumentation().countDocuments());

            command.getSender().sendMessage(Language.ALL_PLAYERS.toString().replace("<count>", String.valueOf(size)));
        });
    }

}
