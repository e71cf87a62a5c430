/*
 * Stand-in for the release part of the IM core's server: until a newer release is published (publish, an entry point
 * for tests), the newest release is the seed's; a published one is offered with its package served by ImFiles and the
 * package's MD5.
 */
package com.cysavan.stubs.imcore;

import com.miriren.common.entity.proto.EntityOuterClass.Entity;

import java.io.IOException;

public final class ImUpgrade {
    private final ImCore core;
    private Entity.LatestVersionInfo published;

    ImUpgrade(ImCore core) {
        this.core = core;
    }

    private static ImUpgrade get() {
        return ImCore.get().part(ImUpgrade.class, ImUpgrade::new);
    }

    /** The server's admin publishes a release: its package goes to the file store and is offered from now on. */
    public static void publish(String version, int versionCode, String description, byte[] apk) throws IOException {
        ImUpgrade upgrade = get();
        String url = ImFiles.get().put("/release/" + version + "/" + versionCode + ".apk", apk);
        synchronized (upgrade.core) {
            upgrade.published = Entity.LatestVersionInfo.newBuilder().setVersion(version).setVersionCode(versionCode)
                    .setDescription(description).setDownloadUrl(url).setFileMd5(ImFiles.md5(apk)).build();
        }
    }

    static void requestLatestVersion() {
        ImUpgrade upgrade = get();
        synchronized (upgrade.core) {
            if (upgrade.published == null) {
                upgrade.core.requestLatestVersion();
                return;
            }
            Entity.LatestVersionInfo release = upgrade.published;
            upgrade.core.request(() -> upgrade.core.send(ImCore.LATEST_VERSION, release.toByteArray()));
        }
    }
}
