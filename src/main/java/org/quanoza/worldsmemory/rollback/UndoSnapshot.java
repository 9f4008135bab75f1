package org.quanoza.worldsmemory.rollback;

import java.util.List;
import java.util.Map;

import net.minecraft.class_1923;
import net.minecraft.class_2487;
import net.minecraft.class_2680;

/**
 * État des chunks juste avant un rollback : blocs et mobs, pour /wm undo.
 */
public record UndoSnapshot(Map<class_1923, class_2680[]> blocks, Map<class_1923, List<class_2487>> mobs) {}
