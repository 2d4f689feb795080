/*
 * Lights a portal when a server player right-clicks with one of two ignition items on a face whose
 * target cell is empty and lies inside a 4-wide, 5-tall frame. onRightClickBlock tries an X-axis
 * frame and then a Z-axis one. It fills the 2x3 interior with the portal block, clears any
 * matching block at or next to the clicked cell, charges the item, and cancels the event with a
 * success result. The frame search, frame validation and containment check share the same local
 * grid: x -1..2 across and y -1..3 up from the interior's low corner.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.block.EndlessCavePortalBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class EndlessCavesPortalService {

    /**
     * Any early return leaves the event untouched, so normal item handling goes ahead.
     */
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack stack = event.getItemStack();
        if (!isIgnitionItem(stack)) {
            return;
        }

        ServerLevel level = (ServerLevel) player.f_19853_;
        BlockPos clickedPos = event.getPos();
        Direction face = event.getFace();

        if (face == null) {
            return;
        }

        // The target is the cell in front of the clicked face, and it must be air.
        BlockPos firePos = clickedPos.m_121945_(face);
        if (!level.m_8055_(firePos).m_60795_()) {
            return;
        }

        BlockPos interiorBottom = findPortalInterior(level, firePos, Direction.Axis.X);
        Direction.Axis axis = Direction.Axis.X;

        // Falls back to Z when no X frame is found or the X frame found does not hold the target
        // cell.
        if (interiorBottom == null || !isInsideInterior(interiorBottom, firePos, axis)) {
            interiorBottom = findPortalInterior(level, firePos, Direction.Axis.Z);
            axis = Direction.Axis.Z;
        }

        if (interiorBottom == null || !isInsideInterior(interiorBottom, firePos, axis)) {
            return;
        }

        BlockState portalState = No_one_here.ENDLESS_CAVE_PORTAL.get().m_49966_();
        // The axis is set only if the block state has that property.
        if (portalState.m_61138_(EndlessCavePortalBlock.AXIS)) {
            portalState = portalState.m_61124_(EndlessCavePortalBlock.AXIS, axis);
        }

        // All 6 interior cells are written, including any that already hold portal blocks, which
        // validation accepts.
        for (int x = 0; x < 2; x++) {
            for (int y = 0; y < 3; y++) {
                BlockPos fillPos = axis == Direction.Axis.X
                    ? interiorBottom.m_7918_(x, y, 0)
                    : interiorBottom.m_7918_(0, y, x);
                level.m_7731_(fillPos, portalState, 3);
            }
        }

        extinguishIgnitionFire(level, clickedPos, face);

        // The flint-and-steel path takes one point of durability and runs the break callback for
        // the used hand; the other item loses one from the stack.
        if (stack.m_41720_() instanceof FlintAndSteelItem) {
            stack.m_41622_(1, player, user -> user.m_21190_(event.getHand()));
        } else if (stack.m_150930_(Items.f_42613_)) {
            stack.m_41774_(1);
        }

        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
        event.setCanceled(true);

        player.m_213846_(Component.m_237115_("message.no_one_here.portal_activated"));
        No_one_here.LOGGER.info("Activated endless cave iron portal at [{} {} {}]",
            interiorBottom.m_123341_(), interiorBottom.m_123342_(), interiorBottom.m_123343_());
    }

    private void extinguishIgnitionFire(ServerLevel level, BlockPos clickedPos, Direction face) {
        BlockPos direct = clickedPos;
        if (level.m_8055_(direct).m_60713_(Blocks.f_50083_)) {
            level.m_7731_(direct, Blocks.f_50016_.m_49966_(), 3);
        }

        if (face != null) {
            BlockPos adjacent = clickedPos.m_121945_(face);
            if (level.m_8055_(adjacent).m_60713_(Blocks.f_50083_)) {
                level.m_7731_(adjacent, Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }

    private boolean isIgnitionItem(ItemStack stack) {
        return stack.m_41720_() instanceof FlintAndSteelItem
            || stack.m_150930_(Items.f_42613_);
    }

    /**
     * Tests 36 candidate bases (dx -4..1, dy -5..0) and returns the first valid one in scan order.
     * A base holding `around` needs dx in -1..0 and dy in -2..0, so the result can be a frame that
     * does not contain it. For example, around (10,64,5) with a frame whose interior starts at
     * (9,63,5) is found at dx=-1, dy=-1.
     */
    private BlockPos findPortalInterior(ServerLevel level, BlockPos around, Direction.Axis axis) {
        for (int dx = -4; dx <= 1; dx++) {
            for (int dy = -5; dy <= 0; dy++) {
                BlockPos base = axis == Direction.Axis.X
                    ? around.m_7918_(dx, dy, 0)
                    : around.m_7918_(0, dy, dx);

                if (isValidIronFrame(level, base, axis)) {
                    return base;
                }
            }
        }
        return null;
    }

    /**
     * All 14 edge cells, corners included, must be the frame block, and each of the 6 interior
     * cells must be air or the portal block, so an already-lit frame is still valid.
     */
    private boolean isValidIronFrame(ServerLevel level, BlockPos interiorBottom, Direction.Axis axis) {
        for (int x = -1; x <= 2; x++) {
            for (int y = -1; y <= 3; y++) {
                BlockPos pos = axis == Direction.Axis.X
                    ? interiorBottom.m_7918_(x, y, 0)
                    : interiorBottom.m_7918_(0, y, x);

                boolean frame = (x == -1 || x == 2 || y == -1 || y == 3);
                if (frame) {
                    if (!level.m_8055_(pos).m_60713_(Blocks.f_50075_)) {
                        return false;
                    }
                } else {
                    BlockState state = level.m_8055_(pos);
                    if (!state.m_60795_() && !state.m_60713_(No_one_here.ENDLESS_CAVE_PORTAL.get())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Linear test of the 6 interior cells against pos.
     */
    private boolean isInsideInterior(BlockPos interiorBottom, BlockPos pos, Direction.Axis axis) {
        for (int x = 0; x < 2; x++) {
            for (int y = 0; y < 3; y++) {
                BlockPos interiorPos = axis == Direction.Axis.X ? interiorBottom.m_7918_(x, y, 0) : interiorBottom.m_7918_(0, y, x);
                if (interiorPos.equals(pos)) {
                    return true;
                }
            }
        }
        return false;
    }
}
