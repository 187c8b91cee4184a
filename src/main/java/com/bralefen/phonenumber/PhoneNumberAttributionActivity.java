/*
 * Declares an empty public class with no fields, methods or supertype.
 */
package com.bralefen.phonenumber;

public class PhoneNumberAttributionActivity {
}
