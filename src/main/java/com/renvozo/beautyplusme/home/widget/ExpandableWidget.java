package com.renvozo.beautyplusme.home.widget;

public class ExpandableWidget extends com.bumptech.glide.module.AppGlideModule {

}
