/*
 * Holds one permission name string, grouped in a nested permission class for lookup elsewhere.
 */
package com.mellelia.jackpot;

/**
 * 拡張化排除用クラス設計図
 */
public final class Manifest {
	 
	public static final class permission {
		public static final String C2D_MESSAGE="com.magnoliafactory.mirrorscrossing.permission.C2D_MESSAGE";
	}
}
