/*
 * Callback pair for a computer becoming connected or disconnected; each method receives the
 * affected Computer.
 */
package com.ellara.skalaview.popup;

import com.ellara.skalaview.discovery.Computer;

public interface ComputerSelectionListener {
    public void onComputerDisconnected(Computer computer);
    public void onComputerConnected(Computer computer);
}
