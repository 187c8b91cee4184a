/*
 * Empty class with no fields, constructors or methods declared.
 */
package com.bralefen.keybroad.keybroaddriver;

public class KeyBroadLayoutDriver {
}
