// Stand-in for CraftBukkit's world (the server side of org.bukkit.World).
package org.bukkit.craftbukkit;

import org.bukkit.World;

public class CraftWorld implements World {

    private final String name;

    public CraftWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
