/*
 * Draws the camera item with one of two separately registered models: a flat one when the
 * transform type is GUI, and a 3D one in every other context. The constructor is private, so
 * INSTANCE is the only renderer. Each render call looks its model up again by location, then hands
 * the model, the stack and the light and overlay values to the item renderer.
 */
package com.garsavo.no_one_here.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class CameraItemRenderer extends BlockEntityWithoutLevelRenderer {
    public static final CameraItemRenderer INSTANCE = new CameraItemRenderer();

    private static final ModelResourceLocation CAMERA_3D = new ModelResourceLocation(
            new ResourceLocation("no_one_here", "camera_3d"),
            "inventory"
    );
    private static final ModelResourceLocation CAMERA_FLAT = new ModelResourceLocation(
            new ResourceLocation("no_one_here", "camera_flat"),
            "inventory"
    );

    private CameraItemRenderer() {
        super(
                Minecraft.m_91087_().m_167982_(),
                Minecraft.m_91087_().m_167973_()
        );
    }

    @Override
    public void m_108829_(ItemStack stack, ItemTransforms.TransformType transformType, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Only GUI picks the flat model, so first-person, third-person, ground and frame views all
        // fall through to CAMERA_3D.
        BakedModel model = transformType == ItemTransforms.TransformType.GUI
                ? minecraft.m_91304_().m_119422_(CAMERA_FLAT)
                : minecraft.m_91304_().m_119422_(CAMERA_3D);

        // Every draw uses the same fixed render type from m_110463_, whatever the stack holds.
        minecraft.m_91291_().m_115189_(
                model,
                stack,
                packedLight,
                packedOverlay,
                poseStack,
                bufferSource.m_6299_(RenderType.m_110463_())
        );
    }
}
