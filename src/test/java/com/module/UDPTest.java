/*
 * Checks that closing a UDP socket and creating it again succeeds and binds to a positive local
 * port.
 */
package com.module;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class UDPTest {
    @Test
    public void createAfterCloseOpensANewSocket() {
        UDP udp = new UDP(null, 100);
        assertTrue(udp.create());
        udp.close();
        assertTrue(udp.create());
        assertTrue(udp.getPort() > 0);
        udp.close();
    }
}
