/*
 * The app's Glide module; it overrides none of Glide's default options.
 */
package com.renvozo.beautyplusme.home.widget;

public class PlusMeGlideModule extends com.bumptech.glide.module.AppGlideModule {

}
