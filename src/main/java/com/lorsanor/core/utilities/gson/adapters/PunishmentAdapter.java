/*
 * Gson adapter that turns a Punishment into a flat JSON object and back. Serialize writes each
 * field under a fixed key, plus two keys, BannedIP and nameLowerCase, that deserialize never
 * reads. Deserialize builds the Punishment from id, name, uuid and type through the constructor,
 * then fills the remaining fields through setters, so the key names in both methods must stay in
 * step.
 */
package com.lorsanor.core.utilities.gson.adapters;

import com.lorsanor.core.managers.punishments.PunishmentType;
import com.lorsanor.core.plugin.Hexa;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.zenvirex.core.api.punishment.Punishment;

import java.lang.reflect.Type;
import java.util.UUID;

public class PunishmentAdapter implements JsonSerializer<Punishment>, JsonDeserializer<Punishment> {

    @Override
    public JsonElement serialize(Punishment punishment, Type type, JsonSerializationContext jsonSerializationContext) {
        JsonObject object = new JsonObject();
        // id and uuid are both written as UUID strings; uuid holds the target's id, not the
        // punishment's.
        object.addProperty("id", punishment.getId().toString());
        object.addProperty("uuid", punishment.getTargetId().toString());
        object.addProperty("name", punishment.getTargetName());
        object.addProperty("active", punishment.isActive());
        object.addProperty("permanent", punishment.isPermanent());
        object.addProperty("durationTime", punishment.getDurationTime());
        object.addProperty("addedAt", punishment.getAddedAt());
        object.addProperty("reason", punishment.getReason());
        object.addProperty("silent", punishment.isSilent());
        object.addProperty("enteredDuration", punishment.getEnteredDuration());
        object.addProperty("addedBy", punishment.getAddedBy());
        object.addProperty("removedBy", punishment.getRemovedBy());
        object.addProperty("removedFor", punishment.getRemovedFor());
        object.addProperty("removedSilent", punishment.isRemovedSilent());
        object.addProperty("whenRemoved", punishment.getWhenRemoved());
        object.addProperty("IPRelative", punishment.isIPRelative());
        // type is written with toString and read back with PunishmentType.valueOf, so it
        // round-trips only while toString returns the enum constant's name.
        object.addProperty("type", punishment.getType().toString());
        object.addProperty("BannedIP", punishment.getTargetAddress());
        // nameLowerCase is derived from the target name and never read back; building it requires
        // a non-null target name.
        object.addProperty("nameLowerCase", punishment.getTargetName().toLowerCase());
        object.addProperty("clear", punishment.isClear());
        return object;
    }

    @Override
    public Punishment deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // Every key read here with get is required: a missing key makes get return null, so the
        // following getAs call throws a NullPointerException. The one exception is clear.
        JsonObject object = jsonElement.getAsJsonObject();
        // Constructor argument order is punishment id, target name, target id, type; the plugin
        // instance is taken from Hexa.INSTANCE because the adapter holds no reference of its own.
        Punishment punishment = new Punishment(
                Hexa.INSTANCE,
                UUID.fromString(object.get("id").getAsString()),
                object.get("name").getAsString(),
                UUID.fromString(object.get("uuid").getAsString()),
                PunishmentType.valueOf(object.get("type").getAsString())
        );
        punishment.setActive(object.get("active").getAsBoolean());
        punishment.setPermanent(object.get("permanent").getAsBoolean());
        punishment.setDurationTime(object.get("durationTime").getAsLong());
        punishment.setAddedAt(object.get("addedAt").getAsLong());
        punishment.setReason(object.get("reason").getAsString());
        punishment.setSilent(object.get("silent").getAsBoolean());
        punishment.setRemovedBy(object.get("removedBy").getAsString());
        punishment.setRemovedFor(object.get("removedFor").getAsString());
        punishment.setRemovedSilent(object.get("removedSilent").getAsBoolean());
        punishment.setWhenRemoved(object.get("whenRemoved").getAsLong());
        punishment.setEnteredDuration(object.get("enteredDuration").getAsString());
        punishment.setAddedBy(object.get("addedBy").getAsString());
        punishment.setIPRelative(object.get("IPRelative").getAsBoolean());
        // clear is the only optional key: JSON written without it yields false instead of failing.
        punishment.setClear(object.has("clear") && object.get("clear").getAsBoolean());
        return punishment;
    }

}
