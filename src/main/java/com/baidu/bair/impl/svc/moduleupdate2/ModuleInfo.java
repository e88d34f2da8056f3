/*
 * Carries one module offered by the server through an update round. The constructor stores the
 * server's fields, and setStatus, path and data record how its download turned out.
 */
package com.baidu.bair.impl.svc.moduleupdate2;

/**
 * One module file offered by the update server ("c" entry of an RPC "4" reply) and the state of
 * its download in the current round.
 */
public class ModuleInfo {
    public int version;
    public int id;
    public String description;
    public String versionCode;
    public int size;
    public int updateType;
    public String md5;
    /** update path of the module, e.g. "DB/antivirus_white_list.db" */
    public String name;
    public String url;
    public int netType;
    /**
     * The constructor takes expires as an int and widens it to this long.
     */
    public long expires;
    /** 1 = kept as a file, 2 = kept in memory */
    public int storeType;
    /**
     * setStatus updates status and its message together.
     */
    public int status;
    public String statusMessage;
    public String path;
    public byte[] data;

    public ModuleInfo(int version, int id, String description, String versionCode, int size,
            int updateType, String md5, String name, String url, int netType, int expires,
            int storeType) {
        this.version = version;
        this.id = id;
        this.description = description;
        this.versionCode = versionCode;
        this.size = size;
        this.updateType = updateType;
        this.md5 = md5;
        this.name = name;
        this.url = url;
        this.netType = netType;
        this.expires = expires;
        this.storeType = storeType;
    }

    public void setStatus(int status, String message) {
        this.status = status;
        this.statusMessage = message;
    }
}
