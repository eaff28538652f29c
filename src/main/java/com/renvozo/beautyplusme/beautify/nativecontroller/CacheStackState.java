/*
 * Holds the state of one cache-stack step: a flag for whether the step is an OpenGL step, plus an
 * index or a count. The constructor fills only the field that matches the flag.
 */
package com.renvozo.beautyplusme.beautify.nativecontroller;

public class CacheStackState {
    private boolean openGL;
    private int index;
    private int count;

    /**
     * value becomes index for an OpenGL step and count otherwise, and the other field stays 0.
     */
    public CacheStackState(boolean openGL, int value) {
        this.openGL = openGL;
        if (openGL)
            this.index = value;
        else
            this.count = value;
    }

    /**
     * None of the setters check openGL, so index and count can both be nonzero after construction.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public void setOpenGL(boolean openGL) {
        this.openGL = openGL;
    }

    public boolean isOpenGL() {
        return this.openGL;
    }

    public int getIndex() {
        return this.index;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }
}
