/*
 * Main plugin class that holds the in-memory state shared by the commands: a per-player set of
 * players who have turned disenchanting off, pending renames keyed by player id, and two
 * server-wide switches for enchanting and renaming. onEnable stores the static instance, writes
 * the default config if there is none, and then binds every command executor and the listener,
 * which all receive this object. Player-facing text is read from the config under "messages." and
 * has its & codes turned into section-sign colour codes before it is sent.
 */
package com.jalbeza.click2enchant;

import com.jalbeza.click2enchant.commands.Click2EnchantCommand;
import com.jalbeza.click2enchant.commands.RenameCommand;
import com.jalbeza.click2enchant.commands.ToggleDisenchantCommand;
import com.jalbeza.click2enchant.commands.ToggleGlobalEnchantCommand;
import com.jalbeza.click2enchant.commands.ToggleGlobalRenameCommand;
import com.jalbeza.click2enchant.listeners.EnchantListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.plugin.java.JavaPlugin;

public class Click2Enchant extends JavaPlugin {

    /**
     * Assigned in onEnable, so getInstance returns null if it is called before the plugin is
     * enabled.
     */
    private static Click2Enchant instance;
    /**
     * A player id in this set means disenchanting is off for that player; players not in the set
     * (the default) have it on.
     */
    private final Set<UUID> disenchantDisabled = new HashSet<>();
    /**
     * The presence of a key marks a pending rename. RenameCommand stores an empty string as the
     * value, so test with isAwaitingRename rather than by checking the value.
     */
    private final Map<UUID, String> awaitingRename = new HashMap<>();
    private boolean globalEnchantEnabled = true;
    private boolean globalRenameEnabled = true;

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();

        // Each command name must be declared in plugin.yml; otherwise getCommand returns null and
        // enabling fails with an exception.
        registerCommands();
        registerListeners();

        getLogger().info("Click2Enchant has been enabled!");
    }

    @Override
    public void onDisable() {
        getLogger().info("Click2Enchant has been disabled!");
    }

    private void registerCommands() {
        getCommand("rename").setExecutor(new RenameCommand(this));
        getCommand("toggledisenchant").setExecutor(new ToggleDisenchantCommand(this));
        getCommand("toggleglobalenchant").setExecutor(new ToggleGlobalEnchantCommand(this));
        getCommand("toggleglobalrename").setExecutor(new ToggleGlobalRenameCommand(this));
        // One instance serves as both the executor and the tab completer for the command.
        Click2EnchantCommand click2EnchantCommand = new Click2EnchantCommand(this);
        getCommand("click2enchant").setExecutor(click2EnchantCommand);
        getCommand("click2enchant").setTabCompleter(click2EnchantCommand);
    }

    private void registerListeners() {
        getServer().getPluginManager().registerEvents(new EnchantListener(this), this);
    }

    public static Click2Enchant getInstance() {
        return instance;
    }

    public boolean isDisenchantDisabled(UUID playerId) {
        return disenchantDisabled.contains(playerId);
    }

    /**
     * Flips the player's membership in the set, so calling this twice restores the original state.
     */
    public void toggleDisenchant(UUID playerId) {
        if (disenchantDisabled.contains(playerId)) {
            disenchantDisabled.remove(playerId);
        } else {
            disenchantDisabled.add(playerId);
        }
    }

    public boolean isGlobalEnchantEnabled() {
        return globalEnchantEnabled;
    }

    public void setGlobalEnchantEnabled(boolean enabled) {
        this.globalEnchantEnabled = enabled;
    }

    public boolean isGlobalRenameEnabled() {
        return globalRenameEnabled;
    }

    public void setGlobalRenameEnabled(boolean enabled) {
        this.globalRenameEnabled = enabled;
    }

    public void setAwaitingRename(UUID playerId, String itemName) {
        awaitingRename.put(playerId, itemName);
    }

    /**
     * Ends the pending rename and returns its value, or null when none was pending. Use
     * isAwaitingRename to check without ending it.
     */
    public String removeAwaitingRename(UUID playerId) {
        return awaitingRename.remove(playerId);
    }

    public boolean isAwaitingRename(UUID playerId) {
        return awaitingRename.containsKey(playerId);
    }

    /**
     * A missing key returns a red "Message not found" line naming the path; for example,
     * getMessage("reload-success") reads messages.reload-success.
     */
    public String getMessage(String path) {
        return colorize(getConfig().getString("messages." + path, "&cMessage not found: " + path));
    }

    /**
     * Every & is replaced, including ones not followed by a colour code; for example, "&aHi"
     * becomes "§aHi".
     */
    public String colorize(String message) {
        return message.replace("&", "§");
    }
}
