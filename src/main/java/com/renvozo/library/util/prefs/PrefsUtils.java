package com.renvozo.library.util.prefs; public class PrefsUtils {}
