// Stand-in for the Bukkit server API: a loaded plug-in, whose logger prints with its name.
package org.bukkit.plugin;

import java.util.logging.Logger;

public class Plugin {
    protected Logger logger;

    public Logger getLogger() {
        return logger;
    }
}
