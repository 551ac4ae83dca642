/*
 * Carries no data; its type alone serves as the signal.
 */
package com.lanletix.memo.event;

public class ClearEvent {

}
