// Stand-in for the Zenchantments plug-in: its own few enchantments, the same in every world.
package zenchantments;

import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;

public class Zenchantments extends JavaPlugin {

    private final WorldConfiguration configuration = new WorldConfiguration();

    public Zenchantments getWorldConfigurationProvider() {
        return this;
    }

    public WorldConfiguration getConfigurationForWorld(World world) {
        return configuration;
    }
}
