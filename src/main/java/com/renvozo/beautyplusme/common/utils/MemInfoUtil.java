/*
 * Reads the first line of /proc/meminfo, the MemTotal entry given in kB, and returns it in
 * megabytes. Read and close errors are only printed.
 */
package com.renvozo.beautyplusme.common.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class MemInfoUtil {

    public static long getTotalMemoryMb() {
        String res = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/meminfo"), 8);
            String row = br.readLine();
            if (row != null) {
                res = row;
            }
        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ioe) {
                    ThrowableExtension.printStackTrace(ioe);
                }
            }
        }
        // Takes the text between the colon and the first k, trims it and divides by 1024 with
        // truncation; MemTotal:  3882392 kB gives 3791.
        return Integer.parseInt(res.substring(res.indexOf(":") + 1, res.indexOf("k")).trim()) / 1024;
    }
}
