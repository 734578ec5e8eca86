// Stand-in for Cobblemon's ClientBattlePokemon: what the client knows of a battler (hp is a 0..1 ratio unless isHpFlat).
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.status.PersistentStatus;
import net.minecraft.network.chat.MutableComponent;

import java.util.UUID;

public class ClientBattlePokemon {
    private final UUID uuid;
    private final Species species;
    private final int level;
    private MutableComponent displayName;
    /**
     * hpValue is final with no setter in this stub. Cobblemon's ClientBattlePokemon updates it as
     * health changes during the battle.
     */
    private final float hpValue;
    private float maxHp;
    private boolean isHpFlat;
    private PersistentStatus status;

    public ClientBattlePokemon(UUID uuid, MutableComponent displayName, Species species, int level, float hpValue, float maxHp, boolean isHpFlat) {
        this.uuid = uuid;
        this.displayName = displayName;
        this.species = species;
        this.level = level;
        this.hpValue = hpValue;
        this.maxHp = maxHp;
        this.isHpFlat = isHpFlat;
    }

    public UUID getUuid() { return uuid; }

    public Species getSpecies() { return species; }

    public int getLevel() { return level; }

    public MutableComponent getDisplayName() { return displayName; }

    public float getHpValue() { return hpValue; }

    public float getMaxHp() { return maxHp; }

    public boolean isHpFlat() { return isHpFlat; }

    public PersistentStatus getStatus() { return status; }

    public void setStatus(PersistentStatus status) { this.status = status; }
}
