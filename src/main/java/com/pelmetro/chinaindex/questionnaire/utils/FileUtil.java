/*
 * Deletes a path recursively, children first, and reports whether it is gone; it can also delete
 * one plain file.
 */
package com.pelmetro.chinaindex.questionnaire.utils;

import java.io.File;

/**
 * 文件删除工具
 */
public class FileUtil {

    /**
     * 删除文件或整个文件夹（含其中所有内容）
     *
     * @return 删除后该路径不再存在时为 true
     */
    public static boolean delete(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // A missing path reports false, not success.
            return false;
        }
        deleteRecursively(file);
        return !file.exists();
    }

    /**
     * 删除单个文件
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }

    private static void deleteRecursively(File file) {
        // listFiles returns null for a plain file, which stops the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // A folder can be deleted only once it is empty, so this runs after its children are gone.
        file.delete();
    }
}
