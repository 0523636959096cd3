/* Stand-in for Minecraft's class_3324 (PlayerManager): the connected players and the operator levels. */
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();
    private final Map<UUID, Integer> operators = new HashMap<>();

    /**
     * Returns a copy here; Minecraft returns its live list.
     */
    public List<class_3222> method_14571() {
        return List.copyOf(this.players);
    }

    public class_3222 method_14602(UUID uuid) {
        for (class_3222 p : this.players) if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    /** Host: makes the player an operator of the level (0 removes). */
    public void setOperator(UUID player, int level) {
        if (level <= 0) this.operators.remove(player);
        else this.operators.put(player, level);
    }

    /** Host: the player's permission level. */
    public int permissionLevel(class_3222 player) {
        return this.operators.getOrDefault(player.method_5667(), 0);
    }

    /** Host: a player joined. */
    public void add(class_3222 player) {
        this.players.add(player);
    }

    /** Host: a player left. */
    public void remove(class_3222 player) {
        this.players.remove(player);
    }
}
