package com.renvozo.library.util.ui; public class ViewGroupUtils {}
