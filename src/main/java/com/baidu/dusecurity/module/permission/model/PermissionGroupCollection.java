/*
 * Builds one PermissionGroup per known group name, in the same order as
 * PermissionGroup.GROUP_NAMES, so position i in groups holds the group whose getGroupIndex is i
 * plus one. Each group's constructor has already filled its permissions list.
 */
package com.baidu.dusecurity.module.permission.model;

import java.util.ArrayList;

public final class PermissionGroupCollection
{
	// class members
	public ArrayList groups;
	
	// constructor
    public PermissionGroupCollection()
    {
        // init groups
    	groups = new ArrayList();
    	groups.add(new PermissionGroup("phone"));
    	groups.add(new PermissionGroup("contacts"));
    	groups.add(new PermissionGroup("sms"));
    	groups.add(new PermissionGroup("calendar"));
    	groups.add(new PermissionGroup("device"));
    	groups.add(new PermissionGroup("camera"));
    	groups.add(new PermissionGroup("microphone"));
    	groups.add(new PermissionGroup("location"));
    	groups.add(new PermissionGroup("security"));
    	groups.add(new PermissionGroup("identity"));
    	groups.add(new PermissionGroup("bluetooth"));
    	groups.add(new PermissionGroup("bookmarks"));
    }
}
