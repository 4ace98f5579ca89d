/*
 * Stand-in for the maker's base library (com.icatchtek.baseutil), which no registry serves:
 * ImageUri builds the addresses that Universal Image Loader reads.
 */
package com.icatchtek.baseutil.imageloader;

public enum ImageUri {
    DRAWABLE("drawable://");

    private final String scheme;

    ImageUri(String scheme) {
        this.scheme = scheme;
    }

    /** DRAWABLE.getUri("2131165200") gives "drawable://2131165200". */
    public String getUri(String path) {
        return scheme + path;
    }
}
