package com.yy.aomi.sdk.event;

/**
 * Turns a failure into the key of its event.
 */
public class EventConverterHolder {

    /**
     * The event key of a failure: the simple class name of the throwable.
     */
    public static String toEvent(Throwable e) {
        return e.getClass().getSimpleName();
    }
}
