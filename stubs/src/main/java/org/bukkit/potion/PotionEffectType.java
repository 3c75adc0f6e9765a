// Stand-in for the Paper server API (not the real server): the potion effects the plugin gives.
package org.bukkit.potion;

public enum PotionEffectType { SPEED, DARKNESS }
