/*
 * Stand-in for the short-link service behind the native IM core: it makes a short link on the server's address for
 * a long one (the same long link keeps its short one) and gives the long one back for a short link it made; and the
 * server's app links, its openApp page carrying the app's own link in Base64.
 */
package com.cysavan.stubs.imcore;

import com.google.protobuf.InvalidProtocolBufferException;
import com.miriren.common.entity.proto.EntityOuterClass.Entity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class ImLinks {
    static final int SHORT_LINK_SUCCESS = 1200;
    static final int SHORT_LINK_FAILED = 1201;
    static final int ORIGINAL_LINK_SUCCESS = 1202;
    static final int ORIGINAL_LINK_FAILED = 1203;
    static final int ERR_NO_SUCH_LINK = 24001;

    private final ImCore core;
    private final Map<String, String> shortByLong = new HashMap<>();
    private final Map<String, String> longByShort = new HashMap<>();

    ImLinks(ImCore core) {
        this.core = core;
    }

    void requestShortLink(String originalLink) {
        core.request(() -> {
            if (core.session == null) {
                core.send(SHORT_LINK_FAILED, ImCore.error(ImCore.ERR_TOKEN_EXPIRED, "Session expired"));
                return;
            }
            if (originalLink == null || originalLink.trim().isEmpty()) {
                core.send(SHORT_LINK_FAILED, ImCore.error(ImConference.ERR_BAD_REQUEST, "No link to shorten"));
                return;
            }
            String link = shortByLong.computeIfAbsent(originalLink, k -> {
                String made = base() + "/o/" + Long.toString(10000 + longByShort.size(), 36);
                longByShort.put(made, k);
                return made;
            });
            core.sendText(SHORT_LINK_SUCCESS, link);
        });
    }

    void requestOriginalLink(String shortLink) {
        core.request(() -> {
            String link = shortLink == null ? null : longByShort.get(shortLink.trim());
            if (link == null) {
                core.send(ORIGINAL_LINK_FAILED, ImCore.error(ERR_NO_SUCH_LINK, "No such link"));
                return;
            }
            core.sendText(ORIGINAL_LINK_SUCCESS, link);
        });
    }

    /** The server's page that opens the app on its own link (miriren://...), which the page carries in Base64. */
    String openAppLink(String appLink) throws UnsupportedEncodingException {
        return base() + "/hiapigw/qrcode/openApp?url="
                + URLEncoder.encode(Base64.getEncoder().encodeToString(appLink.getBytes(StandardCharsets.UTF_8)), "UTF-8");
    }

    /** The server's address as the app is set to reach it (protocol 1: https). */
    private String base() {
        int protocol;
        try {
            protocol = Entity.ServerConfigInfo.parseFrom(core.serverConfig()).getProtocol();
        } catch (InvalidProtocolBufferException e) {
            protocol = 0;
        }
        return (protocol == 1 ? "https://" : "http://") + core.serverDomain();
    }
}
