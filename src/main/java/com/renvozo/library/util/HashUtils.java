package com.renvozo.library.util; public class HashUtils {}
