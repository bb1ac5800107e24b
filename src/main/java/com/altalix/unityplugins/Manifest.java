/*
 * Holds the custom cloud-to-device message permission name as a constant.
 */
package com.altalix.unityplugins;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE="com.altalix.unityplugins.permission.C2D_MESSAGE";
	}
}
