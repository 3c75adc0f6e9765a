// Stand-in for the Paper server API (not the real server): the kind of damage a source deals.
package org.bukkit.damage;

/**
 * An enum of three values here, while Bukkit's DamageType is a registry type with many more
 * values.
 */
public enum DamageType { GENERIC, PLAYER_ATTACK, MACE_SMASH }
