/*
 * Checked exception type for this package, carrying an optional message.
 */
package com.lantenor.flame;

public final class FlameException extends Exception {

    public FlameException() {
        super();
    }

    public FlameException(String msg) {
        super(msg);
    }
}
