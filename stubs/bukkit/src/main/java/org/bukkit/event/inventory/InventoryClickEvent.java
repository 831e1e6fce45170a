// Stand-in for the Bukkit API: a click on an item in a player's inventory, with an item on the cursor.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {

    private final Player whoClicked;
    private final ClickType click;
    private final ItemStack cursor;
    private final ItemStack currentItem;

    public InventoryClickEvent(Player whoClicked, ClickType click, ItemStack cursor, ItemStack currentItem) {
        this.whoClicked = whoClicked;
        this.click = click;
        this.cursor = cursor;
        this.currentItem = currentItem;
    }

    public Player getWhoClicked() {
        return whoClicked;
    }

    public ClickType getClick() {
        return click;
    }

    public ItemStack getCursor() {
        return cursor;
    }

    public ItemStack getCurrentItem() {
        return currentItem;
    }
}
