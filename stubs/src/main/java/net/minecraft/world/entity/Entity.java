// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.Entity: position, old position, rotation, motion, level, id, UUID, saved data, riding, removal, a plain move by velocity that blocks stop, the blocks it is in told each tick, a right click on it.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final EntityType<?> type;
    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    public Level f_19853_;
    protected final SynchedEntityData f_19804_;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    public int f_19797_;
    public boolean f_19812_, f_19861_, f_19862_, f_19864_, f_19794_;
    public float f_19789_, f_19859_, f_19860_;
    public double f_19854_, f_19855_, f_19856_;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 motion = Vec3.f_82478_;
    private CompoundTag persistentData;
    private boolean removed, noGravity, silent, invisible, invulnerable, nameVisible, sprinting;
    private Component customName;
    private int fireTicks, air = 300;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.f_19853_ = level;
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
    }

    protected void m_8097_() {}

    /**
     * Unlike the game's base entity, which does not move itself, every entity here moves by
     * velocity in tick and has the blocks inside it checked, on the server only; the game checks
     * those blocks from move.
     */
    public void m_8119_() {
        f_19854_ = x; f_19855_ = y; f_19856_ = z;
        f_19859_ = yRot; f_19860_ = xRot;
        // Burning only counts down here; the game also hurts a burning entity once a second.
        if (fireTicks > 0) fireTicks--;
        f_19797_++;
        if (f_19853_.f_46443_) return;
        if (vehicle == null) travel();
        checkInsideBlocks();
    }

    // The game's move by velocity, plainly: gravity for those that have it, blocks stop the move, then air or ground drag.
    protected void travel() {
        double g = noGravity ? 0.0D : gravity();
        if (g == 0.0D && motion.equals(Vec3.f_82478_)) return;
        motion = motion.m_82520_(0.0D, -g, 0.0D);
        m_6478_(MoverType.SELF, motion);
        double drag = f_19861_ ? 0.546D : 0.91D;
        motion = new Vec3(motion.f_82479_ * drag, motion.f_82480_ * 0.98D, motion.f_82481_ * drag);
    }

    protected double gravity() { return 0.0D; }

    // As the game does each tick: every block the box touches is told the entity is inside it (unloaded chunks are skipped).
    private void checkInsideBlocks() {
        AABB box = m_20191_();
        Level level = f_19853_;
        BlockPos from = new BlockPos(box.f_82288_ + 0.001D, box.f_82289_ + 0.001D, box.f_82290_ + 0.001D);
        BlockPos to = new BlockPos(box.f_82291_ - 0.001D, box.f_82292_ - 0.001D, box.f_82293_ - 0.001D);
        for (int bx = from.m_123341_(); bx <= to.m_123341_(); bx++)
            for (int bz = from.m_123343_(); bz <= to.m_123343_(); bz++) {
                if (!level.m_7232_(bx >> 4, bz >> 4)) continue;
                for (int by = from.m_123342_(); by <= to.m_123342_(); by++) {
                    if (removed || f_19853_ != level) return;
                    BlockPos pos = new BlockPos(bx, by, bz);
                    BlockState state = level.m_8055_(pos);
                    if (!state.m_60795_()) state.m_60734_().m_7892_(state, level, pos, this);
                }
            }
    }

    public EntityType<?> m_6095_() { return type; }
    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    public RandomSource m_217043_() { return f_19796_; }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return new BlockPos(x, y, z); }

    public void m_6034_(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        // Each passenger is moved at once to 0.75 of this height; the game repositions riders on
        // their own tick instead.
        for (Entity p : passengers) p.m_6034_(x, y + type.height * 0.75D, z);
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        f_19854_ = x; f_19855_ = y; f_19856_ = z;
        m_146922_(yRot); m_146926_(xRot);
        f_19859_ = yRot; f_19860_ = xRot;
    }

    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }

    // Without noPhysics, each axis in turn (y, x, z) is cut short by the first block collision box in the way, as the game does.
    public void m_6478_(MoverType type, Vec3 delta) {
        if (f_19794_) {
            m_6034_(x + delta.f_82479_, y + delta.f_82480_, z + delta.f_82481_);
            return;
        }
        AABB box = m_20191_();
        double[] b = {box.f_82288_, box.f_82289_, box.f_82290_, box.f_82291_, box.f_82292_, box.f_82293_};
        double[] d = {delta.f_82479_, delta.f_82480_, delta.f_82481_};
        List<double[]> solids = solids(b, d);
        // The game moves along y first and then takes z before x when z is the larger; this order
        // is fixed, and there is no stepping up onto blocks.
        for (int axis : new int[] {1, 0, 2}) {
            for (double[] s : solids) d[axis] = clip(s, b, axis, d[axis]);
            b[axis] += d[axis];
            b[axis + 3] += d[axis];
        }
        m_6034_(x + d[0], y + d[1], z + d[2]);
        f_19862_ = d[0] != delta.f_82479_ || d[2] != delta.f_82481_;
        f_19861_ = d[1] != delta.f_82480_ && delta.f_82480_ < 0.0D;
        motion = new Vec3(d[0] != delta.f_82479_ ? 0.0D : motion.f_82479_, d[1] != delta.f_82480_ ? 0.0D : motion.f_82480_, d[2] != delta.f_82481_ ? 0.0D : motion.f_82481_);
    }

    // The collision boxes of the loaded blocks the box b sweeps through when moved by d.
    private List<double[]> solids(double[] b, double[] d) {
        List<double[]> out = new ArrayList<>();
        int[] lo = new int[3], hi = new int[3];
        for (int i = 0; i < 3; i++) {
            lo[i] = (int) Math.floor(Math.min(b[i], b[i] + d[i]));
            hi[i] = (int) Math.floor(Math.max(b[i + 3], b[i + 3] + d[i]));
        }
        for (int bx = lo[0]; bx <= hi[0]; bx++)
            for (int bz = lo[2]; bz <= hi[2]; bz++) {
                if (!f_19853_.m_7232_(bx >> 4, bz >> 4)) continue;
                for (int by = lo[1]; by <= hi[1]; by++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    BlockState state = f_19853_.m_8055_(pos);
                    if (state.m_60795_()) continue;
                    VoxelShape shape = state.m_60812_(f_19853_, pos);
                    if (shape.m_83281_()) continue;
                    // Only the overall bounds of each block's shape are used, so a stair or slab
                    // blocks like one box; the game tests every box of the shape.
                    AABB s = shape.m_83215_();
                    out.add(new double[] {s.f_82288_ + bx, s.f_82289_ + by, s.f_82290_ + bz, s.f_82291_ + bx, s.f_82292_ + by, s.f_82293_ + bz});
                }
            }
        return out;
    }

    // How far box b may go along axis (0 x, 1 y, 2 z) before it meets solid s: d, or less when s lies across its way.
    private static double clip(double[] s, double[] b, int axis, double d) {
        for (int i = 0; i < 3; i++) if (i != axis && (b[i + 3] <= s[i] || b[i] >= s[i + 3])) return d;
        if (d > 0.0D && b[axis + 3] <= s[axis]) return Math.min(d, s[axis] - b[axis + 3]);
        if (d < 0.0D && b[axis] >= s[axis + 3]) return Math.max(d, s[axis + 3] - b[axis]);
        return d;
    }

    public Vec3 m_20184_() { return motion; }
    public void m_20256_(Vec3 motion) { this.motion = motion; }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }

    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    public float m_6080_() { return 0.0F; }
    public void m_5616_(float yHeadRot) {}

    public Vec3 m_20154_() {
        double p = Math.toRadians(xRot), w = Math.toRadians(-yRot);
        return new Vec3(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    public Direction m_6350_() {
        return Direction.m_122364_(yRot);
    }

    public float m_20206_() { return type.height; }
    public float m_20192_() { return m_20206_() * 0.85F; }
    public Vec3 m_146892_() { return new Vec3(x, y + m_20192_(), z); }

    public AABB m_20191_() {
        double w = type.width / 2.0D;
        return new AABB(x - w, y, z - w, x + w, y + m_20206_(), z + w);
    }

    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }

    public void m_146870_() { removed = true; }
    // /kill: as the game does, a plain entity is removed.
    public void m_6074_() { m_146870_(); }
    public boolean m_213877_() { return removed; }
    public boolean m_6084_() { return !removed; }

    public void m_6853_(boolean v) { f_19861_ = v; }
    public void m_20242_(boolean v) { noGravity = v; }
    public void m_20225_(boolean v) { silent = v; }
    public boolean m_20145_() { return invisible; }
    public void m_6842_(boolean v) { invisible = v; }
    public void m_20331_(boolean v) { invulnerable = v; }
    public void m_20340_(boolean v) { nameVisible = v; }
    public boolean m_6052_() { return nameVisible && customName != null; }
    public void m_6593_(Component name) { customName = name; }
    public Component m_7770_() { return customName; }

    public Component m_7755_() {
        if (customName != null) return customName;
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(type);
        return Component.m_237115_(key == null ? "entity.unknown" : "entity." + key.m_135827_() + "." + key.m_135815_());
    }

    public void m_7311_(int ticks) { fireTicks = ticks; }
    public void m_20095_() { fireTicks = 0; }
    public int m_6062_() { return 300; }
    public void m_20301_(int air) { this.air = air; }
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
    public boolean m_5833_() { return false; }

    // A player's right click on it (the entity's own interaction): nothing by default.
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public boolean m_6469_(DamageSource source, float amount) { return false; }
    /**
     * The game also lets a creative player's damage through invulnerability; this stub does not.
     */
    public boolean m_6673_(DamageSource source) { return removed || invulnerable && source != DamageSource.f_19317_; }
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) { return false; }
    public boolean m_5829_() { return false; }
    public boolean m_6094_() { return false; }

    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        // The category is always neutral; the game asks the entity's own sound source, which
        // players and hostile mobs change.
        if (!silent) f_19853_.m_6263_(null, x, y, z, sound, SoundSource.NEUTRAL, volume, pitch);
    }
    protected void m_7355_(BlockPos pos, BlockState state) {}

    /**
     * Unlike the game, force is ignored and nothing checks that the mount can take a rider or is
     * not itself riding this entity.
     */
    public boolean m_7998_(Entity mount, boolean force) {
        if (mount == this || vehicle == mount) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, mount, f_19853_, true))) return false;
        if (vehicle != null) m_8127_();
        vehicle = mount;
        mount.passengers.add(this);
        return true;
    }

    public void m_8127_() {
        if (vehicle == null) return;
        if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, f_19853_, false))) return;
        vehicle.passengers.remove(this);
        vehicle = null;
    }

    public Entity m_20202_() { return vehicle; }
    public List<Entity> m_20197_() { return List.copyOf(passengers); }

    public void m_20153_() { for (Entity p : List.copyOf(passengers)) p.m_8127_(); }

    public boolean m_20223_(CompoundTag tag) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(type);
        // Any removed entity is refused; the game still saves one that was removed only by being
        // unloaded.
        if (removed || vehicle != null || key == null) return false;
        tag.m_128359_("id", key.toString());
        m_20240_(tag);
        return true;
    }

    public CompoundTag m_20240_(CompoundTag tag) {
        // The game stores position, motion and rotation as the lists Pos, Motion and Rotation, so
        // data written and read here does not match game saves.
        tag.m_128347_("PosX", x); tag.m_128347_("PosY", y); tag.m_128347_("PosZ", z);
        tag.m_128347_("MotionX", motion.f_82479_); tag.m_128347_("MotionY", motion.f_82480_); tag.m_128347_("MotionZ", motion.f_82481_);
        tag.m_128347_("YRot", yRot); tag.m_128347_("XRot", xRot);
        tag.m_128362_("UUID", uuid);
        tag.m_128405_("Fire", fireTicks);
        tag.m_128405_("Air", air);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128379_("Silent", silent);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128379_("CustomNameVisible", nameVisible);
        if (customName != null) tag.m_128359_("CustomName", Component.Serializer.m_130703_(customName));
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        m_7678_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"), (float) tag.m_128459_("YRot"), (float) tag.m_128459_("XRot"));
        m_20334_(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        fireTicks = tag.m_128451_("Fire");
        air = tag.m_128451_("Air");
        noGravity = tag.m_128471_("NoGravity");
        silent = tag.m_128471_("Silent");
        invulnerable = tag.m_128471_("Invulnerable");
        nameVisible = tag.m_128471_("CustomNameVisible");
        if (tag.m_128441_("CustomName")) customName = Component.Serializer.m_130701_(tag.m_128461_("CustomName"));
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData").m_6426_();
        m_7378_(tag);
    }

    public void m_7380_(CompoundTag tag) {}
    public void m_7378_(CompoundTag tag) {}

    @Override public String toString() {
        return getClass().getSimpleName() + "[" + m_7755_().getString() + ", id=" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
