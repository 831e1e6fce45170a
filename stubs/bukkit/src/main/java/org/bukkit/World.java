// Stand-in for the Bukkit API: the stand-in Server's one world.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {

    private final Server server;
    private final String name;

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public void dropItem(Location location, ItemStack item) {
        server.print("Dropped " + item + " at " + location);
    }

    @Override
    public String toString() {
        return name;
    }
}
