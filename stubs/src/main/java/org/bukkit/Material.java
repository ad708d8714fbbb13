// Stand-in for Bukkit's Material: the items that the plug-in tells apart.
package org.bukkit;

public enum Material {
    AIR, WOODEN_AXE, STONE_AXE, IRON_AXE, GOLDEN_AXE, DIAMOND_AXE, NETHERITE_AXE,
    IRON_HOE, DIAMOND_HOE, NETHERITE_HOE, MACE
}
