/*
 * Holds string keys for permission-screen events and turns a permission group name into a numeric
 * index. The index from getGroupIndex is one more than the name's position in
 * PermissionGroup.GROUP_NAMES, so "phone" gives 1 and "bookmarks" gives 12, and 0 is left for any
 * name not listed.
 */
package com.baidu.dusecurity.module.permission.model;

public final class PermissionEvents
{
	// keys
	public static String CLICK_CHOOSE_BTN_EVENT = "PERM_EVENT_CLICK_CHOOSE_BTN";
	public static String CLICK_CHOOSE_PERM_EVENT = "PERM_EVENT_CLICK_CHOOSE_PERM";
	public static String CLICK_CHOOSE_APP_EVENT = "PERM_EVENT_CLICK_CHOOSE_APP";
	public static String CLICK_ALPHA_EVENT = "PERM_EVENT_CLICK_ALPHA";
	public static String CLICK_APP_LIST_ITEM_EVENT = "PERM_CLICK_APP_LIST_ITEM";
	public static String CLICK_TYPE_LIST_ITEM_EVENT = "PERM_CLICK_TYPE_LIST_ITEM";
	public static String APP_PERM_COUNT_EVENT = "PERM_EVENT_APP_PERM_COUNT";
	public static String PERM_APP_COUNT_EVENT = "PERM_EVENT_PERM_APP_COUNT";
	public static String CLICK_TYPE_LIST_ITEM_ALT_EVENT = "PERM_CLICK_TYPE_LIST_ITEM";

	// constructor
    public PermissionEvents(){}
    
    /**
     * Matching is exact and case-sensitive, so "Phone" falls through to 0. A null groupName throws
     * NullPointerException at the first equals call.
     */
    public static int getGroupIndex(String groupName){
    	int value = 0;
    	
    	if (groupName.equals("phone"))
    		value = 1;
    	else if (groupName.equals("contacts"))
    		value = 2;
    	else if (groupName.equals("sms"))
    		value = 3;
    	else if(groupName.equals("calendar"))
    		value = 4;
    	else if (groupName.equals("device"))
    		value = 5;
    	else if (groupName.equals("camera"))
    		value = 6;
    	else if (groupName.equals("microphone"))
    		value = 7;
    	else if (groupName.equals("location"))
    		value = 8;
    	else if (groupName.equals("security"))
    		value = 9;
    	else if (groupName.equals("identity"))
    		value = 10;
    	else if (groupName.equals("bluetooth"))
    		value = 11;
    	else if (groupName.equals("bookmarks"))
    		value = 12;
    	else
    		value = 0;

    	return value;
    }
}
