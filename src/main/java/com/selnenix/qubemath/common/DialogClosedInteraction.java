/*
 * Called by CommonDialog when an auto-close dialog times out or a progress dialog is cancelled.
 */
package com.selnenix.qubemath.common;

public interface DialogClosedInteraction {
    void dialogClosed();
}
