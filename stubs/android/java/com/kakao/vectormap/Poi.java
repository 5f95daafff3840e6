// Stand-in for the outside map SDK (not served): only a parameter type of the map click; the stand-in has no POIs.
package com.kakao.vectormap;

public final class Poi {
    private Poi() {
    }
}
