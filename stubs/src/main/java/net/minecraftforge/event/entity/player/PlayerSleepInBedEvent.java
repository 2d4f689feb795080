// Stand-in for Forge 43's net.minecraftforge.event.entity.player.PlayerSleepInBedEvent: a sleep attempt whose problem a listener may set.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class PlayerSleepInBedEvent extends PlayerEvent {
    private Player.BedSleepingProblem result;

    public PlayerSleepInBedEvent(Player player) { super(player); }
    public Player.BedSleepingProblem getResultStatus() { return result; }
    public void setResult(Player.BedSleepingProblem result) { this.result = result; }
}
