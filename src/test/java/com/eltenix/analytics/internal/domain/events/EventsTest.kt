/*
 * Checks how events turn into JSON and text. Groups that are empty or null are left out, each
 * event type writes its own fixed code, and an id of only zeros and dashes is dropped. It also
 * checks that events built at different moments still compare equal.
 */
package com.eltenix.analytics.internal.domain.events

import com.eltenix.analytics.internal.domain.events.progressionEvent.ProgressionEvent
import com.eltenix.analytics.internal.domain.events.progressionEvent.ProgressionParameters
import com.eltenix.analytics.internal.domain.events.push.PushTokenEvent
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EventsTest {

    @Test
    fun levelUpKeepsFilledGroupsAndLeavesOutEmptyOnes() {
        val event = LevelUpEvent(
            level = 3, sessionId = 7,
            balance = ResourceAmounts(mapOf("gold" to 100L)),
            spent = ResourceAmounts(mapOf("gold" to 20L)),
            earned = ResourceAmounts(emptyMap()),
            bought = null,
            inProgress = listOf("quest")
        )
        // Parses the event's json text back into an object so single keys can be checked.
        val json = JSONObject(event.json)

        assertEquals("lu", json.getString("code"))
        assertEquals(3, json.getInt("level"))
        assertEquals(100L, json.getJSONObject("balance").getLong("gold"))
        assertEquals(20L, json.getJSONObject("spent").getLong("gold"))
        // An empty map and a null both leave the group out of the JSON, rather than writing it
        // present and empty.
        assertFalse(json.has("earned"))
        assertFalse(json.has("bought"))
        assertEquals("quest", json.getJSONArray("inProgress").getString(0))
        // The text form puts each group under a tab-indented label, with one line per resource a
        // tab deeper.
        assertTrue(event.toString().contains("\t spent: \n\t\tresource: gold amount: 20 \n"))
    }

    @Test
    fun progressionEventGivesParametersAndResourcesAndComparesWithoutTimestamp() {
        fun event() = ProgressionEvent(
            sessionId = 1, level = 2, name = "cave",
            parameters = ProgressionParameters(success = true, duration = 30, difficulty = null, source = "map"),
            spent = ResourceAmounts(mapOf("energy" to 5L)),
            earned = ResourceAmounts(mapOf("gold" to 50L))
        )
        val first = event()
        val json = JSONObject(first.json)
        val parameters = json.getJSONObject("parameters")

        assertEquals("pe", json.getString("code"))
        assertEquals(true, parameters.getBoolean("success"))
        assertEquals(30, parameters.getInt("duration"))
        assertEquals("map", parameters.getString("source"))
        // A null parameter is omitted rather than written as JSON null.
        assertFalse(parameters.has("difficulty"))
        assertEquals(5L, json.getJSONObject("spent").getLong("energy"))
        assertEquals(50L, json.getJSONObject("earned").getLong("gold"))
        assertTrue(first.toString().contains("\t earned: \n\t\tresource: gold amount: 50 \n"))

        // The pause lets any time read at construction differ, so the equality and hash checks
        // show that it plays no part.
        Thread.sleep(2)
        val second = event()
        assertEquals(first, second)
        assertEquals(first.hashCode(), second.hashCode())
    }

    @Test
    fun deviceInfoLeavesOutAnAllZeroAdvertisingId() {
        fun event(advertisingId: String?) = DeviceInfoEvent(
            "15", "Android", 420, "1080x2400", 6.1, "Maker", "Model", 10800, 3, true,
            "agent", "android-id", advertisingId, "uuid-1", null, 1
        )
        val hidden = JSONObject(event("00000000-0000-0000-0000-000000000000").json)
        val shown = JSONObject(event("38400000-8cf0-11bd-b23e-10b96e40000d").json)

        // An id made only of zeros and dashes drops both advertisingId and instanceId, while
        // androidId is still sent.
        assertFalse(hidden.has("advertisingId"))
        assertFalse(hidden.has("instanceId"))
        assertEquals("android-id", hidden.getString("androidId"))
        assertEquals(true, hidden.getBoolean("isLimitAdTrackingEnabled"))
        // A normal id is kept unchanged.
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", shown.getString("advertisingId"))
    }

    @Test
    fun pushTokenEventAlwaysSendsItsOwnCode() {
        val event = PushTokenEvent("any", 1000L, null, "token-1", true)
        val json = JSONObject(event.json)

        // The code is always pt, whatever the first constructor argument says.
        assertEquals("pt", json.getString("code"))
        assertEquals("token-1", json.getString("token"))
        // The JSON has no sessionId key for this event.
        assertFalse(json.has("sessionId"))
        // Equality still compares the first argument, so the same JSON output does not make two
        // events equal.
        assertEquals(PushTokenEvent("any", 1000L, null, "token-1", true), event)
        assertFalse(event == PushTokenEvent("pt", 1000L, null, "token-1", true))
    }
}
