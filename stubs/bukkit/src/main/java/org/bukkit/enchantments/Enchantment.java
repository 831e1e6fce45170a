// Stand-in for the Bukkit API: a few vanilla enchantments with their keys, max levels, items and conflicts (each also conflicts with itself, as on a real server).
package org.bukkit.enchantments;

import static org.bukkit.Material.BOW;
import static org.bukkit.Material.DIAMOND_AXE;
import static org.bukkit.Material.DIAMOND_CHESTPLATE;
import static org.bukkit.Material.DIAMOND_PICKAXE;
import static org.bukkit.Material.DIAMOND_SWORD;

import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

public enum Enchantment {
    SHARPNESS(5, "damage", DIAMOND_SWORD, DIAMOND_AXE),
    SMITE(5, "damage", DIAMOND_SWORD, DIAMOND_AXE),
    EFFICIENCY(5, null, DIAMOND_AXE, DIAMOND_PICKAXE),
    FORTUNE(3, "drops", DIAMOND_AXE, DIAMOND_PICKAXE),
    SILK_TOUCH(1, "drops", DIAMOND_AXE, DIAMOND_PICKAXE),
    PROTECTION(4, null, DIAMOND_CHESTPLATE),
    POWER(5, null, BOW),
    INFINITY(1, "infinite", BOW),
    UNBREAKING(3, null, DIAMOND_SWORD, DIAMOND_AXE, DIAMOND_PICKAXE, DIAMOND_CHESTPLATE, BOW),
    MENDING(1, "infinite", DIAMOND_SWORD, DIAMOND_AXE, DIAMOND_PICKAXE, DIAMOND_CHESTPLATE, BOW);

    private final int maxLevel;
    private final String exclusiveGroup;
    private final List<Material> items;

    Enchantment(int maxLevel, String exclusiveGroup, Material... items) {
        this.maxLevel = maxLevel;
        this.exclusiveGroup = exclusiveGroup;
        this.items = List.of(items);
    }

    public static Enchantment getByName(String name) {
        for (Enchantment enchantment : values()) {
            if (enchantment.name().equals(name)) {
                return enchantment;
            }
        }
        return null;
    }

    public NamespacedKey getKey() {
        return new NamespacedKey("minecraft", name().toLowerCase(Locale.ROOT));
    }

    public String getName() {
        return name();
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    /**
     * Only the listed diamond items and the bow pass here; on Bukkit the other tiers of these
     * tools and armour pass too.
     */
    public boolean canEnchantItem(ItemStack item) {
        return items.contains(item.getType());
    }

    public boolean conflictsWith(Enchantment other) {
        return other == this || exclusiveGroup != null && exclusiveGroup.equals(other.exclusiveGroup);
    }
}
