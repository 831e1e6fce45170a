// Stand-in for the Bukkit API.
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {

    boolean isEnabled();

    Logger getLogger();
}
