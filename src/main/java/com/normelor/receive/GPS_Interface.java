/*
 * Callback interface for passing a boolean enable state.
 */
package com.normelor.receive;

public interface GPS_Interface {

    public void gpsSwitchState(boolean enable);
}
