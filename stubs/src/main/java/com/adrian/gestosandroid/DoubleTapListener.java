package com.adrian.gestosandroid;

/**
 * Part of the working replacement for the gestosandroid library: told which layer was double
 * tapped.
 */
public interface DoubleTapListener {

    void onDoubleTapListener(Layer layer);
}
