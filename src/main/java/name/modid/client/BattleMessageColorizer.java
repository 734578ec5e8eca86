package name.modid.client;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;

public final class BattleMessageColorizer {
    private BattleMessageColorizer() {
    }

    /** RGB colour of a type (Cobblemon's type hue), or null for an unknown or missing name. */
    public static Integer getTypeColorByName(String typeName) {
        if (typeName == null || typeName.isBlank()) {
            return null;
        }
        ElementalType type = ElementalTypes.get(typeName.trim());
        // The name is trimmed before lookup. The hue is masked to its low 24 bits: 0xFF6890F0
        // gives 0x6890F0.
        return type == null ? null : type.getHue() & 0xFFFFFF;
    }
}
