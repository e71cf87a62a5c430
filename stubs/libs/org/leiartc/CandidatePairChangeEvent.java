/*
 * Stand-in for CandidatePairChangeEvent of the WebRTC-derived RTC SDK org.leiartc (not served by any registry): the
 * event of a change of the selected ICE candidate pair.
 */
package org.leiartc;

public final class CandidatePairChangeEvent {
}
