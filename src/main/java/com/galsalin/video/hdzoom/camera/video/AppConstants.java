/*
 * Defines one public constant, a colon string named as a data separator.
 */
package com.galsalin.video.hdzoom.camera.video;

public class AppConstants {
	public static final String DATASEPERATOR=":";
}
