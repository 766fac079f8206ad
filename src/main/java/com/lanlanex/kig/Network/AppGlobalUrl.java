/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanlanex.kig.Network;

public class AppGlobalUrl {
}
