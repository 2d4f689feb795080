// Stand-in for Forge 43's net.minecraftforge.common.ToolActions: the tool action constants the mod checks.
package net.minecraftforge.common;

public final class ToolActions {
    public static final ToolAction PICKAXE_DIG = ToolAction.get("pickaxe_dig");
}
