/*
 * Turns one row read from SQLite, held as a list of named SqlValue cells, into the domain object
 * for the table it came from. toDbModel picks a branch from the table name and either passes the
 * whole row to a model's init or reads each column itself with findValue and a cast to the
 * SqlValue variant that column must hold. Some columns hold JSON text (report packages, changed
 * keys, A/B test parameters, conditions and involvement) that is parsed here or by a parser in the
 * model. Missing or wrongly typed columns make a cast throw. Only the report package fields and
 * the involvement JSON fall back to defaults and log the failure.
 */
package com.eltenix.analytics.internal.storage.sqlite

import com.eltenix.analytics.external.analytics.getAccrualType
import com.eltenix.analytics.internal.backend.repository.Parameter
import com.eltenix.analytics.internal.backend.repository.UserProperties
import com.eltenix.analytics.internal.backend.repository.json.JsonParameterParser
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.domain.ElteNixUuid
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.SdkTools
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.abTests.AbTest
import com.eltenix.analytics.internal.domain.events.abTests.AbTestExperimentState
import com.eltenix.analytics.internal.domain.events.abTests.AbTestInvolvement
import com.eltenix.analytics.internal.domain.events.abTests.AbTestProject
import com.eltenix.analytics.internal.domain.events.correncyPayment.PaymentMark
import com.eltenix.analytics.internal.domain.events.correncyPayment.Subscription
import com.eltenix.analytics.internal.domain.events.currencyAccrual.AccrualResourceType
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrual
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualResource
import com.eltenix.analytics.internal.domain.events.people.PeopleCard
import com.eltenix.analytics.internal.domain.events.people.PeopleCardMapper
import com.eltenix.analytics.internal.domain.events.reports.Report
import com.eltenix.analytics.internal.domain.events.reports.ReportPackage
import com.eltenix.analytics.internal.domain.events.tutorial.TutorialMarkEntry
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.storage.EventParam
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Wraps the cells of one row. Each EventParam pairs a column name with its SqlValue.
 */
internal data class SelectRecords(val data: List<EventParam>) {

    /**
     * Scans the cells in order and returns the value of the first one with this exact name, so
     * with duplicate names the first wins. Returns null when no cell has the name.
     */
    fun findValue(name: String): SqlValue? {
        return data.find { it.name == name }?.value
    }

