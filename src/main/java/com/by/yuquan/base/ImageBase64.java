/*
 * Reads a whole file into memory and Base64-encodes it with no line breaks.
 */
package com.by.yuquan.base;

import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageBase64 {

    /**
     * 文件内容转 Base64
     */
    public static String fileToBase64(File file) throws IOException {
        // The buffer is sized from file.length() cast to int, and readFully throws EOFException if
        // fewer bytes can be read.
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Same as fileToBase64, for a path given as a string.
     */
    public static String getImageStr(String path) throws IOException {
        return fileToBase64(new File(path));
    }
}
