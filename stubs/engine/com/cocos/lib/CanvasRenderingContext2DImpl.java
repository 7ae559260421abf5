// Stand-in for the Cocos engine's CanvasRenderingContext2DImpl (the engine's Java library is not
// served): only its cache of loaded fonts, family name to Typeface.
package com.cocos.lib;

import android.graphics.Typeface;

import java.util.HashMap;

public class CanvasRenderingContext2DImpl {
    public static HashMap<String, Typeface> sTypefaceCache = new HashMap<>();
}
