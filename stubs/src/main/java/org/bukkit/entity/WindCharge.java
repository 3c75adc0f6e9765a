// Stand-in for the Paper server API (not the real server): a thrown wind charge.
package org.bukkit.entity;

public class WindCharge extends Projectile {}
