package com.commsource.utils;

import java.io.File;

public class FileHelper {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }
}
