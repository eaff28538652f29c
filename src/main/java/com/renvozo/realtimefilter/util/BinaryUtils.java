/*
 * Reads little-endian numbers from byte arrays and moves whole byte buffers between streams and
 * files. Each read helper copies a fixed-width slice into a scratch buffer with copyBytes and
 * swaps that buffer's bytes in place. It then lets DataInputStream, which reads big-endian, decode
 * the reversed buffer. readIntArray and readFloatArray advance the offset four bytes per element.
 * writeBytesToFile and readAllBytes handle whole-buffer output and input, and print IO errors
 * instead of throwing them.
 */
package com.renvozo.realtimefilter.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BinaryUtils {

    /**
     * Element widths in bytes; WCHAR_SIZE is the width of the scratch buffer that readString hands
     * to readCharLE.
     */
    private static final int FLOAT_SIZE = 4;
    private static final int INT_SIZE = 4;
    private static final int CHAR_SIZE = 1;
    private static final int WCHAR_SIZE = 2;

    // Reverses the byte order in place, then reads a big-endian int
    private static int readIntLE(byte[] data) {
        // Example: the bytes 01 00 00 00 become 00 00 00 01, which readInt decodes as 1. The
        // caller's array is changed in place, so it must be a four-byte scratch copy.
        int result = 0;

        byte temp = data[0];
        data[0] = data[3];
        data[3] = temp;

        temp = data[1];
        data[1] = data[2];
        data[2] = temp;

        // A four-byte array always has enough data for readInt; the catch exists only because the
        // exception is checked.
        DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(data));
        try {
            result = inputStream.readInt();
        } catch (IOException ie) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ie);
        }
        
        return result;
    }
    
    private static int copyBytes(byte sourceBytes[], int sourceIndex, byte destBytes[], int size) {
        
       try {
           
            // Copying size bytes from sourceIndex needs sourceIndex + size <= length. For example,
            // length 8, index 6 and size 4 return -1 without copying anything.
            if(sourceBytes.length < sourceIndex + size) {
                return -1;
            }
            System.arraycopy(sourceBytes, sourceIndex, destBytes, 0, size);
            return size;
       } catch (Exception e) {
       }
      return -1;
    }
    
    public static boolean writeBytesToFile(byte[] data, String path) {

        File file = new File(path);

        // A failure to create the file is only printed; the FileOutputStream below then opens the
        // path itself, or throws FileNotFoundException, which is also printed.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        final int length = data.length;

        try {
            OutputStream fileOutputStream = new FileOutputStream(file);
            DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);
            try {
                dataOutputStream.write(data);
                dataOutputStream.flush();
                // Closing the DataOutputStream also closes the FileOutputStream it wraps, so the
                // close in the next block repeats it.
                dataOutputStream.close();
            } catch (IOException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            try {
                fileOutputStream.close();
            } catch (IOException ie) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ie);
            }
        } catch (FileNotFoundException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return false;
    }
    
    public static byte[] readAllBytes(InputStream inputStream) {
        byte[] buffer = null;
        try {
            buffer = StreamUtils.toByteArray(inputStream);
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }

        return buffer;
    }
    
    
    public static byte[] loadFileBytes(String path, Context context, boolean isFull) {
        return null;
    }
    
    
    /**
     * Reads size consecutive little-endian ints starting at offset, reusing one scratch buffer.
     * For example, offset 8 with size 3 reads bytes 8 through 19.
     */
    private static int[] readIntArray(byte[] data, int offset, int size) {
        int retValues[] = new int[size];
        byte bintemp[] = new byte[INT_SIZE];
        for(int i = 0; i<size; i++) {
            copyBytes(data, offset, bintemp, INT_SIZE);
            offset += INT_SIZE;
            retValues[i] = readIntLE(bintemp);
        }
        return retValues;
    }
    
    /**
     * Works the same way as readIntLE, but the four reversed bytes are decoded as an IEEE 754
     * float.
     */
    private float readFloatLE(byte[] data) {
        float result = 0.0f;

        byte temp = data[0];
        data[0] = data[3];
        data[3] = temp;

        temp = data[1];
        data[1] = data[2];
        data[2] = temp;

        DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(data));

        try {
            result = inputStream.readFloat();
        } catch (IOException ie) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ie);
        }
        
        return result; 
    }
    
    /**
     * Float counterpart of readIntArray: each element takes four bytes from the running offset.
     */
    private float[] readFloatArray(byte[] readData, int offset, int size) {
        float retValues[] = new float[size];
        byte bintemp[] = new byte[FLOAT_SIZE];
        for (int i = 0; i < size; i++) {
            copyBytes(readData, offset, bintemp, FLOAT_SIZE);
            offset += FLOAT_SIZE;
            retValues[i] = readFloatLE(bintemp);
        }
        return retValues;
    }
    
    /**
     * Swaps two bytes so that big-endian readChar decodes a little-endian UTF-16 unit. For
     * example, 41 00 becomes 00 41, which is 'A'.
     */
    private char readCharLE(byte[] data) {
        char result = 0;

        byte temp = data[0];
        data[0] = data[1];
        data[1] = temp;

        DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(data));

        try {
            result = inputStream.readChar();
        } catch (IOException ie) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ie);
        }
        
        return result;
    }
    
    /**
     * Each input byte becomes one char. The byte fills the low slot of a fresh zeroed two-byte
     * buffer, so after the swap the char equals the unsigned byte: 0x41 gives 'A'.
     */
    private String readString(byte[] readData, int offset, int size) {
        char[] retString = new char[size];
        for (int i = 0; i < size; i++) {
            byte bintemp[] = new byte[WCHAR_SIZE];
            copyBytes(readData, offset, bintemp, CHAR_SIZE);
            offset += CHAR_SIZE;
            retString[i] = readCharLE(bintemp);
        }
        return new String(retString);
    }         
}
