/*
 * Exposes rank, prefix, prefixes and tag values from a player's loaded PlayerData to
 * PlaceholderAPI under the "hexa" identifier. onPlaceholderRequest looks the data up on every
 * request. It returns null for a missing player, for data that is not loaded and for any
 * identifier it does not know.
 */
package com.lorsanor.core.placeholder;

import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.chat.CC;
import com.zenvirex.core.api.player.PlayerData;
import com.zenvirex.core.api.tags.Tag;

import lombok.RequiredArgsConstructor;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

/**
 * %hexa_rank%, %hexa_prefix%, %hexa_prefixes% and %hexa_tag% for a player whose data is loaded.
 */
@RequiredArgsConstructor
public class PlaceHolderAPIExpansion extends PlaceholderExpansion {

    private final Hexa plugin;

    @Override
    public String getIdentifier() {
        return "hexa";
    }

    @Override
    public String getAuthor() {
        return "Lorsanor";
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads its
        // expansions.
        return true;
    }

    @Override
    public String onPlaceholderRequest(Player player, String identifier) {
        if (player == null) return null;
        PlayerData data = plugin.getPlayerManagement().getPlayerData(player.getUniqueId());
        if (data == null) return null;

        // Identifiers are matched ignoring case, so %hexa_RANK% resolves too.
        switch (identifier.toLowerCase()) {
            case "rank":
                return data.getHighestRank().getName();
            case "prefix":
                // Only the prefix is colour-translated here; rank and prefixes return the stored
                // strings unchanged.
                return CC.translate(data.getHighestRank().getPrefix());
            case "prefixes":
                return data.getAllPrefixes();
            case "tag":
                Tag tag = data.getTag();
                // A player with no tag yields an empty string rather than null.
                return tag == null ? "" : tag.getFormat();
            default:
                return null;
        }
    }
}
