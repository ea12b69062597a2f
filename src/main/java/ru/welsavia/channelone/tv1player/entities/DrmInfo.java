package ru.welsavia.channelone.tv1player.entities;

import java.util.Map;
import java.util.UUID;

/**
 * How to get licences for a protected stream: the DRM scheme, the licence server, extra request
 * headers for it (may be null) and whether keys rotate across sessions.
 */
public class DrmInfo {

    private final UUID drmSchemeUuid;
    private final String licenseUrl;
    private final Map<String, String> licenseRequestHeaders;
    private final boolean multiSession;

    public DrmInfo(UUID drmSchemeUuid, String licenseUrl, Map<String, String> licenseRequestHeaders,
                   boolean multiSession) {
        this.drmSchemeUuid = drmSchemeUuid;
        this.licenseUrl = licenseUrl;
        this.licenseRequestHeaders = licenseRequestHeaders;
        this.multiSession = multiSession;
    }

    public UUID getDrmSchemeUuid() {
        return drmSchemeUuid;
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }

    public Map<String, String> getLicenseRequestHeaders() {
        return licenseRequestHeaders;
    }

    public boolean isMultiSession() {
        return multiSession;
    }
}
