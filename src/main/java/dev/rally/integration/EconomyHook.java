/*
 * Holds a Vault economy provider looked up when hook runs; until one is found, isEnabled is false
 * and deposits do nothing.
 */
package dev.rally.integration;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.plugin.RegisteredServiceProvider;

/** Optional Vault economy bridge. Disabled quietly when Vault is unavailable. */
public final class EconomyHook {
    private Economy economy;

    public void hook(Server server) {
        // Without the Vault plugin the lookup is skipped and economy stays null.
        if (server.getPluginManager().getPlugin("Vault") == null) return;
        RegisteredServiceProvider<Economy> rsp = server.getServicesManager().getRegistration(Economy.class);
        if (rsp != null) economy = rsp.getProvider();
    }

    public boolean isEnabled() {
        return economy != null;
    }

    public void deposit(OfflinePlayer player, double amount) {
        // Non-positive amounts are ignored, as are deposits while no provider is set.
        if (economy != null && amount > 0D) economy.depositPlayer(player, amount);
    }
}
