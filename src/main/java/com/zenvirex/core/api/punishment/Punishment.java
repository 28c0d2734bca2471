/*
 * Represents one punishment (ban, kick, warn, mute or blacklist) that is stored as a MongoDB
 * document, rebuilt from one, and announced to other servers. One constructor takes the identity
 * fields directly; the other restores every field from a stored document through load. save writes
 * the fields back under the same keys that load reads, either inserting a new document or
 * upserting by id. execute sends the issuer a summary, then publishes a packet with the sender's
 * details and the Gson-serialized punishment. Time fields use -5L to mean unset, and the duration
 * and expiry formatters check for that marker.
 */
package com.zenvirex.core.api.punishment;

import com.lorsanor.core.database.redis.JsonBuilder;
import com.lorsanor.core.database.redis.packet.implement.punishments.PunishmentExecutePacket;
import com.lorsanor.core.managers.punishments.PunishmentType;
import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.Utilities;
import com.lorsanor.core.utilities.chat.CC;
import com.lorsanor.core.utilities.general.DateUtils;
import com.zenvirex.core.api.player.PlayerData;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.UpdateOptions;

import java.util.UUID;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import org.apache.commons.lang.time.DurationFormatUtils;
import org.bson.Document;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

@Getter @Setter @NoArgsConstructor
public class Punishment {

    /**
     * Marked transient so that the Gson serialization in execute leaves out the plugin reference.
     */
    private transient Hexa plugin;

    private UUID id, targetId;
    private PunishmentType type;
    /**
     * While executed is false, save returns without writing anything.
     */
    private boolean executed = true, active = true, permanent = true, silent = false;
    private boolean removedSilent = false, IPRelative = false, clear = false;
    // -5L marks a time that has not been set
    private long addedAt = -5L, durationTime = -5L, whenRemoved;
    private String reason = "", removedBy = "", enteredDuration = "", removedFor = "", addedBy = "";
    private String targetName = "";
    /**
     * Persisted under the key "BannedIP"; unlike the other strings it has no default, so it stays
     * null until set or loaded.
     */
    private String targetAddress;

    public Punishment(Hexa plugin, UUID id, String targetName, UUID targetId, PunishmentType type) {
        this.plugin = plugin;
        this.type = type;
        this.targetName = targetName;
        this.targetId = targetId;
        this.id = id;
    }

    /**
     * load runs first and also sets targetName; id, targetId and the name are then read again, and
     * the plugin comes from the static instance because a document carries no plugin.
     */
    public Punishment(Document document){
        load(document);
        this.plugin = Hexa.INSTANCE;
        id = UUID.fromString(document.getString("id"));
        targetId = UUID.fromString(document.getString("uuid"));
        targetName = document.getString("name");
    }

    /**
     * With replace true, the document whose id matches is overwritten, or created if none matches;
     * with false, a new document is always inserted.
     */
    public void save(boolean replace){
        if (!executed) return;
        Document document = new Document();
        document.put("id", id.toString());
        document.put("uuid", targetId.toString());
        document.put("name", targetName);
        document.put("active", active);
        document.put("permanent", permanent);
        document.put("durationTime", durationTime);
        document.put("addedAt", addedAt);
        document.put("reason", reason);
        document.put("silent", silent);
        document.put("enteredDuration", enteredDuration);
        document.put("addedBy", addedBy);
        document.put("removedBy", removedBy);
        document.put("removedFor", removedFor);
        document.put("removedSilent", removedSilent);
        document.put("whenRemoved", whenRemoved);
        document.put("IPRelative", IPRelative);
        document.put("type", type.toString());
        document.put("BannedIP", targetAddress);
        // The lowercased name is written for lookups, but load never reads it back.
        document.put("nameLowerCase", targetName.toLowerCase());
        document.put("clear", clear);
        if (replace) plugin.getMongoManager().getPunishments().replaceOne(Filters.and(Filters.eq("id", id.toString())), document, new UpdateOptions().upsert(true));
        else plugin.getMongoManager().getPunishments().insertOne(document);
    }

    public void save(){
        this.save(false);
    }

    /**
     * Every key except "clear" must be present, because a missing boolean or long key yields null
     * and fails when unboxed into the primitive fields.
     */
    public void load(Document document) {
        active = document.getBoolean("active");
        permanent = document.getBoolean("permanent");
        durationTime = document.getLong("durationTime");
        addedAt = document.getLong("addedAt");
        reason = document.getString("reason");
        silent = document.getBoolean("silent");
        removedBy = document.getString("removedBy");
        removedFor = document.getString("removedFor");
        removedSilent = document.getBoolean("removedSilent");
        whenRemoved = document.getLong("whenRemoved");
        enteredDuration = document.getString("enteredDuration");
        addedBy = document.getString("addedBy");
        IPRelative = document.getBoolean("IPRelative");
        targetAddress = document.getString("BannedIP");
        targetName = document.getString("name");
        // The stored type is uppercased first, so "ban" still resolves to BAN; a name with no
        // matching constant throws IllegalArgumentException.
        type = PunishmentType.valueOf(document.getString("type").toUpperCase());
        // "clear" is the one optional key: older documents without it load as false.
        clear = document.containsKey("clear") && document.getBoolean("clear");
    }

