/*
 * Receives CommonDialog button presses as BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package com.selnenix.qubemath.common;

public interface DialogInteraction {
    void click(int buttonType);
}
