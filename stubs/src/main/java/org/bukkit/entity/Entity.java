// Stand-in for the Bukkit API (1.8.8 signatures, only what the project calls).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {

    Location getLocation();

    boolean teleport(Location location);

    boolean teleport(Entity destination);

    World getWorld();

    UUID getUniqueId();
}
