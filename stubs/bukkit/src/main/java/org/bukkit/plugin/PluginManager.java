// Stand-in for the Bukkit API: the enabled plug-ins by name, and their listeners called in priority order.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<RegisteredListener> listeners = new ArrayList<>();

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public Collection<JavaPlugin> getPlugins() {
        return plugins.values();
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
        plugin.setEnabled(true);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned here; Bukkit also registers non-public handler methods
        // declared by the listener's class.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null) {
                listeners.add(new RegisteredListener(listener, method, handler));
            }
        }
        listeners.sort(Comparator.comparing(registered -> registered.handler().priority()));
    }

    public void callEvent(Event event) {
        for (RegisteredListener registered : listeners) {
            if (registered.method().getParameterTypes()[0].isInstance(event)
                    && !(registered.handler().ignoreCancelled() && event.isCancelled())) {
                try {
                    registered.method().invoke(registered.listener(), event);
                } catch (ReflectiveOperationException e) {
                    // A failing handler stops the event here; Bukkit logs the exception and goes
                    // on to the remaining handlers.
                    throw new IllegalStateException(e.getCause());
                }
            }
        }
    }

    private record RegisteredListener(Listener listener, Method method, EventHandler handler) {
    }
}
