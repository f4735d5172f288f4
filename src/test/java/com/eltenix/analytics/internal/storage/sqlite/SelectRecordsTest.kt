/*
 * Inserts rows into a real DatabaseHelper database and reads them back through the select
 * extension and toDbModel. It checks that each table's rows become its domain model, with JSON
 * columns parsed and columns left unset given default values. The insert and read helpers keep the
 * tests down to column names and types. read maps each name and ColumnType pair to a
 * SelectParameter and converts every returned record for the named table. Expected _id values of 1
 * and 2 assume each table starts empty in every test.
 */
package com.eltenix.analytics.internal.storage.sqlite

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.events.abTests.AbTestExperimentState
import com.eltenix.analytics.internal.domain.events.abTests.AbTestInvolvement
import com.eltenix.analytics.internal.domain.events.currencyAccrual.AccrualResourceType
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualResource
import com.eltenix.analytics.internal.domain.events.people.PeopleCard
import com.eltenix.analytics.internal.domain.events.reports.Report
import com.eltenix.analytics.internal.domain.events.reports.ReportPackage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SelectRecordsTest {
    private val database: SQLiteDatabase = DatabaseHelper(RuntimeEnvironment.getApplication()).writableDatabase

    /**
     * Int and Long keep their numeric type, null becomes SQL NULL, and anything else is stored as
     * its toString text. Flags are therefore passed as 1 or 0.
     */
    private fun insert(table: String, vararg values: Pair<String, Any?>) {
        val row = ContentValues()
        values.forEach { (name, value) ->
            when (value) {
                null -> row.putNull(name)
                is Long -> row.put(name, value)
                is Int -> row.put(name, value)
                else -> row.put(name, value.toString())
            }
        }
        database.insertOrThrow(table, null, row)
    }

    private fun read(table: String, vararg columns: Pair<String, ColumnType>, where: String? = null, args: Array<String>? = null) =
        database.select(table, columns.map { SelectParameter(it.first, it.second) }, where, args).map { it.toDbModel(table) }

    @Test
    fun reportsComeBackWithTheirPackages() {
        // The first package lists its events as an object and a plain string. The second omits
        // appVersion, appBuildVersion and bundle and has a null installationSource.
        val packagesJson = """{"packages":[
            {"language":"en","appVersion":"1.2","appBuildVersion":"12","sdkVersion":"1.0.0","sdkCodeVersion":100,
             "engine":"native","installationSource":"store","bundle":"com.app","events":[{"code":"al"},"x"]},
            {"language":"de","sdkVersion":"1.0.0","sdkCodeVersion":100,"engine":"native","installationSource":null,"events":[]}
        ]}"""
        insert("reports", "userId" to 1L, "packagesJson" to packagesJson, "uuid" to "u-1")
        insert("reports", "userId" to 2L, "packagesJson" to null)

        val reports = read(
            "reports", "_id" to ColumnType.Long, "userId" to ColumnType.Long,
            "packagesJson" to ColumnType.StringOrNull, "uuid" to ColumnType.String
        )

        // ReportPackage takes bundle before engine and installationSource, unlike the JSON order.
        // Omitted fields read as null, a null installationSource reads as "", and an object event
        // is kept as its JSON text.
        val packages = listOf(
            ReportPackage("en", "1.2", "12", "1.0.0", 100, "com.app", "native", "store", listOf("""{"code":"al"}""", "x")),
            ReportPackage("de", null, null, "1.0.0", 100, null, "native", "", emptyList())
        )
        // A NULL packagesJson gives no packages. The second row, inserted without a uuid, is
        // expected to read back with "{}".
        assertEquals(listOf(Report(1, 1, packagesJson, packages, "u-1"), Report(2, 2, null, emptyList(), "{}")), reports)
    }

    @Test
    fun rowsComeBackAsTheirTablesModels() {
        insert("peopleCards", "userId" to 1L, "json" to """{"name":"Ann","age":30}""", "updated" to 1, "changedKeys" to """["name"]""")
        insert("peopleCards", "userId" to 2L)
        insert("levelResource", "userId" to 1L, "type" to 3L, "name" to "gold", "amount" to 40L)
        insert("abTestExperimentsState", "userId" to 1L, "experimentId" to 5L, "runAbility" to 1, "involvement" to """{"id":5,"group":"B"}""")
        insert("abTestExperimentsState", "userId" to 1L, "experimentId" to 6L, "runAbility" to 0, "involvement" to """{"id":6}""")
        insert("projects", "applicationKey" to "key-1", "activeUserId" to 1L, "trackingAvailable" to 1, "applicationVersion" to "2.0")

        // Stored JSON is expected to be parsed into a map and the changedKeys text into a list,
        // with 1 in updated read as true. A row with only userId reads as "[]" with an empty map
        // and list and both flags false.
        assertEquals(
            listOf(
                PeopleCard(1, 1, """{"name":"Ann","age":30}""", mapOf("name" to "Ann", "age" to 30), listOf("name"), true, false),
                PeopleCard(2, 2, "[]", emptyMap(), emptyList(), false, false)
            ),
            read(
                "peopleCards", "_id" to ColumnType.Long, "userId" to ColumnType.Long, "json" to ColumnType.String,
                "changedKeys" to ColumnType.String, "updated" to ColumnType.Boolean, "cleared" to ColumnType.Boolean
            )
        )
        // Rows of levelResource come back as CurrencyAccrualResource, with type 3 mapped to
        // Bought.
        assertEquals(
            listOf(CurrencyAccrualResource(1, 1, AccrualResourceType.Bought, "gold", 40)),
            read(
                "levelResource", "_id" to ColumnType.Long, "userId" to ColumnType.Long, "type" to ColumnType.Long,
                "name" to ColumnType.String, "amount" to ColumnType.Long
            )
        )
        val stateColumns = arrayOf(
            "_id" to ColumnType.Long, "userId" to ColumnType.Long, "experimentId" to ColumnType.Long,
            "runAbility" to ColumnType.Boolean, "involvement" to ColumnType.StringOrNull
        )
        // The where clause and its bound "6" keep only the second row. Its involvement lacks a
        // group, so it reads as null.
        assertEquals(
            listOf(AbTestExperimentState(2, 1, 6, false, null)),
            read("abTestExperimentsState", *stateColumns, where = "experimentId = ?", args = arrayOf("6"))
        )
        // first() with no ORDER BY relies on rows coming back in insertion order.
        assertEquals(
            AbTestExperimentState(1, 1, 5, true, AbTestInvolvement(5, "B")),
            read("abTestExperimentsState", *stateColumns).first()
        )
        // Only applicationKey, activeUserId, trackingAvailable and applicationVersion are set. The
        // rest are expected at defaults: NULL for the texts, "{}" for configuration, zeros for the
        // numbers and false for isMigrated.
        assertEquals(
            listOf(Project(1, "key-1", 1, true, null, "2.0", null, "{}", null, 0, 0, false)),
            read(
                "projects", "_id" to ColumnType.Long, "applicationKey" to ColumnType.String,
                "activeUserId" to ColumnType.Long, "trackingAvailable" to ColumnType.Boolean,
                "applicationBundle" to ColumnType.StringOrNull, "applicationVersion" to ColumnType.StringOrNull,
                "applicationBuildVersion" to ColumnType.StringOrNull, "configuration" to ColumnType.String,
                "isReferralSent" to ColumnType.StringOrNull, "savedTime" to ColumnType.Long,
                "categoriesVersion" to ColumnType.Long, "isMigrated" to ColumnType.Boolean
            )
        )
    }

    /**
     * messagingCategory is a table in the schema, yet toDbModel is expected to have no model for
     * it and to throw.
     */
    @Test(expected = UnsupportedOperationException::class)
    fun unknownTableThrows() {
        SelectRecords(emptyList()).toDbModel("messagingCategory")
    }
}