    public String getNiceDuration() {
        if (this.permanent) return "Permanent";
        if (this.durationTime == -5L) return "";
        // The text is derived from the entered duration string, not from durationTime, which is
        // checked here only for the unset marker.
        return DurationFormatUtils.formatDurationWords(DateUtils.handleParseTime(this.enteredDuration), true, true);
    }

    public String getNiceExpire() {
        if (this.permanent) return "Never";
        if (this.hasExpired()) return "Expired";
        if (this.durationTime == -5L) return "";
        // durationTime is an absolute expiry time in milliseconds, the same value hasExpired
        // compares against the clock.
        return DateUtils.formatDateDiff(this.getDurationTime());
    }

    /**
     * A lifted punishment counts as expired even when permanent; otherwise with durationTime 1000
     * and a clock of 1000 it is already expired, since the check uses >=.
     */
    public boolean hasExpired() {
        if (!this.isActive()) return true;
        if (this.isPermanent()) return false;
        return System.currentTimeMillis() >= this.durationTime;
    }

    public void execute(CommandSender sender) {
        JsonBuilder json = new JsonBuilder();

        if (sender instanceof Player) {
            Player player = (Player) sender;
            PlayerData playerData = plugin.getPlayerManagement().getPlayerData(player.getUniqueId());
            json.addProperty("sender", player.getDisplayName());
            // coloredName is added only when the sender is a player.
            json.addProperty("coloredName", playerData.getHighestRank().getDisplayColor() + playerData.getPlayerName());
            json.addProperty("senderName", playerData.getHighestRank().getDisplayColor() + playerData.getPlayerName());
        } else if (sender instanceof ConsoleCommandSender) {
            json.addProperty("sender", CC.translate("&4&lCONSOLE"));
            json.addProperty("senderName", CC.translate("&4&lCONSOLE"));
        } else {
            json.addProperty("sender", sender.getName());
            json.addProperty("senderName", sender.getName());
        }

        json.addProperty("punishment", plugin.getGson().toJson(this));
        json.addProperty("server", plugin.getEssentialsManagement().getServerName());

        String punishmentType = "";
        // Only "Permanent" gives "permanently"; a non-permanent punishment whose duration is unset
        // returns "" and is therefore worded "temporarily".
        String length = getNiceDuration().equalsIgnoreCase("permanent") ? "permanently" : "temporarily";

        switch (type) {
            case BAN: punishmentType = "&2banned"; break;
            case KICK: punishmentType = "&2kicked"; break;
            case WARN: punishmentType = "&2warned"; break;
            case MUTE: punishmentType = "&2muted"; break;
            case BLACKLIST: punishmentType = "&2blacklisted"; break;
            default: break;
        }

        // At most one leading and one trailing space are removed, so " spam  " becomes "spam ".
        String finalReason = getReason();
        if (getReason().startsWith(" "))
            finalReason = finalReason.replaceFirst(" ", "");
        if (getReason().endsWith(" "))
            finalReason = Utilities.replaceLast(finalReason, " ", "");

        // Temporary punishments get a second line with the time left; permanent kicks drop the
        // word "permanently" from the message.
        if (length.equalsIgnoreCase("temporarily")) {
            sender.sendMessage(CC.translate("&aYou have &2" + length + " " + punishmentType + " &aplayer " + Hexa.INSTANCE.getPlayerManagement().getFormattedName(targetName) + " &afor &2" + finalReason + "&a."));
            sender.sendMessage(CC.translate("&aThis punishment will expire in &2" + getNiceExpire() + "&a."));
        } else {
            if (getType() == PunishmentType.KICK) {
                sender.sendMessage(CC.translate("&aYou have &2" + punishmentType + " &aplayer " + Hexa.INSTANCE.getPlayerManagement().getFormattedName(targetName) + " &afor &2" + finalReason + "&a."));
            } else {
                sender.sendMessage(CC.translate("&aYou have &2" + length + " " + punishmentType + " &aplayer " + Hexa.INSTANCE.getPlayerManagement().getFormattedName(targetName) + " &afor &2" + finalReason + "&a."));
            }
        }

        // The packet is published only after the sender has been messaged, and it carries the
        // payload built above.
        new PunishmentExecutePacket(json).send();
    }

}
