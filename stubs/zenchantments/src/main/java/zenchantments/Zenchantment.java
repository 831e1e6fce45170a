// Stand-in for the Zenchantments plug-in: its enchantments, each a name and a max level, written onto items as lore.
package zenchantments;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public enum Zenchantment {
    MAGNET("Magnet", 3),
    LUMBER("Lumber", 1),
    FIRE_WALKER("Fire Walker", 2);

    private final String displayName;
    private final int maxLevel;

    Zenchantment(String displayName, int maxLevel) {
        this.displayName = displayName;
        this.maxLevel = maxLevel;
    }

    public String getName() {
        return displayName;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setForItemStack(ItemStack item, int level, WorldConfiguration configuration) {
        ItemMeta meta = item.getItemMeta();
        List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
        lore.add("§7" + displayName + " " + level);
        meta.setLore(lore);
        item.setItemMeta(meta);
    }
}
