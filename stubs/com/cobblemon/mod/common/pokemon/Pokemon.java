// Stand-in for Cobblemon's Pokemon: a party Pokémon. Stats follow the game's formula (IVs 31, no EVs, neutral nature).
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokeball.PokeBall;
import com.cobblemon.mod.common.pokemon.status.PersistentStatusContainer;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class Pokemon {
    private final UUID uuid;
    private final Species species;
    private final int level;
    private final Set<String> aspects = new HashSet<>();
    private final MoveSet moveSet = new MoveSet();
    private MutableComponent nickname;
    private int currentHealth;
    private Ability ability;
    private ItemStack heldItem = ItemStack.EMPTY;
    private PersistentStatusContainer status;
    private PokeBall caughtBall = new PokeBall(ResourceLocation.fromNamespaceAndPath("cobblemon", "poke_ball"));

    public Pokemon(UUID uuid, Species species, int level) {
        this.uuid = uuid;
        this.species = species;
        this.level = level;
        this.currentHealth = getStat(Stats.HP);
    }

    public UUID getUuid() { return uuid; }

    public Species getSpecies() { return species; }

    public FormData getForm() { return species.getForm(aspects); }

    public Set<String> getAspects() { return aspects; }

    public int getLevel() { return level; }

    public MutableComponent getNickname() { return nickname; }

    public void setNickname(MutableComponent nickname) { this.nickname = nickname; }

    public MutableComponent getDisplayName() { return nickname != null ? nickname.copy() : species.getTranslatedName(); }

    public ElementalType getPrimaryType() { return getForm().getTypes().get(0); }

    public ElementalType getSecondaryType() {
        List<ElementalType> types = getForm().getTypes();
        return types.size() > 1 ? types.get(1) : null;
    }

    public int getStat(Stat stat) {
        int base = species.getBaseStats().getOrDefault(stat, 0);
        int core = (2 * base + 31) * level / 100;
        return stat == Stats.HP ? core + level + 10 : core + 5;
    }

    public int getMaxHealth() { return getStat(Stats.HP); }

    public int getCurrentHealth() { return currentHealth; }

    public void setCurrentHealth(int health) { currentHealth = Math.max(0, Math.min(health, getMaxHealth())); }

    public Ability getAbility() { return ability; }

    public void setAbility(Ability ability) { this.ability = ability; }

    public MoveSet getMoveSet() { return moveSet; }

    public ItemStack heldItem() { return heldItem; }

    public void swapHeldItem(ItemStack stack) { heldItem = stack; }

    public PersistentStatusContainer getStatus() { return status; }

    public void setStatus(PersistentStatusContainer status) { this.status = status; }

    public PokeBall getCaughtBall() { return caughtBall; }

    public void setCaughtBall(PokeBall ball) { caughtBall = ball; }
}
