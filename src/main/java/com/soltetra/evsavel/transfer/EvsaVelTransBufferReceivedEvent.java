package com.soltetra.evsavel.transfer;

/**
 * Whether the peer acknowledged a sent buffer in time.
 */
public interface EvsaVelTransBufferReceivedEvent {
    void transBufferStatus(boolean received);
}
