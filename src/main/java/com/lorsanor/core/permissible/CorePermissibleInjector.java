/*
 * Swaps a player's server permission handler for a CorePermissible by writing the server's own
 * human-entity field through reflection. It remembers the replaced PermissibleBase under the
 * player's UUID so that resetPlayer can put it back. The static block looks up both fields once.
 * If the "perm" lookup fails, it only prints a stack trace and leaves that field null. If the
 * "attachments" lookup fails, class loading aborts. resetPlayer does nothing for a player that
 * initPlayer never handled.
 */
package com.lorsanor.core.permissible;

import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.general.ServerUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissibleBase;

public class CorePermissibleInjector {

	/**
	 * Null when the server's entity class or its "perm" field could not be found; initPlayer
	 * checks for this before use.
	 */
	private static final Field HUMAN_ENTITY_PERMISSIBLE_FIELD;
	private static final Field PERMISSIBLE_BASE_ATTACHMENTS_FIELD;


	/**
	 * Maps each injected player's UUID to the handler it had before injection; initPlayer writes
	 * it and resetPlayer reads it.
	 */
	private static Map<UUID, PermissibleBase> oldData;

	static {
		try {
			Field humanEntityPermissibleField = null;

			try {
				humanEntityPermissibleField = Class.forName("org.bukkit.craftbukkit" + ServerUtils.SERVER_PACKAGE_VERSION + "entity.CraftHumanEntity").getDeclaredField("perm");
				humanEntityPermissibleField.setAccessible(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			HUMAN_ENTITY_PERMISSIBLE_FIELD = humanEntityPermissibleField;

			PERMISSIBLE_BASE_ATTACHMENTS_FIELD = PermissibleBase.class.getDeclaredField("attachments");
			PERMISSIBLE_BASE_ATTACHMENTS_FIELD.setAccessible(true);
		} catch (NoSuchFieldException noSuchFieldException) {
			throw new ExceptionInInitializerError(noSuchFieldException);
		}
		oldData = new HashMap<>();
	}

	public static void initPlayer(Player player) throws IllegalAccessException {
		// Without the server's permission field the player keeps the server's own handler.
		if (HUMAN_ENTITY_PERMISSIBLE_FIELD == null) return;
		CorePermissible permissible = new CorePermissible(Hexa.INSTANCE, player);

		// The original handler is stored before the field is overwritten, so the value saved is
		// the server's handler and not the CorePermissible.
		oldData.put(player.getUniqueId(), (PermissibleBase) HUMAN_ENTITY_PERMISSIBLE_FIELD.get(player));

		HUMAN_ENTITY_PERMISSIBLE_FIELD.set(player, permissible);
	}

	public static void resetPlayer(Player player) throws IllegalAccessException {
		// Players never passed to initPlayer have no entry and keep whatever handler they have.
		if (!oldData.containsKey(player.getUniqueId())) return;
		HUMAN_ENTITY_PERMISSIBLE_FIELD.set(player, oldData.get(player.getUniqueId()));
	}

}
