/*
 * Shows a 27-slot report menu about one target player, with seven reason books in the middle row
 * and glass in every other slot. Picking a reason runs the report work on an async task. That task
 * fires a cancellable PlayerReportEvent, tells the reporter, broadcasts a formatted notice through
 * a permission packet and sends a report record packet. It then sets the reporter's report
 * cooldown and closes the inventory on the main thread. The target is kept as a field, so the
 * title and every reason slot refer to the same player.
 */
package com.lorsanor.core.menus;

import com.lorsanor.core.database.redis.JsonBuilder;
import com.lorsanor.core.database.redis.packet.implement.data.ReportSavePacket;
import com.lorsanor.core.database.redis.packet.implement.other.GlobalBroadcastPermissionPacket;
import com.lorsanor.core.enums.Language;
import com.lorsanor.core.menu.menu.Menu;
import com.lorsanor.core.menu.slots.Slot;
import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.chat.CC;
import com.lorsanor.core.utilities.chat.Replacement;
import com.lorsanor.core.utilities.general.DateUtils;
import com.lorsanor.core.utilities.general.Tasks;
import com.lorsanor.core.utilities.item.ItemBuilder;
import com.zenvirex.core.api.events.impl.PlayerReportEvent;
import com.zenvirex.core.api.player.GlobalPlayer;
import com.zenvirex.core.api.player.PlayerData;
import com.zenvirex.core.plugin.HexaCoreAPI;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

@Getter
@Setter
public class ReportMenu extends Menu {

    private Player target;

    public ReportMenu(Player target) {
        setUpdateInTask(true);
        this.target = target;
    }

    @Override
    public List<Slot> getSlots(Player player) {
        List<Slot> slots = new ArrayList<>();

        // Indices 10 to 16 are the second row of a three-row, nine-wide chest. The reason text is
        // colour-translated here and stripped of colour again wherever it is sent or stored.
        slots.add(new ReportSlot(Material.BOOK, CC.translate("&cCombat Hacks"), 10));
        slots.add(new ReportSlot(Material.BOOK, CC.translate("&cMovement Hacks"), 11));
        slots.add(new ReportSlot(Material.BOOK, CC.translate("&cOther Hacks"), 12));
        slots.add(new ReportSlot(Material.BOOK, CC.translate("&cOther"), 13));
        slots.add(new ReportSlot(Material.BOOK, CC.translate("&cCamping/Running"), 14));
        slots.add(new ReportSlot(Material.BOOK, CC.translate("&cELO Boosting"), 15));
        slots.add(new ReportSlot(Material.BOOK, CC.translate("&cRacism"), 16));

        // Fills every index from 0 to 26 that no reason uses, so the 27 slots hold 7 books and 20
        // glass panes.
        for (int i = 0; i < 27; i++) {
            if (Slot.hasSlot(slots, i)) continue;

            slots.add(Slot.getGlass(i));
        }

        return slots;
    }

    @Override
    public String getName(Player player) {
        // The title colours the target's name with the display colour of their rank from the API.
        return CC.translate("&cReport: &7" + HexaCoreAPI.INSTANCE.getPlayerRank(target.getUniqueId()).getDisplayColor() + target.getName());
    }

    @AllArgsConstructor
    @Getter
    @Setter
    private class ReportSlot extends Slot {

        private Material material;
        private String reason;
        private int slot;

        @Override
        public ItemStack getItem(Player player) {
            return new ItemBuilder(material).setName(reason).toItemStack();
        }

        @Override
        public int getSlot() {
            return slot;
        }

        @Override
        public void onClick(Player player, int slot, ClickType clickType) {
            // Everything below runs off the main server thread, where the event is asynchronous,
            // except closing the inventory, which goes back to the main thread.
            Tasks.runAsync(ReportMenu.this.plugin, () -> {
                PlayerData playerData = ReportMenu.this.plugin.getPlayerManagement().getPlayerData(player.getUniqueId());

                // Looks up the target by name as a GlobalPlayer, which supplies the server name
                // and UUID used in both the broadcast and the saved record.
                GlobalPlayer globalPlayer = ReportMenu.this.plugin.getServerManagement().getGlobalPlayer(target.getName());

                PlayerReportEvent event = new PlayerReportEvent(player, globalPlayer, ChatColor.stripColor(reason));
                ReportMenu.this.plugin.getServer().getPluginManager().callEvent(event);

                // A listener that cancels the event stops everything after this point, so no
                // message, packets or cooldown are produced.
                if (event.isCancelled()) return;

                player.sendMessage(Language.REPORT_TO_PLAYER.toString());

                Replacement replacement = new Replacement(Language.REPORT_FORMAT.toString());

                // Each placeholder in the report format is replaced with these values, and rank
                // colours prefix both player names.
                replacement.add("<player>", HexaCoreAPI.INSTANCE.getPlayerRank(player.getUniqueId()).getDisplayColor() + player.getName());
                replacement.add("<target>", HexaCoreAPI.INSTANCE.getPlayerRank(globalPlayer.getUniqueId()).getDisplayColor() + globalPlayer.getName());
                replacement.add("<reason>", ChatColor.stripColor(reason));
                replacement.add("<server>", ReportMenu.this.plugin.getEssentialsManagement().getServerName());
                replacement.add("<target_server>", globalPlayer.getServer());

                // The formatted text is sent together with a permission string in one packet.
                new GlobalBroadcastPermissionPacket(replacement.toString(false), "hexa.reports.see").send();
                // The record stores both a formatted date and the raw millisecond time, plus the
                // target's UUID as text.
                new ReportSavePacket(new JsonBuilder()
                        .addProperty("date", DateUtils.getDate(System.currentTimeMillis()))
                        .addProperty("reporter", player.getName())
                        .addProperty("reason", ChatColor.stripColor(reason))
                        .addProperty("reporterServer", ReportMenu.this.plugin.getEssentialsManagement().getServerName())
                        .addProperty("reportedServer", globalPlayer.getServer())
                        .addProperty("addedAt", System.currentTimeMillis())
                        .addProperty("uuid", globalPlayer.getUniqueId().toString())
                ).send();

                long duration = DateUtils.parseDateDiff(Hexa.INSTANCE.getCoreConfig().getString("report-cooldown"), false);
                // When parseDateDiff answers the configured value with -5, the duration parsed
                // from "1m" is used instead.
                if (duration == -5L) duration = DateUtils.parseDateDiff("1m", false);

                // The cooldown goes into the reporter's global cooldowns and is saved right after,
                // before the menu closes.
                playerData.getGlobalCooldowns().createCooldown("report", System.currentTimeMillis(), System.currentTimeMillis() - duration);
                playerData.getGlobalCooldowns().saveCooldowns();
                Tasks.run(ReportMenu.this.plugin, player::closeInventory);
            });
        }

    }

}
