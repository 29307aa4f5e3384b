/*
 * Seven ordered size steps from 8f to 70f: an exact float maps back to a step (null if none
 * matches), and increase/decrease move one step, staying put at either end.
 */
package com.sellebex;

public enum SmediaSize {

	XXS(8f), XS(11f), S(14f), M(20f), L(30f), XL(45f), XXL(70f);

	private float size;

	private SmediaSize(float size) {
		this.size = size;
	}

	public float getSize() {
		return this.size;
	}

	public static SmediaSize getSmediaSize(float size) {
		for (SmediaSize smediaSize : SmediaSize.values()) {
			// Exact float comparison, so 20f finds M while 19.9f finds nothing.
			if (smediaSize.getSize() == size) {
				return smediaSize;
			}
		}

		return null;
	}

	public SmediaSize decrease() {
		if (ordinal() > 0) {
			return values()[ordinal() - 1];
		}

		return this;
	}

	public SmediaSize increase() {
		if (ordinal() < values().length - 1) {
			return values()[ordinal() + 1];
		}

		return this;
	}
	
	public boolean isMax() {
		return ordinal() == (values().length -1);
	}
	
	public boolean isMin() {
		return ordinal() == 0;
	}
}
