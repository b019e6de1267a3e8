/*
 * Immutable event carrying a capture's outcome: the saved flag and the picture's path, both fixed
 * at construction.
 */
package com.brabetix.authenticcamera.bean.event;

/**
 * Posted after a capture: enabled tells whether the picture was saved, label is its path.
 */
public class MessageEvent {
    private final boolean enabled;
    private final String label;

    public MessageEvent(boolean enabled, String label) {
        this.enabled = enabled;
        this.label = label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getLabel() {
        return label;
    }
}
