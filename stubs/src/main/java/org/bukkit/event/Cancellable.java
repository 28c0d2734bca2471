// Stand-in for the Bukkit API (1.8.8 signatures, only what the project calls).
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
