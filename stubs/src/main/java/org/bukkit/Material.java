package org.bukkit;

/**
 * Stand-in for the Bukkit server API: a few item types, each with the kind of enchantments it
 * accepts, so that enchantments can be tried on weapons, tools and armour.
 */
public enum Material {
    AIR(""), BOOK(""), ENCHANTED_BOOK(""),
    DIAMOND_SWORD("weapon"), DIAMOND_PICKAXE("tool"), DIAMOND_CHESTPLATE("armour");

    private final String kind;

    Material(String kind) {
        this.kind = kind;
    }

    public String getKind() {
        return kind;
    }
}
