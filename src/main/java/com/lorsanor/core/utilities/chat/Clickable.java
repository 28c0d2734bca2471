/*
 * Holds a text with an optional hover text and click command and sends them as one chat component.
 * sendToPlayer parses each legacy-coloured string into components and attaches each event only
 * when it is present. It then sends the result through the player's spigot() view.
 */
package com.lorsanor.core.utilities.chat;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import org.bukkit.entity.Player;

/**
 * A chat line with an optional hover text and an optional command run on click; either may be null.
 */
@Getter
@RequiredArgsConstructor
public class Clickable {

    private final String text;
    private final String hover;
    private final String command;

    @SuppressWarnings("deprecation")
    public void sendToPlayer(Player player) {
        // fromLegacyText turns the colour codes in text into component colours; wrapping the array
        // in one TextComponent lets both events cover the whole line.
        TextComponent component = new TextComponent(TextComponent.fromLegacyText(text));

        // The BaseComponent[] form is the one a 1.8 server's chat library knows.
        if (hover != null) component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, TextComponent.fromLegacyText(hover)));
        // The client sends the string as if the player had typed it, so a leading "/" makes it run
        // as a command.
        if (command != null) component.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command));

        player.spigot().sendMessage(component);
    }
}
