/*
 * Exposes one app-scoped permission name as a string constant.
 */
package com.zaltatia.android.tripeaks;

public final class Manifest {

	public static final class permission {

		public static final String C2D_MESSAGE = "com.zaltatia.android.tripeaks.permission.C2D_MESSAGE";
	}
}
