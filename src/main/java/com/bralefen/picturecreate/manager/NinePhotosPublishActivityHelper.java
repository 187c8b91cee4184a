/*
 * Declares an empty public class with no fields or methods.
 */
package com.bralefen.picturecreate.manager;

public class NinePhotosPublishActivityHelper {
}
