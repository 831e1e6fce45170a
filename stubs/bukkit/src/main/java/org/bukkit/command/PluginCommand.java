// Stand-in for the Bukkit API: a command declared in plugin.yml, with its aliases and usage.
package org.bukkit.command;

import java.util.List;
import java.util.Map;

public class PluginCommand extends Command {

    private final Map<String, Object> entry;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String name, Map<String, Object> entry) {
        super(name);
        this.entry = entry;
    }

    public boolean matches(String label) {
        return getName().equals(label) || ((List<?>) entry.getOrDefault("aliases", List.of())).contains(label);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        // Skips Bukkit's permission and plugin-enabled checks, and sends "null" when plugin.yml
        // gives no usage, where Bukkit sends nothing.
        if (executor.onCommand(sender, this, label, args)) {
            return true;
        }
        sender.sendMessage(String.valueOf(entry.get("usage")).replace("<command>", label));
        return false;
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        return tabCompleter == null ? null : tabCompleter.onTabComplete(sender, this, label, args);
    }
}
