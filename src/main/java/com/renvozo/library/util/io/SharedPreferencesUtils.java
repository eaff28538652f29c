package com.renvozo.library.util.io; public class SharedPreferencesUtils {}
