/*
 * Holds one field per packet type that the server can send and receive. RedisHandler.setupPackets
 * scans these declared fields by reflection, creates each packet with its no-argument constructor,
 * writes it into the field and registers it under its identifier. Nothing else is stored here, and
 * the fields stay null until that scan runs. The set of fields is therefore the full list of
 * packet types that incoming Redis messages can be dispatched to.
 */
package com.lorsanor.core.database.redis.packet;

import com.lorsanor.core.database.redis.packet.implement.data.PlayerAttachmentUpdatePacket;
import com.lorsanor.core.database.redis.packet.implement.data.PlayerPermissionUpdatePacket;
import com.lorsanor.core.database.redis.packet.implement.data.ReportSavePacket;
import com.lorsanor.core.database.redis.packet.implement.data.global.GlobalPlayerStatusUpdatePacket;
import com.lorsanor.core.database.redis.packet.implement.data.global.GlobalPlayerUpdatePacket;
import com.lorsanor.core.database.redis.packet.implement.data.global.ServerUpdatePacket;
import com.lorsanor.core.database.redis.packet.implement.maintenance.MaintenanceUpdatePacket;
import com.lorsanor.core.database.redis.packet.implement.other.AltUpdatePacket;
import com.lorsanor.core.database.redis.packet.implement.other.GlobalBroadcastPermissionPacket;
import com.lorsanor.core.database.redis.packet.implement.other.PlayerLeftFrozenPacket;
import com.lorsanor.core.database.redis.packet.implement.other.PlayerMessagePacket;
import com.lorsanor.core.database.redis.packet.implement.other.ServerAlertPacket;
import com.lorsanor.core.database.redis.packet.implement.other.ServerCommandPacket;
import com.lorsanor.core.database.redis.packet.implement.other.ServerStatusRequestPacketProxy;
import com.lorsanor.core.database.redis.packet.implement.other.ServerStatusUpdatePacket;
import com.lorsanor.core.database.redis.packet.implement.other.ServerStatusUpdatePacketProxy;
import com.lorsanor.core.database.redis.packet.implement.punishments.PlayerPunishKickPacket;
import com.lorsanor.core.database.redis.packet.implement.punishments.PlayerRemovePunishmentPacket;
import com.lorsanor.core.database.redis.packet.implement.punishments.PunishmentExecutePacket;
import com.lorsanor.core.database.redis.packet.implement.rank.GrantsUpdatePacket;
import com.lorsanor.core.database.redis.packet.implement.rank.RankDeletePacket;
import com.lorsanor.core.database.redis.packet.implement.rank.RankUpdatePacket;
import com.lorsanor.core.database.redis.packet.implement.staffjoin.StaffDisconnectPacket;
import com.lorsanor.core.database.redis.packet.implement.staffjoin.StaffJoinPacket;
import com.lorsanor.core.database.redis.packet.implement.staffjoin.StaffSwitchPacket;
import com.lorsanor.core.database.redis.packet.implement.tag.TagUpdatePacket;
import com.lorsanor.core.database.redis.packet.implement.tag.TagsImportPacket;

/**
 * No accessors are declared, so these instances are reached only through RedisHandler's identifier
 * map.
 */
public class Packets {

    /**
     * To take part in the scan, a field's type must directly extend RedisPacket and have a
     * no-argument constructor; otherwise the field stays null or setupPackets throws.
     */
    private GlobalPlayerUpdatePacket globalPlayerUpdatePacket;
    private ServerUpdatePacket serverUpdatePacket;
    private PlayerAttachmentUpdatePacket playerAttachmentUpdatePacket;
    private PlayerPermissionUpdatePacket playerPermissionUpdatePacket;
    private ReportSavePacket reportSavePacket;
    private GlobalBroadcastPermissionPacket globalBroadcastPermissionPacket;
    private PlayerLeftFrozenPacket playerLeftFrozenPacket;
    private PlayerMessagePacket playerMessagePacket;
    private ServerAlertPacket serverAlertPacket;
    private ServerCommandPacket serverCommandPacket;
    private ServerStatusUpdatePacket serverStatusUpdatePacket;
    private PlayerPunishKickPacket playerPunishKickPacket;
    private PlayerRemovePunishmentPacket playerRemovePunishmentPacket;
    private PunishmentExecutePacket punishmentExecutePacket;
    private GrantsUpdatePacket grantsUpdatePacket;
    private RankDeletePacket rankDeletePacket;
    private RankUpdatePacket rankUpdatePacket;
    private StaffDisconnectPacket staffDisconnectPacket;
    private StaffJoinPacket staffJoinPacket;
    private StaffSwitchPacket staffSwitchPacket;
    private AltUpdatePacket altUpdatePacket;
    private GlobalPlayerStatusUpdatePacket globalPlayerStatusUpdatePacket;
    private TagUpdatePacket tagUpdatePacket;
    private MaintenanceUpdatePacket maintenanceUpdatePacket;
    /**
     * When a new type is added here, its identifier must differ from every other packet's, or it
     * replaces the earlier map entry and one type stops receiving messages.
     */
    private TagsImportPacket tagsImportPacket;
    private ServerStatusUpdatePacketProxy serverStatusUpdatePacketProxy;
    private ServerStatusRequestPacketProxy serverStatusRequestPacketProxy;

}
