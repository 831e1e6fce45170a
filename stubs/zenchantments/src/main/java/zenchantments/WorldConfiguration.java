// Stand-in for the Zenchantments plug-in: the enchantments known in a world.
package zenchantments;

import java.util.Arrays;
import java.util.List;

public class WorldConfiguration {

    public Zenchantment getZenchantmentFromNameOrKey(String name) {
        for (Zenchantment zenchantment : Zenchantment.values()) {
            if (zenchantment.getName().equalsIgnoreCase(name) || zenchantment.name().equalsIgnoreCase(name)) {
                return zenchantment;
            }
        }
        return null;
    }

    public List<String> getEnchantNames() {
        return Arrays.stream(Zenchantment.values()).map(Zenchantment::getName).toList();
    }
}
