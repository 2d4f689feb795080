// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.player.Inventory: 36 main slots (0-8 hotbar), 4 armour (36-39, feet to head) and 1 offhand (40).
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final List<ItemStack> f_35974_ = filled(36);
    public final List<ItemStack> f_35975_ = filled(4);
    public final List<ItemStack> f_35976_ = filled(1);
    public int f_35977_;

    /**
     * The player is dropped here; the game's inventory keeps it.
     */
    public Inventory(Player player) {}

    private static List<ItemStack> filled(int size) {
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.f_41583_);
        return Arrays.asList(stacks);
    }

    public ItemStack m_36056_() { return f_35974_.get(f_35977_); }

    /**
     * The game first tops up the selected hotbar stack, then the offhand; this stub fills matching
     * main slots in index order, then empty ones, never the offhand.
     */
    public boolean m_36054_(ItemStack stack) {
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
                ItemStack slot = f_35974_.get(i);
                if (pass == 0 && !slot.m_41619_() && slot.m_150930_(stack.m_41720_()) && Objects.equals(slot.m_41783_(), stack.m_41783_())) {
                    int moved = Math.min(stack.m_41613_(), slot.m_41741_() - slot.m_41613_());
                    slot.m_41764_(slot.m_41613_() + Math.max(0, moved));
                    stack.m_41774_(Math.max(0, moved));
                } else if (pass == 1 && slot.m_41619_()) {
                    ItemStack placed = stack.m_41777_();
                    placed.m_41764_(Math.min(stack.m_41613_(), stack.m_41741_()));
                    f_35974_.set(i, placed);
                    stack.m_41774_(placed.m_41613_());
                }
            }
        }
        return stack.m_41619_();
    }

    @Override public int m_6643_() { return 41; }

    private List<ItemStack> part(int slot) { return slot < 36 ? f_35974_ : slot < 40 ? f_35975_ : f_35976_; }
    private static int offset(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40; }

    @Override public ItemStack m_8020_(int slot) { return slot < 0 || slot >= 41 ? ItemStack.f_41583_ : part(slot).get(offset(slot)); }
    @Override public void m_6836_(int slot, ItemStack stack) { if (slot >= 0 && slot < 41) part(slot).set(offset(slot), stack); }
}
