// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.material.Material: coarse block kinds (replaceable, blocks motion, piston reaction).
package net.minecraft.world.level.material;

/**
 * Carries only three of Minecraft's material traits, with no liquid, solid, flammable or colour
 * checks, so code that needs those cannot run against this stub.
 */
public final class Material {
    public static final Material AIR = new Material(true, false, PushReaction.NORMAL);
    public static final Material f_76298_ = new Material(false, false, PushReaction.BLOCK);
    public static final Material f_76300_ = new Material(false, false, PushReaction.DESTROY);
    public static final Material REPLACEABLE = new Material(true, false, PushReaction.DESTROY);
    public static final Material f_76310_ = new Material(false, false, PushReaction.DESTROY);
    public static final Material f_76320_ = new Material(false, true, PushReaction.NORMAL);
    public static final Material f_76279_ = new Material(false, true, PushReaction.NORMAL);
    public static final Material STONE = new Material(false, true, PushReaction.NORMAL);
    public static final Material LEAVES = new Material(false, true, PushReaction.DESTROY);

    private final boolean replaceable, blocksMotion;
    private final PushReaction pushReaction;

    private Material(boolean replaceable, boolean blocksMotion, PushReaction pushReaction) {
        this.replaceable = replaceable;
        this.blocksMotion = blocksMotion;
        this.pushReaction = pushReaction;
    }

    public boolean m_76336_() { return replaceable; }
    public boolean blocksMotion() { return blocksMotion; }
    public PushReaction pushReaction() { return pushReaction; }
}
