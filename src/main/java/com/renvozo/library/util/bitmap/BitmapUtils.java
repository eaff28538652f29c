package com.renvozo.library.util.bitmap; public class BitmapUtils {}
