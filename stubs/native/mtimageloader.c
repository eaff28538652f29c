/* Stand-in for the native library libmtimageloader.so (not served anywhere): the app loads it but calls none of its native methods. */