    /**
     * Each branch checks whether the known name contains tableName, and branches are tried top to
     * bottom. So "abTestExperiments" stops at the experiments branch, while
     * "abTestExperimentsState" is too long to match that literal and reaches the state branch.
     * Every cast below expects the column to be present with that exact SqlValue variant,
     * otherwise the cast throws.
     */
    fun toDbModel(tableName: String): DbModel {
        // The model is chosen by the first known table name that contains the given name
        return when {
            "projects".contains(tableName) -> Project.init(this)
            "users".contains(tableName) -> User.init(this)
            "deviceIdentifiers".contains(tableName) -> DeviceIdentifiers.init(this)
            "events".contains(tableName) -> EventObject.init(this)
            "reports".contains(tableName) -> {
                val packages = mutableListOf<ReportPackage>()

                // A null packagesJson column leaves packages empty, and Report still gets the null
                // raw text.
                val packagesJson = (findValue("packagesJson") as SqlValue.StringOrNull).value
                if (packagesJson != null) {
                    // Malformed JSON, or a missing "packages" array, throws JSONException here.
                    // Only the per-field reads below are guarded.
                    val packagesOfJsonArray = JSONObject(packagesJson).getJSONArray("packages")
                    for (i in 0 until packagesOfJsonArray.length()) {
                        val pack = packagesOfJsonArray.get(i) as JSONObject
                        // Each field is read in its own try, so one bad field logs an error and
                        // takes a default ("" , null or 0L) without dropping the rest of the
                        // package.
                        val language = try { pack.get("language") as String }catch (e: Exception){"".also { Logger.error("",e) }}
                        // A missing key makes get throw, and a JSON null cannot be cast to
                        // String?. Both cases end in the catch and give null.
                        val appVersion = try { pack.get("appVersion") as String? }catch (e: Exception){null.also { Logger.error("",e) }}
                        val appBuildVersion = try { pack.get("appBuildVersion") as String? }catch (e: Exception){null.also { Logger.error("",e) }}
                        val sdkVersion = try { pack.get("sdkVersion") as String }catch (e: Exception){"".also { Logger.error("",e) }}
                        // getLong also accepts other JSON numbers and numeric strings. A missing
                        // or non-numeric value gives 0L.
                        val sdkCodeVersion = try { pack.getLong("sdkCodeVersion") }catch (e: Exception){0L.also { Logger.error("",e) }}
                        val engine = try { pack.get("engine") as String }catch (e: Exception){"".also { Logger.error("",e) }}
                        // isNull is true for a missing key as well as a JSON null, so those cases
                        // give "" without logging. Only a non-string value reaches the catch.
                        val installationSource = try { if (!pack.isNull("installationSource")) pack.get("installationSource") as String else "" }catch (e: Exception){"".also { Logger.error("",e) }}
                        val bundle = try { pack.get("bundle") as String? }catch (e: Exception){null.also { Logger.error("",e) }}
                        // On any failure the whole list becomes null, not empty, even if some
                        // elements were read.
                        val events =
                            try {
                                val eventOfJsonArray = pack.getJSONArray("events")
                                val events = mutableListOf<String>()
                                for (i in 0 until eventOfJsonArray.length()){
                                    val event = eventOfJsonArray.get(i)
                                    // Elements are kept as their toString form, so a nested object
                                    // is stored as its JSON text.
                                    events.add(event.toString())
                                }
                                events
                            }
                            catch (e: Exception){null.also { Logger.error("",e) }}

                        packages.add(ReportPackage(language,
                            appVersion,
                            appBuildVersion,
                            sdkVersion,
                            sdkCodeVersion,
                            bundle,
                            engine,
                            installationSource,
                            events))
                    }
                }
                // The row identifiers are read after the packages, so a bad packages JSON throws
                // before these casts run.
                val id = (findValue("_id") as SqlValue.Long).value
                val userId = (findValue("userId") as SqlValue.Long).value
                val uuid = (findValue("uuid") as SqlValue.String).value
                Report(id,
                    userId,
                    packagesJson,
                    packages,
                    uuid)
            }
            "currencyAccrualResources".contains(tableName) -> {
                val id = (findValue("_id") as SqlValue.Long).value
                val userId = (findValue("userId") as SqlValue.Long).value
                // The stored code is a Long and is handed to getAccrualType to get the type.
                val type = getAccrualType((findValue("type") as SqlValue.Long).value)
                val name = (findValue("name") as SqlValue.String).value
                val amount = (findValue("amount") as SqlValue.Long).value
                val source = (findValue("source") as SqlValue.String).value
                val timestamp = (findValue("timestamp") as SqlValue.Long).value
                CurrencyAccrual(id,
                    userId,
                    type,
                    name,
                    amount,
                    source,
                    timestamp)
            }
            "levelResource".contains(tableName) -> {
                val id = (findValue("_id") as SqlValue.Long).value
                val userId = (findValue("userId") as SqlValue.Long).value
                val type = (findValue("type") as SqlValue.Long).value
                // first throws NoSuchElementException when no AccrualResourceType has this code.
                val resourceType = AccrualResourceType.values().first{ it.code == type}
                val name = (findValue("name") as SqlValue.String).value
                val amount = (findValue("amount") as SqlValue.Long).value
                CurrencyAccrualResource(id,
                    userId,
                    resourceType,
                    name,
                    amount)
            }
            "paymentMarks".contains(tableName) -> {
                val id = (findValue("_id") as SqlValue.Long).value
                val projectId = (findValue("projectId") as SqlValue.Long).value
                val orderId = (findValue("orderId") as SqlValue.String).value
                PaymentMark(id,
                    projectId,
                    orderId)
            }
            "tutorialMarkEntry".contains(tableName) -> {
                val id = (findValue("_id") as SqlValue.Long).value
                val userId = (findValue("userId") as SqlValue.Long).value
                // step is stored as SqlValue.Int, unlike the Long identifiers, so reading it as
                // Long would fail the cast.
                val step = (findValue("step") as SqlValue.Int).value
                TutorialMarkEntry(id,
                    userId,
                    step)
            }
            "peopleCards".contains(tableName) -> {
                val json = (findValue("json") as SqlValue.String).value
                val changedKeysJson = (findValue("changedKeys") as SqlValue.String).value
                val id = (findValue("_id") as SqlValue.Long).value
                val userId = (findValue("userId") as SqlValue.Long).value
                // The raw json is parsed here and also passed on unchanged to PeopleCard next to
                // the parsed card.
                val peopleCard = PeopleCardMapper.parse(json)
                val changedKeys = mutableListOf<String>()
                // An empty column means no changed keys and skips parsing. Any other text must be
                // a JSON array.
                if (changedKeysJson != ""){
                    JSONArray(changedKeysJson).run {
                        for (i in 0 until length()){
                            val element = get(i)
                            // Every element must be a JSON string. A number or object throws
                            // ClassCastException.
                            changedKeys.add(element as String)
                        }
                    }
                }
                // updated and cleared are read as SqlValue.Boolean.
                val updated = (findValue("updated") as SqlValue.Boolean).value
                val cleared = (findValue("cleared") as SqlValue.Boolean).value
                PeopleCard(id,
                    userId,
                    json,
                    peopleCard,
                    changedKeys,
                    updated,
                    cleared)
            }
            "sdkTools".contains(tableName) -> SdkTools.init(this)
            "elteNixUuid".contains(tableName) -> ElteNixUuid.init(this)
            "subscriptions".contains(tableName) -> {
                val id = (findValue("_id") as SqlValue.Long).value
                val projectId = (findValue("projectId") as SqlValue.Long).value
                // alreadySendRestoreEvent is read as a SqlValue.Boolean.
                val alreadySendRestoreEvent = (findValue("alreadySendRestoreEvent") as SqlValue.Boolean).value
                Subscription(id,
                    projectId,
                    alreadySendRestoreEvent)
            }
            "abTestProject".contains(tableName) -> {
                val id = (findValue("_id") as SqlValue.Long).value
                val projectId = (findValue("projectId") as SqlValue.Long).value
                val version = (findValue("version") as SqlValue.Long).value
                val userPropertiesJson = (findValue("userProperties") as SqlValue.StringOrNull).value
                // A null userProperties column gives null properties. Otherwise the text goes to
                // UserProperties.parser.
                val userProperties = userPropertiesJson?.let { UserProperties.parser.parse(userPropertiesJson) }
                AbTestProject(id,
                    projectId,
                    version,
                    userProperties)
            }
            "abTestExperiments".contains(tableName) -> {
                val id = (findValue("_id") as SqlValue.Long).value
                val projectId = (findValue("projectId") as SqlValue.Long).value
                val experimentId = (findValue("experimentId") as SqlValue.Long).value
                // The creation, update and completion dates are all stored as Long cells, and
                // completionDate must be present like the others.
                val creationDate = (findValue("creationDate") as SqlValue.Long).value
                val updateDate = (findValue("updateDate") as SqlValue.Long).value
                val completionDate = (findValue("completionDate") as SqlValue.Long).value
                val isTesting = (findValue("isTesting") as SqlValue.Boolean).value
                val parametersJson = (findValue("parameters") as SqlValue.String).value
                // The parameters column must hold a JSON array. Malformed text throws
                // JSONException here before JsonParameterParser runs.
                val parameters: List<Parameter> = JsonParameterParser().parse(JSONArray(parametersJson))
                val conditionsJson = (findValue("conditions") as SqlValue.String).value
                // The raw conditions text is passed unparsed to AbTest.parseConditions.
                val conditions = AbTest.parseConditions(conditionsJson)
                AbTest(id,
                    projectId,
                    experimentId,
                    creationDate,
                    updateDate,
                    completionDate,
                    isTesting,
                    parameters,
                    conditions)
            }
            "abTestExperimentsState".contains(tableName) -> {
                val id = (findValue("_id") as SqlValue.Long).value
                val userId = (findValue("userId") as SqlValue.Long).value
                val experimentId = (findValue("experimentId") as SqlValue.Long).value
                val runAbility = (findValue("runAbility") as SqlValue.Boolean).value
                // The involvement column holds either null or a JSON object with "id" and "group".
                val involvementJson = (findValue("involvement") as SqlValue.StringOrNull).value
                // involvement is null both when the column is null and when its JSON is malformed
                // or lacks a field. In the second case the JSONException is logged.
                val involvement =  involvementJson?.let {
                    try{
                        val involvementObject = JSONObject(it)
                        // This id is local to the lambda and shadows the row id. It is the
                        // involvement id, while the row's _id from above is still what goes to
                        // AbTestExperimentState.
                        val id = involvementObject.getLong("id")
                        val group = involvementObject.getString("group")
                        AbTestInvolvement(id, group)
                    } catch (e: JSONException){
                        Logger.error("EventExperiment",e)
                        null
                    }
                }
                // runAbility comes from a Boolean cell, and involvement may be null as described
                // above.
                AbTestExperimentState(id,
                    userId,
                    experimentId,
                    runAbility,
                    involvement)
            }
            else -> throw UnsupportedOperationException("DbModel with tableName $tableName has no associated object")
        }
    }
}
