// Stand-in for Minecraft 1.19.2's net.minecraft.tags.BlockTags: the block tags the mod tests (logs, leaves).
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    private static final ResourceKey<Registry<Block>> BLOCK = ResourceKey.m_135788_(new ResourceLocation("block"));
    public static final TagKey<Block> f_13106_ = TagKey.m_203882_(BLOCK, new ResourceLocation("logs"));
    public static final TagKey<Block> f_13035_ = TagKey.m_203882_(BLOCK, new ResourceLocation("leaves"));

    private BlockTags() {}
}
