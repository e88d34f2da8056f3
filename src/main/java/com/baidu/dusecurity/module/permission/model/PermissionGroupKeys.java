/*
 * Holds three string keys naming changes to the type list, the app list and an app's permissions.
 */
package com.baidu.dusecurity.module.permission.model;

public final class PermissionGroupKeys
{
	// keys
	public static String TYPE_LIST_CHANGE = "TYPE_LIST_CHANGE";
	public static String APP_LIST_CHANGE = "APP_LIST_CHANGE";
	public static String APP_PERMISSION_CHANGE = "APP_PERMISSION_CHANGE";

	// constructor
    public PermissionGroupKeys(){}
}
