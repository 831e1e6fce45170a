// Stand-in for the Bukkit API: a few real items.
package org.bukkit;

public enum Material {
    AIR, STICK, ENCHANTED_BOOK, DIAMOND_SWORD, DIAMOND_AXE, DIAMOND_PICKAXE, DIAMOND_CHESTPLATE, BOW
}
