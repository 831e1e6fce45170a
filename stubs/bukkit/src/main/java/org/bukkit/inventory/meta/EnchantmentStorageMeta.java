// Stand-in for the Bukkit API: the meta of an enchanted book, holding stored enchantments.
package org.bukkit.inventory.meta;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public class EnchantmentStorageMeta extends ItemMeta {

    private Map<Enchantment, Integer> stored = new LinkedHashMap<>();

    /**
     * A mutable copy here; Bukkit returns an immutable map, so writing to it there throws.
     */
    public Map<Enchantment, Integer> getStoredEnchants() {
        return new LinkedHashMap<>(stored);
    }

    public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return put(stored, enchantment, level, ignoreLevelRestriction);
    }

    public void removeStoredEnchant(Enchantment enchantment) {
        stored.remove(enchantment);
    }

    @Override
    public EnchantmentStorageMeta clone() {
        EnchantmentStorageMeta copy = (EnchantmentStorageMeta) super.clone();
        copy.stored = new LinkedHashMap<>(stored);
        return copy;
    }

    @Override
    public String toString() {
        return super.toString() + " stored=" + stored;
    }
}
