/*
 * Runs a console command on one named server, or on every receiving server when the server is
 * "all". getData sends the server, the command and the requesting sender. onReceive strips one
 * leading slash, logs who requested the command, and hands the dispatch to Tasks.run.
 */
package com.lorsanor.core.database.redis.packet.implement.other;

import com.lorsanor.core.database.redis.JsonBuilder;
import com.lorsanor.core.database.redis.packet.RedisPacket;
import com.lorsanor.core.enums.Language;
import com.lorsanor.core.utilities.Utilities;
import com.lorsanor.core.utilities.general.Tasks;
import com.google.gson.JsonObject;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

import org.bukkit.Bukkit;

@NoArgsConstructor
@AllArgsConstructor
public class ServerCommandPacket extends RedisPacket {

    private String sender;
    private String server;
    private String command;

    @Override
    public void onReceive(final JsonObject data) {
        String server = data.get("server").getAsString(), command = data.get("command").getAsString();

        // Only one slash is removed, so "//say hi" becomes "/say hi".
        if(command.startsWith("/"))
            command = command.substring(1);

        // A final copy is needed because command is reassigned above and the lambda can only
        // capture effectively final locals.
        String execute = command;
        if(server.equalsIgnoreCase("all")) {
            Utilities.log(Language.PREFIX + "&cPerforming &4/" + command + "&7, &crequested by &4" + data.get("sender").getAsString() + "&c.");

            Tasks.run(plugin, () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), execute));
        } else if(plugin.getEssentialsManagement().getServerName().equalsIgnoreCase(server)) {
            Utilities.log(Language.PREFIX + "&cPerforming &4/" + command + "&7, &crequested by &4" + data.get("sender").getAsString() + "&c.");

            Tasks.run(plugin, () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), execute));
        }
    }

    @Override
    public JsonBuilder getData() {
        return new JsonBuilder()
                .addProperty("server", server)
                .addProperty("command", command)
                .addProperty("sender", sender);
    }

    @Override
    public String getIdentifier() {
        return "ServerCommand";
    }

}
