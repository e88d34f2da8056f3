/*
 * Describes module update results: constants for storage type, operation and download state, an
 * immutable DownloadFileInfo per file, and onComplete, which hands over a map for a given
 * operation. DownloadFileInfo gets all of its values from its constructor and exposes them only
 * through getters.
 */
package com.baidu.bair.ext.svc.update.moduleupdater;

import java.util.HashMap;

public interface IModuleUpdateCallBack
{
    
    //类型
    public final static int TYPE_FILE = 1;//file
    /**
     * TYPE_ values are what DownloadFileInfo.getType() returns.
     */
    public final static int TYPE_MEM = 2;//in memory [ byte stream ]

    //操作
    public final static int OPERATE_ADD = 1;//新添加的
    /**
     * OPERATE_ and DOWNLOAD_ values reuse the numbers 1 and 2, just as TYPE_ values do, so a bare
     * int only has meaning through the field it came from.
     */
    public final static int OPERATE_DELETE = 2;//要删除的
    public final static int OPERATE_REPLACE = 3;//要替换的

    //下载状态
    public final static int DOWNLOAD_SUCCESS = 0;//成功
    public final static int DOWNLOAD_FAILED = 1;//失败

    public static class DownloadFileInfo
    {
        /**
         * Four String parameters come first in a row, so swapped arguments compile without error;
         * type, operate and state take the constants above.
         */
        public DownloadFileInfo(String updatePath, String ver,
                String desc, String hash, long expires, int size,
                int type, int operate, int state, String msg,
                String localPath, byte[] data)
        {
            this.updatePath = updatePath;
            this.ver = ver;
            this.desc = desc;
            this.hash = hash;
            this.expires = expires;
            this.size = size;
            this.type = type;
            this.operate = operate;
            this.state = state;
            this.msg = msg;
            this.localPath = localPath;
            this.data = data;
        }
        
        public String getUpdatePath()
        {
            return this.updatePath;
        }
        
        public String getVersion()
        {
            return this.ver;
        }
        
        public String getDesc()
        {
            return this.desc;
        }
        
        public String getHash()
        {
            return this.hash;
        }
        
        public long getExpires()
        {
            return this.expires;
        }
        
        public int getSize()
        {
            return this.size;
        }
        
        public int getType()
        {
            return this.type;
        }
        
        public int getOperate()
        {
            return this.operate;
        }
        
        public int getState()
        {
            return this.state;
        }
        
        public String getMsg()
        {
            return this.msg;
        }
        
        public String getLocalPath()
        {
            return this.localPath;
        }
        
        /**
         * Returns the stored array itself; the constructor keeps the caller's array the same way,
         * so later changes to it show through.
         */
        public byte[] getData()
        {
            return this.data;
        }

        private String updatePath; //升级路径
        private String ver; //版本
        private String desc; //文件说明
        private String hash; //md5值
        private long expires;//失效日期
        private int size;//大小
        private int type; //类型，1代表FILE，2代表MEM
        private int operate;//操作
        private int state;//下载状态：0代表成功，1代表失败
        private String msg;//说明信息
        private String localPath;//下载文件的本地路径
        private byte[] data;//下载的数据
    }

    /**
     * The map is raw-typed, so callers have to know what its keys and values are.
     */
    public void onComplete(final int operate, final HashMap<?, ?> map);
}
