package org.bukkit;

/**
 * Stand-in for the Bukkit server API: the chat colours the plug-in uses, each written as its
 * section-sign code.
 */
public enum ChatColor {
    RED('c'), YELLOW('e'), GREEN('a'), GRAY('7');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
