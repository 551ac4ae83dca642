/*
 * Signals a conversion change by type code; only TYPE_REFRESH is defined.
 */
package com.lanletix.memo.event;

public class ConversionEvent {

    public static final int TYPE_REFRESH = 1;
    public int type;

    public ConversionEvent(int type) {
        this.type = type;
    }
}
