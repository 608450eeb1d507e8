package com.miratro.enchantcontrol;

import com.miratro.enchantcontrol.commands.EnchantControlCommand;
import com.miratro.enchantcontrol.listeners.EnchantEventListener;
import com.miratro.enchantcontrol.listeners.PlayerListener;
import com.miratro.enchantcontrol.managers.PluginManager;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The main class named in plugin.yml. It loads the settings, then registers the command and both
 * listeners.
 */
public class EnchantControl extends JavaPlugin {

    @Override
    public void onEnable() {
        PluginManager manager = PluginManager.getInstance();
        manager.initialize(this);

        EnchantControlCommand command = new EnchantControlCommand();
        getCommand("enchantcontrol").setExecutor(command);
        getCommand("enchantcontrol").setTabCompleter(command);

        getServer().getPluginManager().registerEvents(new EnchantEventListener(), this);
        getServer().getPluginManager().registerEvents(new PlayerListener(), this);

        // Players who are online already, as after a reload, fire no join event, so they are
        // cleaned here.
        if (manager.isBlockingEnabled()) {
            manager.sanitizeOnlinePlayers();
        }
    }
}
