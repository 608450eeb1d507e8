package org.bukkit;

import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for the Bukkit server API: static access to the running server.
 */
public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    static void setServer(Server running) {
        server = running;
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }
}
