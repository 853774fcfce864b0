/*
 * Turns a structure cell into the block state to place: the block comes from the cell's id, stairs
 * get a facing and a shape, and shelves get a facing. Explicit cell values are used as given; any
 * other value falls back to a rule based on the cell's position relative to the origin. Under that
 * rule stairs face inward toward the centre axes and shelves face outward. Every other block keeps
 * its default state.
 */
package eu.rennerel.attunedanchors.world;

import eu.rennerel.attunedanchors.model.RelativePos;
import eu.rennerel.attunedanchors.structure.StructureCell;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ShelfBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.StairsShape;

public final class StructureBlockStateFactory {
    public BlockState stateFor(StructureCell cell) {
        Block block = BlockIds.block(cell.blockId());
        BlockState state = block.defaultBlockState();
        // The hasProperty checks keep setValue from throwing for a block that lacks the property.
        if (block instanceof StairBlock && state.hasProperty(StairBlock.FACING)) {
            state = state.setValue(StairBlock.FACING, facing(cell));
            if (state.hasProperty(StairBlock.SHAPE)) {
                state = state.setValue(StairBlock.SHAPE, stairShape(cell));
            }
        }
        if (block instanceof ShelfBlock && state.hasProperty(ShelfBlock.FACING)) {
            state = state.setValue(ShelfBlock.FACING, shelfFacing(cell));
        }
        return state;
    }

    /**
     * cell.facing() must not be null, because a string switch on null throws NullPointerException.
     * Any value other than the four lowercase names, the empty string included, falls back to the
     * position rule.
     */
    private Direction facing(StructureCell cell) {
        return switch (cell.facing()) {
            case "north" -> Direction.NORTH;
            case "east" -> Direction.EAST;
            case "south" -> Direction.SOUTH;
            case "west" -> Direction.WEST;
            default -> defaultFacing(cell.relativePos());
        };
    }

    private Direction shelfFacing(StructureCell cell) {
        return switch (cell.facing()) {
            case "north" -> Direction.NORTH;
            case "east" -> Direction.EAST;
            case "south" -> Direction.SOUTH;
            case "west" -> Direction.WEST;
            default -> outwardFacing(cell.relativePos());
        };
    }

    /**
     * Faces stairs toward the centre: (0, y, -2) faces south and (3, y, 0) faces west. Cells off
     * both axes are decided by z alone, so (2, y, -1) faces south.
     */
    private Direction defaultFacing(RelativePos pos) {
        if (pos.x() == 0 && pos.z() < 0) {
            return Direction.SOUTH;
        }
        if (pos.x() == 0 && pos.z() > 0) {
            return Direction.NORTH;
        }
        if (pos.z() == 0 && pos.x() < 0) {
            return Direction.EAST;
        }
        if (pos.z() == 0 && pos.x() > 0) {
            return Direction.WEST;
        }
        return pos.z() < 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /**
     * Mirrors defaultFacing, pointing away from the centre: (0, y, -2) faces north and (-1, y, 0)
     * faces west. Cells off both axes are decided by the sign of z.
     */
    private Direction outwardFacing(RelativePos pos) {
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
        return pos.z() < 0 ? Direction.NORTH : Direction.SOUTH;
    }

    /**
     * Has the same non-null precondition and position fallback as facing.
     */
    private StairsShape stairShape(StructureCell cell) {
        return switch (cell.stairShape()) {
            case "straight" -> StairsShape.STRAIGHT;
            case "inner_left" -> StairsShape.INNER_LEFT;
            case "inner_right" -> StairsShape.INNER_RIGHT;
            case "outer_left" -> StairsShape.OUTER_LEFT;
            case "outer_right" -> StairsShape.OUTER_RIGHT;
            default -> defaultStairShape(cell.relativePos());
        };
    }

    /**
     * Cells on either axis are straight; corner cells get an outer shape by quadrant: (-1, y, -1)
     * outer_left, (1, y, -1) outer_right, (-1, y, 1) outer_right, (1, y, 1) outer_left.
     */
    private StairsShape defaultStairShape(RelativePos pos) {
        if (pos.x() == 0 || pos.z() == 0) {
            return StairsShape.STRAIGHT;
        }
        if (pos.x() < 0 && pos.z() < 0) {
            return StairsShape.OUTER_LEFT;
        }
        if (pos.x() > 0 && pos.z() < 0) {
            return StairsShape.OUTER_RIGHT;
        }
        return pos.x() < 0 ? StairsShape.OUTER_RIGHT : StairsShape.OUTER_LEFT;
    }
}
