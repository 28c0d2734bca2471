// Stand-in for the Bukkit API (1.8.8 signatures, only what the project calls).
package org.bukkit;

/**
 * Item and block types: only the ones the project names.
 */
public enum Material {
    /**
     * Only these seven constants exist in this stub. Bukkit's Material lists every item and block,
     * so valueOf with any other name throws here.
     */
    BOOK, CHEST, MELON, NAME_TAG, PACKED_ICE, REDSTONE_BLOCK, STAINED_GLASS_PANE
}
