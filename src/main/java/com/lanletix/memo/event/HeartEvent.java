/*
 * Names the source of a heartbeat: a broadcast or a timer.
 */
package com.lanletix.memo.event;

public enum  HeartEvent {
    HEART_FROM_BROADCAST, HEART_FROM_TIMER;
}
