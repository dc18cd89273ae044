/*
 * Holds one analytics record as fifteen string fields, with plain getters and setters and no
 * checks or derived values. EventDatabase.insert copies each getter into its own column, and
 * queryAll rebuilds a record by calling each setter. A field added here therefore also needs a
 * column in onCreate and a line in both of those methods.
 */
package com.drateno.plugin.dmp.drateno.constants;

/**
 * One stored analytics record: an "event" or a "launch".
 */
public class EventRecord {
    /**
     * Nothing here limits type to particular values; any string, or null, is stored as given.
     */
    private String type;
    private String sessionId;
    /**
     * Kept as text, matching the TEXT column it is stored in; no format is checked here.
     */
    private String timestamp;
    private String deviceId;
    private String channel;
    private String clientVersion;
    private String eventId;
    /**
     * Stored whole in the event_data column; any structure inside the string is neither built nor
     * checked here.
     */
    private String eventData;
    private String os;
    private String osVersion;
    private String phoneVersion;
    private String deviceName;
    private String bundleId;
    private String info;
    private String terminal;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventData() {
        return eventData;
    }

    public void setEventData(String eventData) {
        this.eventData = eventData;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getPhoneVersion() {
        return phoneVersion;
    }

    public void setPhoneVersion(String phoneVersion) {
        this.phoneVersion = phoneVersion;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    @Override
    public String toString() {
        // Prints every field, with null ones shown as "null", including deviceId and info, so the
        // output carries device-identifying values.
        return "EventRecord{type=" + type + ", sessionId=" + sessionId + ", timestamp=" + timestamp
                + ", deviceId=" + deviceId + ", channel=" + channel + ", clientVersion=" + clientVersion
                + ", eventId=" + eventId + ", eventData=" + eventData + ", os=" + os + ", osVersion=" + osVersion
                + ", phoneVersion=" + phoneVersion + ", deviceName=" + deviceName + ", bundleId=" + bundleId
                + ", info=" + info + ", terminal=" + terminal + "}";
    }
}
