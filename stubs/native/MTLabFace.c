/* Stand-in for the native library libMTLabFace.so (not served anywhere): the app loads it but calls none of its native methods. */
