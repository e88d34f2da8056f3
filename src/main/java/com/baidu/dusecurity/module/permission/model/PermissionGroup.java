/*
 * Describes one named permission group. The constructor fills the permissions list with the
 * Android permission strings that belong to that name, and the static getIcon picks a drawable for
 * a group name. GROUP_NAMES lists the twelve names both methods recognise, in the order
 * PermissionGroupCollection builds its groups and PermissionEvents numbers them. A name outside
 * that list gives an empty permissions list and the generic settings icon, not an error.
 * groupItems starts empty and nothing here fills it.
 */
package com.baidu.dusecurity.module.permission.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.baidu.dusecurity.hydrogen.R;

import java.util.ArrayList;

public final class PermissionGroup
{
	// class members
	public String name;
	/**
	 * Raw, untyped list that the constructor leaves empty for callers to fill.
	 */
	public ArrayList groupItems;
	/**
	 * Holds permission name strings such as "android.permission.CAMERA", filled once by the
	 * constructor according to name.
	 */
	public ArrayList permissions;
	
	/**
	 * Order matters: index plus one equals PermissionEvents.getGroupIndex for the same name, e.g.
	 * "sms" at index 2 maps to 3.
	 */
	public static final String[] GROUP_NAMES = {"phone","contacts",
			"sms","calendar","device",
			"camera","microphone","location",
			"security","identity","bluetooth",
			"bookmarks"};
	
	// constructor
    public PermissionGroup(String groupName)
    {
        // name must be non-null, since every branch below calls name.equals.
        name = groupName;
        groupItems = new ArrayList();
        permissions = new ArrayList();
        
        // Each name matches at most one branch, and its permissions are appended in the listed
        // order, so "location" gets five entries with ACCESS_FINE_LOCATION first.
        if (name.equals("phone")){
        	permissions.add("android.permission.CALL_PHONE");
        	permissions.add("android.permission.CALL_PRIVILEGED");
        	permissions.add("android.permission.READ_CALL_LOG");
        }
        else if(name.equals("contacts")){
        	permissions.add("android.permission.READ_CONTACTS");
        	permissions.add("android.permission.WRITE_CONTACTS");
        }
        else if(name.equals("sms")){
        	permissions.add("android.permission.SEND_SMS");
        	permissions.add("android.permission.WRITE_SMS");
        	permissions.add("android.permission.RECEIVE_SMS");
        	permissions.add("android.permission.RECEIVE_MMS");
        }
        else if(name.equals("calendar")){
        	permissions.add("android.permission.READ_CALENDAR");
        	permissions.add("android.permission.WRITE_CALENDAR");
        }
        else if(name.equals("device")){
        	permissions.add("android.permission.READ_PHONE_STATE");
        	permissions.add("android.permission.MODIFY_PHONE_STATE");
        	permissions.add("android.permission.PROCESS_OUTGOING_CALLS");
        }
        else if(name.equals("camera")){
        	permissions.add("android.permission.CAMERA");
        }
        else if(name.equals("microphone")){
        	permissions.add("android.permission.RECORD_AUDIO");
        }
        else if(name.equals("location")){
        	permissions.add("android.permission.ACCESS_FINE_LOCATION");
        	permissions.add("android.permission.ACCESS_COARSE_LOCATION");
        	permissions.add("android.permission.ACCESS_MOCK_LOCATION");
        	permissions.add("android.permission.ACCESS_LOCATION_EXTRA_COMMANDS");
        	permissions.add("android.permission.CONTROL_LOCATION_UPDATES");
        }
        else if(name.equals("security")){
        	permissions.add("android.permission.WRITE_SECURE_SETTINGS");
        	permissions.add("android.permission.WRITE_SETTINGS");
        	permissions.add("android.permission.CLEAR_APP_CACHE");
        	permissions.add("android.permission.CLEAR_APP_USER_DATA");
        	permissions.add("android.permission.MOUNT_FORMAT_FILESYSTEMS");
        	permissions.add("android.permission.MASTER_CLEAR");
        }
        else if(name.equals("identity")){
        	permissions.add("android.permission.ACCOUNT_MANAGER");
        	permissions.add("android.permission.AUTHENTICATE_ACCOUNTS");
        	permissions.add("android.permission.MANAGE_ACCOUNTS");
        }
        else if(name.equals("bluetooth")){
        	permissions.add("android.permission.BLUETOOTH");
        	permissions.add("android.permission.BLUETOOTH_ADMIN");
        }
        else if(name.equals("bookmarks")){
        	// Bookmarks also carries WRITE_EXTERNAL_STORAGE, so that permission is counted under
        	// this group.
        	permissions.add("android.permission.READ_HISTORY_BOOKMARKS");
        	permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }

    /**
     * Compares groupName case-sensitively against the same twelve names. Anything else, including
     * a misspelt name, falls back to the settings drawable rather than returning null. A null
     * groupName throws NullPointerException. Drawables are loaded through
     * ContextCompat.getDrawable, which hides API-level differences in fetching resources.
     */
    public static Drawable getIcon(Context context, String groupName){
    	Drawable icon;
    	if (groupName.equals("phone"))
            icon = ContextCompat.getDrawable(context, R.drawable.ic_dusecurity_phone_24);
        else if (groupName.equals("contacts"))
            icon = ContextCompat.getDrawable(context, R.drawable.ic_dusecurity_contacts_24);
        else if (groupName.equals("sms"))
            icon = ContextCompat.getDrawable(context, R.drawable.ic_dusecurity_message_24);
        else if (groupName.equals("calendar"))
            icon = ContextCompat.getDrawable(context, R.drawable.ic_dusecurity_calendar_24);
        else if (groupName.equals("device"))
            icon = ContextCompat.getDrawable(context, R.drawable.ic_dusecurity_device_24);
        else if (groupName.equals("camera"))
            icon = ContextCompat.getDrawable(context, R.drawable.ic_dusecurity_camera_24);
        else if (groupName.equals("microphone"))
            icon = ContextCompat.getDrawable(context, R.drawable.ic_dusecurity_microphone_24);
        else if (groupName.equals("location"))
            icon = ContextCompat.getDrawable(context, R.drawable.ic_dusecurity_location_24);
        else if (groupName.equals("security"))
            icon = ContextCompat.getDrawable(context, R.drawable.ic_dusecurity_security_setting_24);
        else if (groupName.equals("identity"))
            icon = ContextCompat.getDrawable(context, R.drawable.ic_dusecurity_indentity_24);
        else if (groupName.equals("bluetooth"))
            icon = ContextCompat.getDrawable(context, R.drawable.ic_dusecurity_bluetooth_24);
        else if (groupName.equals("bookmarks"))
            icon = ContextCompat.getDrawable(context, R.drawable.ic_dusecurity_bookmark_24);
        else
        	icon = ContextCompat.getDrawable(context, R.drawable.ic_dusecurity_setting_24);

    	return icon;
    }
}
