/*
 * Describes the device as a single event with the code di, carrying OS, display, hardware, time
 * zone, ad-tracking and identifier fields. The json getter rebuilds the JSON on every read, and
 * toString writes the same fields as tab-indented lines. Both leave out a null androidId or
 * instanceId, and an advertising id that is null or flagged by isInvalidAdvertisingId. equals and
 * hashCode cover every constructor field but not the creation-time timestamp.
 */
package com.eltenix.analytics.internal.domain.events

import com.eltenix.analytics.internal.utils.isInvalidAdvertisingId
import org.json.JSONObject

/**
 * androidId, instanceId and deviceType are mutable and feed equals and hashCode, so changing them
 * after the event is placed in a hash-based collection leaves it filed under a stale hash.
 */
class DeviceInfoEvent(
    val osVersion: String,
    val os: String,
    val displayPpi: Int,
    val displayResolution: String,
    val displayDiagonal: Double,
    val manufacturer: String,
    val model: String,
    val timeZoneOffset: Int,
    val screenDensity: Int,
    val limitAdTrackingEnabled: Boolean,
    val userAgent: String,
    var androidId: String?,
    val advertisingId: String?,
    val uuid: String,
    var instanceId: String?,
    var deviceType: Int
) : Event {
    override val code = "di"
    private val timestamp: Long = System.currentTimeMillis()

    /**
     * Reads the mutable fields at the moment of access, so a change to androidId, instanceId or
     * deviceType after construction shows up in later json output.
     */
    override val json: String
        get() {
            val obj = JSONObject()
            obj.accumulate("code", code)
            obj.accumulate("timestamp", timestamp)
            obj.accumulate("osVersion", osVersion)
            obj.accumulate("os", os)
            obj.accumulate("displayPpi", displayPpi)
            obj.accumulate("displayResolution", displayResolution)
            obj.accumulate("displayDiagonal", displayDiagonal)
            obj.accumulate("manufacturer", manufacturer)
            obj.accumulate("model", model)
            // screenDensity is not among the serialised fields, although equals and hashCode
            // include it.
            obj.accumulate("timeZoneOffset", timeZoneOffset)
            obj.accumulate("isLimitAdTrackingEnabled", limitAdTrackingEnabled)
            obj.accumulate("userAgent", userAgent)
            if (androidId != null) {
                obj.accumulate("androidId", androidId)
            }
            // The advertising id is checked here only for output; equals and hashCode still
            // compare the raw value, so two events differing only in an invalid id are unequal.
            if (advertisingId != null && !advertisingId.isInvalidAdvertisingId()) {
                obj.accumulate("advertisingId", advertisingId)
            }
            obj.accumulate("uuid", uuid)
            if (instanceId != null) {
                obj.accumulate("instanceId", instanceId)
            }
            obj.accumulate("deviceType", deviceType)
            return obj.toString()
        }

    override fun hashCode(): Int {
        var result = osVersion.hashCode()
        result = 31 * result + os.hashCode()
        result = 31 * result + displayPpi.hashCode()
        result = 31 * result + displayResolution.hashCode()
        result = 31 * result + displayDiagonal.hashCode()
        result = 31 * result + manufacturer.hashCode()
        result = 31 * result + model.hashCode()
        result = 31 * result + timeZoneOffset.hashCode()
        result = 31 * result + screenDensity.hashCode()
        // The Boolean is folded in as 1 or 0 before the multiply-by-31 step.
        result = 31 * result + (if (limitAdTrackingEnabled) 1 else 0)
        result = 31 * result + userAgent.hashCode()
        // Kotlin's hashCode on a nullable value yields 0 for null, so a missing androidId,
        // advertisingId or instanceId adds 0 at its step.
        result = 31 * result + androidId.hashCode()
        result = 31 * result + advertisingId.hashCode()
        result = 31 * result + uuid.hashCode()
        result = 31 * result + instanceId.hashCode()
        result = 31 * result + deviceType.hashCode()
        return result
    }

    override fun toString(): String {
        val description = StringBuffer()
        description.append("\n\t code: $code\n")
        description.append("\t timestamp: $timestamp\n")
        description.append("\t osVersion: $osVersion\n")
        description.append("\t os: $os\n")
        description.append("\t displayPpi: $displayPpi\n")
        description.append("\t displayResolution: $displayResolution\n")
        description.append("\t displayDiagonal: $displayDiagonal\n")
        description.append("\t manufacturer: $manufacturer\n")
        description.append("\t model: $model\n")
        description.append("\t timeZoneOffset: $timeZoneOffset\n")
        description.append("\t isLimitAdTrackingEnabled: $limitAdTrackingEnabled\n")
        description.append("\t userAgent: $userAgent\n")
        if (androidId != null) {
            description.append("\t androidId: $androidId\n")
        }
        if (advertisingId != null && !advertisingId.isInvalidAdvertisingId()) {
            description.append("\t advertisingId: $advertisingId\n")
        }
        description.append("\t uuid: $uuid\n")
        if (instanceId != null) {
            description.append("\t instanceId: $instanceId\n")
        }
        description.append("\t deviceType: $deviceType\n")
        return description.toString()
    }

    /**
     * Compares the fields one by one and returns false at the first mismatch; timestamp is never
     * checked.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceInfoEvent) return false
        if (osVersion != other.osVersion) return false
        if (os != other.os) return false
        if (displayPpi != other.displayPpi) return false
        if (displayResolution != other.displayResolution) return false
        if (displayDiagonal != other.displayDiagonal) return false
        if (manufacturer != other.manufacturer) return false
        if (model != other.model) return false
        if (timeZoneOffset != other.timeZoneOffset) return false
        if (screenDensity != other.screenDensity) return false
        if (limitAdTrackingEnabled != other.limitAdTrackingEnabled) return false
        if (userAgent != other.userAgent) return false
        if (androidId != other.androidId) return false
        if (advertisingId != other.advertisingId) return false
        if (uuid != other.uuid) return false
        if (instanceId != other.instanceId) return false
        if (deviceType != other.deviceType) return false
        return true
    }

}
