// Stand-in for the Bukkit API (1.8.8 signatures, only what the project calls).
package org.bukkit.permissions;

public class Permission {

    private final String name;

    public Permission(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
