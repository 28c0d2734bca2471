/*
 * Holds a player's punishments in a list that load or forceLoadActiveBansAndBlacklists replaces
 * from the database, and answers type checks by scanning that list. Expiry is checked at each
 * query, so a punishment that runs out between the load and the check no longer counts as active.
 */
package com.zenvirex.core.api.player;

import com.lorsanor.core.managers.punishments.PunishmentType;
import com.lorsanor.core.plugin.Hexa;
import com.zenvirex.core.api.punishment.Punishment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.bson.conversions.Bson;

import static com.mongodb.client.model.Filters.and;
import static com.mongodb.client.model.Filters.eq;
import static com.mongodb.client.model.Filters.in;
import static com.mongodb.client.model.Filters.or;

/**
 * A player's stored punishments; active means not expired.
 */
@RequiredArgsConstructor
public class PunishData {

    private final PlayerData playerData;
    @Getter
    private List<Punishment> punishments = new ArrayList<>();

    /**
     * Every punishment on this player, and the IP-relative ones on his address.
     */
    public void load() {
        Bson filter = eq("uuid", playerData.getUniqueId().toString());
        String address = playerData.getAddress();
        // With an address set, the query matches this UUID's punishments plus any IP-relative one
        // whose BannedIP equals that address; a null or empty address leaves only the UUID filter.
        if (address != null && !address.isEmpty()) filter = or(filter, and(eq("IPRelative", true), eq("BannedIP", address)));

        punishments = find(filter);
    }

    /**
     * Only this player's active bans and blacklists, enough to tell how his name shows as an alt.
     */
    public void forceLoadActiveBansAndBlacklists() {
        // Expiry is filtered after the query, and mutes are never loaded here, so isMuted is false
        // afterwards.
        punishments = find(and(eq("uuid", playerData.getUniqueId().toString()), in("type", PunishmentType.BAN.toString(), PunishmentType.BLACKLIST.toString())))
                .stream().filter(punishment -> !punishment.hasExpired()).collect(Collectors.toList());
    }

    public boolean isBanned() { return getActiveBan() != null; }

    /**
     * Needs a ban that is marked IP-relative and not expired; an ordinary ban does not count.
     */
    public boolean isIPBanned() { return punishments.stream().anyMatch(punishment -> punishment.getType() == PunishmentType.BAN && punishment.isIPRelative() && !punishment.hasExpired()); }

    public boolean isBlacklisted() { return getActiveBlacklist() != null; }

    public boolean isMuted() { return getActiveMute() != null; }

    public Punishment getActiveBan() { return getActive(PunishmentType.BAN); }

    public Punishment getActiveBlacklist() { return getActive(PunishmentType.BLACKLIST); }

    public Punishment getActiveMute() { return getActive(PunishmentType.MUTE); }

    private Punishment getActive(PunishmentType type) {
        // With several active punishments of one type, the first in query order is returned.
        return punishments.stream().filter(punishment -> punishment.getType() == type && !punishment.hasExpired()).findFirst().orElse(null);
    }

    private static List<Punishment> find(Bson filter) {
        return Hexa.INSTANCE.getMongoManager().getPunishments().find(filter).map(Punishment::new).into(new ArrayList<>());
    }
}
