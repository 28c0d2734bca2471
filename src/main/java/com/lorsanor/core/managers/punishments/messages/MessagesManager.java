/*
 * setup reads two sections of the language file into maps: one string per key under PUNISHMENTS,
 * and a list of lines per key under KICK-MESSAGES. It clears both maps first, so it must run
 * before any getter and can be run again to pick up edits. Unknown keys give null from the message
 * getters.
 */
package com.lorsanor.core.managers.punishments.messages;

import com.lorsanor.core.managers.Handler;
import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.chat.Clickable;
import com.lorsanor.core.utilities.chat.Replacement;
import com.lorsanor.core.utilities.file.ConfigFile;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Punishment broadcasts (messages.yml PUNISHMENTS.&lt;key&gt;, keys from
 * PunishmentUtil.getKeyForMessage) and kick screens (KICK-MESSAGES.&lt;key&gt;, line lists).
 */
public class MessagesManager extends Handler {

    private final Map<String, String> messages = new HashMap<>();
    private final Map<String, List<String>> kickMessages = new HashMap<>();

    public MessagesManager(Hexa plugin) {
        super(plugin);
    }

    public void setup() {
        ConfigFile file = plugin.getLanguage();

        messages.clear();
        kickMessages.clear();
        // getKeys(false) takes only the direct children of each section as keys.
        file.getConfiguration().getConfigurationSection("PUNISHMENTS").getKeys(false)
                .forEach(key -> messages.put(key, file.getString("PUNISHMENTS." + key)));
        file.getConfiguration().getConfigurationSection("KICK-MESSAGES").getKeys(false)
                .forEach(key -> kickMessages.put(key, file.getStringList("KICK-MESSAGES." + key)));
    }

    public Clickable getMessage(String key) {
        String text = messages.get(key);
        return text == null ? null : new Clickable(text, null, null);
    }

    public Clickable getMessageWithReplacements(String key, Replacement replacement) {
        String text = messages.get(key);
        // The replacement is applied to the raw text before it is wrapped.
        return text == null ? null : new Clickable(replacement.apply(text), null, null);
    }

    public String getKickMessage(String key) {
        // The lines are joined with ", ", so ["Banned", "Appeal"] becomes "Banned, Appeal". An
        // unknown key gives an empty string.
        return String.join(", ", kickMessages.getOrDefault(key, Collections.emptyList()));
    }
}
