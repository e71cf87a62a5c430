/*
 * Stand-in for VideoContentHint of the WebRTC-derived RTC SDK org.leiartc (not served by any registry): the content
 * hint the code reports.
 */
package org.leiartc;

public enum VideoContentHint {
    CONTENT_HINT_DETAILS
}
