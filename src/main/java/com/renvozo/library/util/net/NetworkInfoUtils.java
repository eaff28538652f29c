package com.renvozo.library.util.net; public class NetworkInfoUtils {}
