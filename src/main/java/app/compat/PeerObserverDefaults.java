/*
 * Provides static no-op bodies for four PeerConnection.Observer callbacks, each receiving the
 * observer as an explicit self argument; every one ignores its arguments and returns at once.
 */
package app.compat;

import org.leiartc.CalledByNative;
import org.leiartc.CandidatePairChangeEvent;
import org.leiartc.PeerConnection;
import org.leiartc.RtpTransceiver;

/**
 * Empty default implementations of optional PeerConnection.Observer callbacks.
 */
public final class PeerObserverDefaults{
    @CalledByNative("Observer")
    public static void onSelectedCandidatePairChanged(
            PeerConnection.Observer self,
            CandidatePairChangeEvent event) {}

    @CalledByNative("Observer")
    public static void onStandardizedIceConnectionChange(
            PeerConnection.Observer self,
            PeerConnection.IceConnectionState newState) {}

    @CalledByNative("Observer")
    public static void onConnectionChange(PeerConnection.Observer self,
                                          PeerConnection.PeerConnectionState newState) {}

    /**
     * The transceiver is discarded untouched, so nothing is kept or released here.
     */
    @CalledByNative("Observer")
    public static void onTrack(PeerConnection.Observer self,
                               RtpTransceiver transceiver) {}
}
