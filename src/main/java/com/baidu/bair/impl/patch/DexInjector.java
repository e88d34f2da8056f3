/*
 * Loads a patch dex through a DexClassLoader whose parent is the app's own class loader, then
 * splices that loader's dex elements in front of the app loader's, so later class lookups find
 * patched classes first. getPathList and getDexElements read the private pathList and dexElements
 * fields through ReflectUtils, and combineArrays builds one array of the same element type. The
 * app class loader must be a PathClassLoader, or the cast in getPathClassLoader throws.
 */
package com.baidu.bair.impl.patch;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class DexInjector {
    public static void inject(String dexPath, String optimizedDirectory) throws ClassNotFoundException, IllegalAccessException,
            NoSuchFieldException {
        // 创建dex类加载器
        DexClassLoader dexClassLoader = new DexClassLoader(dexPath, optimizedDirectory, dexPath, getPathClassLoader());
        // The app loader's current elements are read before anything is replaced, so the original
        // list survives behind the patch entries.
        Object dexEle = getDexElements(getPathList(getPathClassLoader())); // 原始dex列表
        Object patchEle = getDexElements(getPathList(dexClassLoader)); // 补丁dex列表
        // Patch elements go first because the path list searches elements in order and the first
        // dex holding a class wins.
        Object combineElement = combineArrays(patchEle, dexEle); // 合成后的dex列表
        // 获取PathList
        Object pathList = getPathList(getPathClassLoader());
        // 重新赋值
        Field field = pathList.getClass().getDeclaredField("dexElements");
        field.setAccessible(true);

        // Swaps the live array on the app loader's path list; classes already loaded keep their
        // old definitions, and only later lookups can see the patch.
        field.set(pathList, combineElement);
    }

    private static PathClassLoader getPathClassLoader() {
        PathClassLoader pathClassLoader = (PathClassLoader)DexInjector.class.getClassLoader();
        return pathClassLoader;
    }

    private static Object getDexElements(Object obj) throws IllegalAccessException, NoSuchFieldException {
        // getDeclaredField searches only the runtime class of the path list object itself, not its
        // superclasses.
        return ReflectUtils.getFieldValue(obj, obj.getClass(), "dexElements");
    }

    private static Object getPathList(Object baseDexClassLoader) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        // BaseDexClassLoader
        return ReflectUtils.getFieldValue(baseDexClassLoader, Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
    }

    /**
     * The result takes its component type from the patch array; with 1 patch element and 3 app
     * elements it has length 4, index 0 from the patch and indexes 1 to 3 from dexEle at i - 1.
     */
    private static Object combineArrays(Object patchEle, Object dexEle) {
        // 数组的长度
        Class<?> componentType = patchEle.getClass().getComponentType();
        int patchlength = Array.getLength(patchEle);
        int dextlength = Array.getLength(dexEle);
        int length = patchlength + dextlength;
        // 素具体格式数据数组
        Object concatArr = Array.newInstance(componentType, length);
        // 填充
        for (int i = 0; i < length; i++) {
            if (i < patchlength) {
                Array.set(concatArr, i, Array.get(patchEle, i));
            } else {
                Array.set(concatArr, i, Array.get(dexEle, i - patchlength));
            }
        }
        return concatArr;
    }
}
