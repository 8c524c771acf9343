/*
 * Checked exception carrying only a message, passed to Exception's constructor.
 */
package com.ky.framework.billing;

public class IllegalStateCheckException extends Exception {
    public IllegalStateCheckException(String string) {
        super(string);
    }
}
