package com.renvozo.beautyplusme.beautify.utils;

/**
 * Rotation of a texture on its quad.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
