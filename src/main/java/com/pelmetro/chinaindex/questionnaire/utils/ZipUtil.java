/*
 * Writes a folder tree or a single file into a zip by walking it recursively. Each entry is named
 * by its path relative to the source's parent, so the source's own name forms the root.
 */
package com.pelmetro.chinaindex.questionnaire.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 文件夹压缩工具
 */
public class ZipUtil {

    /**
     * 把文件夹（或单个文件）压缩成 zip，压缩包里以该文件夹名为根目录；已有的同名压缩包被覆盖
     *
     * @param srcPath 要压缩的文件夹
     * @param zipPath 压缩包路径
     */
    public static void zipFolder(String srcPath, String zipPath) throws Exception {
        File src = new File(srcPath);
        if (!src.exists()) {
            throw new IOException("文件不存在：" + srcPath);
        }
        // FileOutputStream truncates any existing zip at this path.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            // Zipping /a/photos yields the entries photos/, photos/x.jpg and so on.
            zipFile(src, src.getName(), out);
        } finally {
            out.close();
        }
    }

    private static void zipFile(File file, String entryName, ZipOutputStream out) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // A directory entry ends with '/' and is written even for an empty folder, so the
            // folder is kept in the archive.
            out.putNextEntry(new ZipEntry(entryName + "/"));
            out.closeEntry();
            if (children != null) {
                for (File child : children) {
                    // Entry names always use '/', as the zip format expects.
                    zipFile(child, entryName + "/" + child.getName(), out);
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(entryName));
        // The file is copied in 8 KB chunks, so large files are not held in memory.
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        out.closeEntry();
    }
}
