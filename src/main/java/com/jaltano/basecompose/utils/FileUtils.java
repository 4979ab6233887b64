/*
 * Small helpers for UTF-8 text files: locate or create a directory under external storage, read a
 * file whole, and write one whole, replacing any old content.
 */
package com.jaltano.basecompose.utils;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {

    /**
     * 外部存储下的目录，不存在时创建
     */
    public static String getSDCardPath(String dir) {
        File file = new File(Environment.getExternalStorageDirectory(), dir);
        if (!file.exists() && !file.mkdirs()) {
            // An empty string means the directory could not be created.
            return "";
        }
        return file.getAbsolutePath();
    }

    public static String getJsonFormFile(String dirPath, String fileName) {
        try {
            File file = new File(dirPath, fileName);
            if (!file.exists()) {
                // Missing and unreadable files both yield an empty string, the same result as an
                // empty file.
                return "";
            }
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void saveJsonToFile(String dirPath, String fileName, String json) {
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                // The mkdirs result is not checked; a failure surfaces as an exception from
                // Files.write, which is only printed.
                dir.mkdirs();
            }
            Files.write(new File(dir, fileName).toPath(), json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
