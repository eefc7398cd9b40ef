package com.mellelia.jackpot;

/**
 * Battery status as the int that the Unity side reads.
 */
public enum BatteryStatusKind {
	Unknown(0),
	Charging(1),
	Discharging(2),
	Full(3);

	private final int kindInt;

	BatteryStatusKind(int kindInt) {
		this.kindInt = kindInt;
	}

	public int getKindInt() {
		return kindInt;
	}
}
