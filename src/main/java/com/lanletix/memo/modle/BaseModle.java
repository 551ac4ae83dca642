/*
 * Declares no members, so a subclass inherits only Object behaviour.
 */
package com.lanletix.memo.modle;

public class BaseModle {
}
