package com.fensanix.generic.util;

/**
 * Binds interaction functions to modifier keys. A keymask is the modifier
 * state of an input event, as from java.awt.event.InputEvent.getModifiers()
 * or getModifiersEx(); a keymask of 0 (no modifier pressed) matches nothing.
 */
public class ModifierConfig {

	/**
	 * Toggles the selection state of the hit object instead of replacing the
	 * selection. Bound to Ctrl (InputEvent.CTRL_MASK or CTRL_DOWN_MASK).
	 */
	public static final int TOGGLE_SELECTION = 0;

	/** Modifier masks, indexed by config id: CTRL_MASK | CTRL_DOWN_MASK */
	private static final int[] MASKS = { 0x2 | 0x80 };

	private ModifierConfig() {
		super();
	}

	/**
	 * @param config a config id such as TOGGLE_SELECTION
	 * @param keymask the modifier state of the event
	 * @return true if the keymask contains any of the modifiers bound to the config
	 */
	public static boolean matches(int config, int keymask) {
		return (keymask & MASKS[config]) != 0;
	}
}
