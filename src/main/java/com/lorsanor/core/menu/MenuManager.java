/*
 * Holds one concurrent map from a player's UUID to the menu he has open. Menu.open writes it and
 * MenuListener removes the entry on close.
 */
package com.lorsanor.core.menu;

import com.lorsanor.core.managers.Handler;
import com.lorsanor.core.menu.menu.Menu;
import com.lorsanor.core.plugin.Hexa;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

/**
 * The menu each player has open, read from the async menu tasks.
 */
@Getter
public class MenuManager extends Handler {

    private final Map<UUID, Menu> openMenus = new ConcurrentHashMap<>();

    public MenuManager(Hexa plugin) {
        super(plugin);
    }

}
