package org.bukkit.event;

/**
 * Stand-in for the Bukkit server API: an event that a handler can cancel.
 */
public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancelled);
}
