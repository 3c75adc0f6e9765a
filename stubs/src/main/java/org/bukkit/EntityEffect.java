// Stand-in for the Paper server API (not the real server): an effect an entity plays; nothing is shown here.
package org.bukkit;

public enum EntityEffect { TOTEM_RESURRECT }
