/*
 * Lazily creates one shared object that prepares the folders used for hot-fix patches, and offers
 * static helpers to check a version range and to load a patch archive. The constructor uses the
 * app's external storage when media is mounted and falls back to internal files storage otherwise.
 * It creates a BairHotfixPatch folder there and a BairHotfix folder under internal storage, and
 * records both paths. The context passed on first creation is stored in a static field that
 * injectPatch reads, so injectPatch does nothing until that field is set.
 */
package com.baidu.bair.impl.hotfix2;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.impl.patch.DexInjector;
import com.baidu.bair.impl.patch.PatchManager;
import com.baidu.bair.impl.patch.VersionUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class HotfixManager
{
    private static HotfixManager instance = null; // 唯一实例
    public List queue; // 任务队列
    public PatchManager loader;
    public AppSoftInfo softInfo; // 版本信息等
    public static Context appContext; // 上下文环境
    public String hotfixDir; // 内部存储中的热修复目录
    public String version; // 补丁版本
    public String patchDir; // 补丁文件的存放目录
    public List patches;

    private HotfixManager( Context context )
    {
        if( context != null )
        {
            appContext = context;
        }
        loader = new PatchManager( context );

        File priFile = null;
        File filePath = null;
        // External storage is used only when it is mounted. Above ECLAIR_MR1 the platform's
        // per-app external folder is asked for; on older levels the path is built by hand as the
        // storage root, then the package name, then files.
        if( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) )
        {
            if( Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 )
            {
                priFile = context.getExternalFilesDir( null );
            }
            else
            {
                File path = Environment.getExternalStorageDirectory();
                String packageName = context.getPackageName();
                filePath = new File( path, packageName );
                priFile = new File( filePath, "files" ); // /mnt/sdcard/packageName/files
            }
            // getExternalFilesDir can return null, so internal files storage is the fallback even
            // when media is mounted.
            if( priFile == null )
            {
                priFile = context.getFilesDir();
            }
        }
        else
        {
            priFile = context.getFilesDir();
        }
        String priPath = priFile.getAbsolutePath();

        // 创建补丁目录
        File file_patch = new File( priPath, "BairHotfixPatch" );
        // mkdir creates only the final folder and its return value is not checked, so patchDir is
        // set whether or not the folder now exists.
        if( !file_patch.exists() )
        {
            file_patch.mkdir();
        }
        patchDir = file_patch.getAbsolutePath();

        // 创建临时目录
        File dataFile = context.getFilesDir();
        // Unlike the patch folder, this one is always under internal storage, whatever the media
        // state.
        File file_hotfix = new File( dataFile, "BairHotfix" );
        if( !file_hotfix.exists() )
        {
            file_hotfix.mkdir();
        }
        hotfixDir = file_hotfix.getAbsolutePath();

        // 初始化任务队列
        queue = new LinkedList();
    }

    /**
     * 获取唯一实例
     * 
     * @param context
     *            传入全局的Application
     * @return instance
     */
    public static HotfixManager getInstance( Context context )
    {
        // The outer test skips the lock once the instance exists. The inner test stops two threads
        // that both saw null from each building an instance. Once an instance exists, later
        // context arguments are ignored.
        if( instance == null )
        {
            synchronized ( HotfixManager.class )
            {
                if( instance == null )
                {
                    instance = new HotfixManager( context );
                }
            }
        }
        return instance;
    }

    /**
     * 判断版本是否在一个范围之内
     * 
     * @param version
     *            版本
     * @param left
     *            范围的左值
     * @param right
     *            范围的右值
     * @return boolean
     */
    public static boolean isBetween( String version, String left, String right )
    {
        boolean flag = false;
        // Each comparison only rules out a result of -1, so a version is accepted unless it
        // compares below left or above right.
        if( VersionUtils.compareVersions( version, left ) != -1 && VersionUtils.compareVersions( right, version ) != -1 )
        {
            flag = true;
        }
        return flag;
    }

    /**
     * 注入补丁，即合成新的dex数组
     * 
     * @param ptDex
     *            补丁dex(.jar)包存放路径
     */
    public static void injectPatch( String ptDex )
    {
        if( appContext != null )
        {
            File file = new File( ptDex );
            if( !file.exists() )
            {
                new StringBuilder().append( ptDex ).append( " is null" );
            }
            else
            {
                // Optimized dex output goes to bairHotfixopt under internal storage; if the folder
                // already exists, mkdir leaves it unchanged.
                File optDir = new File( appContext.getFilesDir(), "bairHotfixopt" );
                optDir.mkdir();
                try
                {
                    // Any exception from injection is caught and printed here, so a failed patch
                    // never reaches the caller.
                    DexInjector.inject( ptDex, optDir.getAbsolutePath() );
                }
                catch ( Exception e )
                {
                    new StringBuilder( "inject " ).append( ptDex ).append( " failed" );
                    e.printStackTrace();
                }
            }
        }
    }
}
