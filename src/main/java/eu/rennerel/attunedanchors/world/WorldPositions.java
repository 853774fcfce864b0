/*
 * Converts structure-relative offsets into world positions and picks the horizontal direction that
 * faces outward from a relative spot.
 */
package eu.rennerel.attunedanchors.world;

import eu.rennerel.attunedanchors.model.RelativePos;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public final class WorldPositions {
    private WorldPositions() {
    }

    public static BlockPos absolute(BlockPos origin, RelativePos pos) {
        return origin.offset(pos.x(), pos.y(), pos.z());
    }

    // Points away from the structure's centre column; item frames hang facing this way.
    public static Direction outwardFromCenter(RelativePos pos) {
        if (pos.x() == 0 && pos.z() < 0) {
            return Direction.NORTH;
        }
        if (pos.x() == 0 && pos.z() > 0) {
            return Direction.SOUTH;
        }
        if (pos.z() == 0 && pos.x() < 0) {
            return Direction.WEST;
        }
        if (pos.z() == 0 && pos.x() > 0) {
            return Direction.EAST;
        }
        // Spots off both axes face north or south by the sign of z alone, so x never decides. For
        // example, (3, y, -2) gives NORTH, and the centre column (0, y, 0) gives SOUTH.
        return pos.z() < 0 ? Direction.NORTH : Direction.SOUTH;
    }
}
