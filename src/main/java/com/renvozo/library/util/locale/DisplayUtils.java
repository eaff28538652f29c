package com.renvozo.library.util.locale; public class DisplayUtils {}
