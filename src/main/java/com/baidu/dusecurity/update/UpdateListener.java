/*
 * Receives, after each completed update, update paths mapped to local file paths.
 */
package com.baidu.dusecurity.update;

import java.util.HashMap;

public interface UpdateListener {
    // 参数为更新路径到本地文件路径的映射
    void onUpdate(HashMap<String, String> filePaths);
}
