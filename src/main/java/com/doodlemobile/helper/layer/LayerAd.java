package com.doodlemobile.helper.layer;

/**
 * One ad of a network in a layer slot; it reports back through the slot's on* methods.
 */
public interface LayerAd {

    void load();

    /**
     * Returns whether the show started. LayerSlot counts the slot as played either way.
     */
    boolean show();

    void destroy();
}
