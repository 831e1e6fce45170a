// Stand-in for the Bukkit API: the enchantment registry.
package org.bukkit;

import java.util.Iterator;
import java.util.List;

import org.bukkit.enchantments.Enchantment;

/**
 * Bukkit's Registry is an interface; this stub is one fixed class.
 */
public final class Registry implements Iterable<Enchantment> {

    public static final Registry ENCHANTMENT = new Registry();

    private Registry() {
    }

    public Enchantment get(NamespacedKey key) {
        for (Enchantment enchantment : this) {
            if (enchantment.getKey().asString().equals(key.asString())) {
                return enchantment;
            }
        }
        return null;
    }

    @Override
    public Iterator<Enchantment> iterator() {
        return List.of(Enchantment.values()).iterator();
    }
}
