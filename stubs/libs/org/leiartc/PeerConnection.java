/*
 * Stand-in for PeerConnection of the WebRTC-derived RTC SDK org.leiartc (not served by any registry): a peer
 * connection; its observer and the connection states the code names.
 */
package org.leiartc;

public class PeerConnection {

    public enum IceConnectionState {
    }

    public enum PeerConnectionState {
    }

    public interface Observer {
    }
}
