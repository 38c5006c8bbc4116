/*
 * Declares an empty public class with no fields or methods.
 */
package com.dorretec.android.share;

public class ParcelHelper {

}
