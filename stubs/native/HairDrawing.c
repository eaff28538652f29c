/* Stand-in for the native library libHairDrawing.so (not served anywhere): the app loads it but calls none of its native methods. */
