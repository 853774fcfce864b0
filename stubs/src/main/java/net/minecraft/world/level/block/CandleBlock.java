// Stand-in for Minecraft's CandleBlock: 1 to 4 candles, lit or not.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class CandleBlock extends Block {
    public static final IntegerProperty CANDLES = IntegerProperty.create("candles", 1, 4);
    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    public CandleBlock() {
        super(defaults());
    }

    /**
     * No waterlogged property here, unlike the real candle.
     */
    private static Map<Property<?>, Object> defaults() {
        LinkedHashMap<Property<?>, Object> defaults = new LinkedHashMap<>();
        defaults.put(CANDLES, 1);
        defaults.put(LIT, false);
        return defaults;
    }
}
