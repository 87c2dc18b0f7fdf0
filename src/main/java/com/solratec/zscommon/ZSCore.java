/*
 * An empty class with no members, state or behaviour.
 */
package com.solratec.zscommon;

public class ZSCore {
}
