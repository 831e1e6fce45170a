// Stand-in for the Bukkit API: an online player of the stand-in Server.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {

    private final Server server;
    private final String name;
    private final UUID uniqueId = UUID.randomUUID();
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private int level;
    private boolean op;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public void sendMessage(String message) {
        server.print(name + ": " + message);
    }

    @Override
    public boolean hasPermission(String name) {
        // An op here holds any permission not set on the player; Bukkit denies ops one whose
        // default is false or not-op.
        return permissions.getOrDefault(name, op || server.isDefaultPermission(name));
    }

    public void setPermission(String name, boolean value) {
        permissions.put(name, value);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public World getWorld() {
        return server.getWorlds().getFirst();
    }

    /**
     * A fixed spot here; Bukkit gives the player's position.
     */
    public Location getLocation() {
        return new Location(getWorld(), 0, 64, 0);
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }
}
