package com.brasarex.library.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Caches typefaces per instance, keyed by path. Asset paths and file paths share the same cache
 * and ban list, so one string used both ways returns whatever loaded first.
 */
public class TypeFaceProvider {

	private Hashtable<String, Typeface> sTypeFaces;
	// paths that failed to load once are not tried again
	private Hashtable<String, Boolean> bannedList;

    /**
     * Constructor.
     */
	public TypeFaceProvider() {
		
		sTypeFaces = new Hashtable<String,Typeface>(4);
		bannedList = new Hashtable<String, Boolean>();
	}

    /**
     * @param c context used to reach the assets
     * @param assetPath path of the font inside the assets
     * @return the cached or newly loaded typeface, or null if it can't be loaded
     */
	public Typeface getTypeFace(Context c, String assetPath) {
		
		// A path that once failed returns null at once, for the life of this provider.
		if(bannedList.get(assetPath) != null){
			return null;
		}
		
		Typeface tf = sTypeFaces.get(assetPath);

		if (tf == null) {
			
			try {
				tf = Typeface.createFromAsset(c.getAssets(), assetPath);
				sTypeFaces.put(assetPath, tf);
			}
			catch (Exception e) {
				bannedList.put(assetPath, true);
			}
		}
		
		return tf;
	}

    /**
     * @param file path of the font file
     * @return the cached or newly loaded typeface, or null if it can't be loaded
     */
	public Typeface getTypeFaceFromFile(String file) {
		
		// Same ban and cache rule as getTypeFace, but the path is read from the file system, not
		// the assets.
		if(bannedList.get(file) != null){
			return null;
		}
		
		Typeface tf = sTypeFaces.get(file);

		if (tf == null) {
			
			try {
				tf = Typeface.createFromFile(file);
				sTypeFaces.put(file, tf);
			}
			catch (Exception e) {
				bannedList.put(file, true);
			}
		}
		
		return tf;
	}
}
