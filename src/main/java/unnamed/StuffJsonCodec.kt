/*
 * Turns six reply classes into a JSONObject and rebuilds them from one, so a decoded reply can be
 * stored or handed on as JSON. toJson tests the reply's class, writes its type code and copies its
 * fields into an inner object; fromJson switches on that code, creates a new instance and refills
 * the fields from the same keys. Byte buffers are read back with Android's Base64 at flag 0, and
 * Int-keyed tables and arrays pass through the private join and split helpers, which have to
 * mirror each other for a value to survive a round trip. The companion keeps no state, so the
 * calls can come in any order.
 */
package unnamed

import com.evtanix.middleware.data.mobile.StuffCurveStruct
import com.evtanix.middleware.data.mobile.StuffTableStruct
import android.util.Base64 as BASE64
import java.util.Hashtable
import kotlin.jvm.JvmStatic
import org.json.JSONObject

/**
 * Converts ResponseData subtypes to and from a JSON envelope of the form {"data_type": code,
 * "data": {...}}. The codes 1 to 6 written by toJson must match the branches in fromJson.
 * Int-keyed tables become JSON objects with decimal string keys, and arrays become comma-joined
 * strings.
 */
class StuffJsonCodec {
    companion object Converter {

        //stuffBaseStruct -> JSONObject
        @JvmStatic
        fun toJson(stuffBaseStruct: ResponseData): JSONObject? {
            // Branches are tested in order and the first matching type wins, so a subtype has to
            // be checked before any type it extends. Any other type returns null and builds no
            // envelope.
            val json = JSONObject()
            // Filled by whichever branch matches; it is put under "data" only after the if chain,
            // so every branch writes into this one object.
            val dataJson = JSONObject()
            // Code 1 writes two counters and three Int-keyed tables, whose values fromJson reads
            // back as strings for contentTable and as ints for colorTable and typeTable.
            if (stuffBaseStruct is DataPacket) {
                json.put("data_type", 1)
                //ctrlcount
                dataJson.put("ctrlCount", stuffBaseStruct.ctrlCount)
                //focusIndex
                dataJson.put("focusIndex", stuffBaseStruct.focusIndex)
                //content table
                val contentTableJson = JSONObject()
                // JSON object keys are strings, so each Int key is written in decimal form, for
                // example 3 becomes "3", and fromJson turns it back with toInt. A null table still
                // yields an empty object.
                stuffBaseStruct.contentTable?.run {
                    // run makes the table the receiver, so entries is its own entry set; Hashtable
                    // iteration order is unspecified, so the key order in the JSON follows no
                    // rule.
                    entries.forEach {
                        contentTableJson.put(
                            it.key.toString(),
                            it.value
                        )
                    }
                }
                dataJson.put("contentTable", contentTableJson)
                //colorTable
                val colorTableJson = JSONObject()
                // The null check that matters is the one on colorTable: the ?. on the reply itself
                // never skips, since the is-check already proved it non-null.
                stuffBaseStruct?.colorTable?.run {
                    entries.forEach {
                        colorTableJson.put(
                            it.key.toString(),
                            it.value
                        )
                    }
                }
                dataJson.put("colorTable", colorTableJson)

                //typetable
                val typeTableJson = JSONObject()
                // Same per-entry copy as the two tables above; a null typeTable still leaves an
                // empty "typeTable" object in place.
                stuffBaseStruct?.typeTable?.run {
                    entries.forEach {
                        typeTableJson.put(
                            it.key.toString(),
                            it.value
                        )
                    }
                }
                dataJson.put("typeTable", typeTableJson)

            } else if (stuffBaseStruct is StuffCurveStruct) {
                // Code 5 writes seven scalars, the cache buffer and four tables; the rows of
                // dataTable and dataTableCopy become comma-joined text of doubles.
                json.put("data_type", 5)
                //firstIndex
                dataJson.put("firstIndex", stuffBaseStruct.firstIndex)
                //totalPoint

                dataJson.put("totalPoint", stuffBaseStruct.totalPoint)
                //isChuQuanState
                dataJson.put("isChuQuanState", stuffBaseStruct.isChuQuanState)
                //hasErrorData
                dataJson.put("hasErrorData", stuffBaseStruct.hasErrorData)
                //isLocalCache
                dataJson.put("isLocalCache", stuffBaseStruct.isLocalCache)
                //isAttachCurve
                dataJson.put("isAttachCurve", stuffBaseStruct.isAttachCurve)
                //isLoadFromCache
                dataJson.put("isLoadFromCache", stuffBaseStruct.isLoadFromCache)
                //cacheBuffer
                dataJson.put(
                    "cacheBuffer",
                    Base643.encode(stuffBaseStruct.cacheBuffer, 0)
                )
                //extDataTable
                val dataTableJson = JSONObject()
                // Values are stored as strings, so fromJson gets them back as String whatever
                // their original type was.
                stuffBaseStruct?.extDataTable?.run {
                    entries.forEach {
                        dataTableJson.put(
                            it.key.toString(),
                            it.value.toString()
                        )
                    }
                }
                dataJson.put("extDataTable", dataTableJson)

                //typeTable
                val typeTableJson = JSONObject()
                // Here typeTable values pass through toString, unlike codes 1 and 4, which put
                // them as they are; fromJson parses them back from strings for this code only.
                stuffBaseStruct?.typeTable?.run {
                    entries.forEach {
                        typeTableJson.put(
                            it.key.toString(),
                            it.value.toString()
                        )
                    }
                }
                dataJson.put("typeTable", typeTableJson)

                //dataTable
                val dataJson1 = JSONObject()
                // Example: a row [1.0, 2.5] under key 4 is written as "4": "1.0,2.5", and
                // splitDoubles reads back the same two values, since a Double's text form parses
                // to the same number.
                stuffBaseStruct?.dataTable?.run {
                    entries.forEach {
                        dataJson1.put(
                            it.key.toString(), joinDoubles(it.value)
                        )
                    }
                }
                dataJson.put("dataTable", dataJson1)
                //dataTableCopy
                val dataJson2 = JSONObject()
                // dataTableCopy takes the same joinDoubles path, so both tables follow the same
                // empty and null rules.
                stuffBaseStruct?.dataTableCopy?.run {
                    entries.forEach {
                        dataJson2.put(
                            it.key.toString(), joinDoubles(it.value)
                        )
                    }
                }
                dataJson.put("dataTableCopy", dataJson2)

            } else if (stuffBaseStruct is DialogStruct) {
                // Code 6 holds only flat fields; put with a null String removes the key, so a null
                // caption or button text comes back from fromJson as "" through optString.
                json.put("data_type", 6)
                dataJson.put("caption", stuffBaseStruct.caption)
                dataJson.put("content", stuffBaseStruct.content)
                dataJson.put("type", stuffBaseStruct.type)
                dataJson.put("id", stuffBaseStruct.id)
                dataJson.put("confirmText", stuffBaseStruct.confirmText)
                dataJson.put("cancelText", stuffBaseStruct.cancelText)
            } else if (stuffBaseStruct is BinaryMessage) {
                // Code 3 carries a type and two byte buffers, each turned into text by
                // Base643.encode with flag 0 before it goes into the JSON.
                json.put("data_type", 3)
                //type
                dataJson.put("type", stuffBaseStruct.type)
                //buffer
                dataJson.put("buffer", Base643.encode(stuffBaseStruct.buffer, 0))
                //cacheBuffer
                dataJson.put(
                    "cacheBuffer",
                    Base643.encode(stuffBaseStruct.cacheBuffer, 0)
                )
            } else if (stuffBaseStruct is StuffTableStruct) {
                // Code 4 flattens tableHead and tableId into one comma string each, for example
                // ["Name", "Price"] to "Name,Price" and [10, 11] to "10,11"; a comma inside a
                // header or cell text therefore comes back as an extra part.
                json.put("data_type", 4)
                //caption
                dataJson.put("caption", stuffBaseStruct.caption)
                //row
                dataJson.put("row", stuffBaseStruct.row)
                //col
                dataJson.put("col", stuffBaseStruct.col)
                //cacheBuffer
                dataJson.put(
                    "cacheBuffer",
                    Base643.encode(stuffBaseStruct.cacheBuffer, 0)
                )
                //tablehead
                dataJson.put("tableHead", joinStrings(stuffBaseStruct.tableHead))
                //tableid
                dataJson.put("tableId", joinInts(stuffBaseStruct.tableId))
                //typeTable
                val typeTableJson = JSONObject()
                // typeTable and extDataTable values are put as they are, and fromJson reads both
                // with optInt.
                stuffBaseStruct?.typeTable?.run {
                    entries.forEach {
                        typeTableJson.put(
                            it.key.toString(),
                            it.value
                        )
                    }
                }
                dataJson.put("typeTable", typeTableJson)
                //extDataTable
                val dataTableJson = JSONObject()
                stuffBaseStruct?.extDataTable?.run {
                    entries.forEach {
                        dataTableJson.put(
                            it.key.toString(),
                            it.value
                        )
                    }
                }
                dataJson.put("extDataTable", dataTableJson)
                //dataTable
                val dataJson2 = JSONObject()
                // Each row of strings becomes one comma string, for example key 2 with ["600000",
                // "--"] becomes "2": "600000,--".
                stuffBaseStruct?.dataTable?.run {
                    entries.forEach {
                        dataJson2.put(
                            it.key.toString(), joinStrings(it.value)
                        )
                    }
                }
                dataJson.put("dataTable", dataJson2)
                //colorTable
                val colorTableJson = JSONObject()
                // Each color row becomes decimal text such as "1,2"; splitInts parses it back, and
                // a null or empty row comes back as an empty array.
                stuffBaseStruct?.colorTable?.run {
                    entries.forEach {
                        colorTableJson.put(
                            it.key.toString(), joinInts(it.value)
                        )
                    }
                }
                dataJson.put("colorTable", colorTableJson)
            } else if (stuffBaseStruct is MessageStruct) {
                // Reached only when none of the five earlier checks matched; code 2 keeps four
                // flat fields.
                json.put("data_type", 2)
                dataJson.put("caption", stuffBaseStruct.caption)
                dataJson.put("content", stuffBaseStruct.content)
                dataJson.put("id", stuffBaseStruct.id)
                dataJson.put("type", stuffBaseStruct.type)
            } else {
                // Returning here skips both puts, so the caller gets null rather than an envelope
                // with no data.
                return null
            }
            // Every matched branch ends here, so a non-null result always has both "data_type" and
            // "data".
            json.put("data", dataJson)
            return json
        }

        //JSONObject -> stuffBaseStruct
        @JvmStatic
        fun fromJson(jsonObject: JSONObject): ResponseData? {
            // A missing or non-numeric "data_type" reads as 0 and falls to the else branch, which
            // returns null. Every known code reads fields from "data" without checking it for
            // null, so that object must be present.
            val structId = jsonObject.optInt("data_type")
            val dataJsonObj = jsonObject.optJSONObject("data")
            // msg stays null unless a branch below assigns it, so an unknown code returns null
            // without reading dataJsonObj at all.
            var msg: ResponseData? = null
            // Each branch builds a new object and sets its fields in turn; an exception part way
            // through, such as a bad key, leaves the call, so no half-filled object is returned.
            when (structId) {
                1 -> {
                    msg = DataPacket()
                    // optInt gives 0 for a missing or non-numeric value, so the counters never
                    // fail here.
                    msg.ctrlCount = dataJsonObj.optInt("ctrlCount")
                    msg.focusIndex = dataJsonObj.optInt("focusIndex")
                    // New tables replace the object's own, so only keys found in the JSON remain;
                    // Hashtable rejects null values, and optString and optInt never return null.
                    val contentTable = Hashtable<Int, String>()
                    val contentTableJson = dataJsonObj.optJSONObject("contentTable")
                    // Names such as "3" and "03" both turn into key 3, and the one visited last
                    // wins.
                    contentTableJson.keys()?.run {
                        while (hasNext()) {
                            val key = next()
                            // A key that is not a decimal integer makes toInt throw
                            // NumberFormatException. A missing value reads as "" through
                            // optString.
                            contentTable[key.toInt()] = contentTableJson.optString(key)
                        }
                    }
                    msg.contentTable = contentTable
                    val colorTable = Hashtable<Int, Int>()
                    val colorTableJson = dataJsonObj.optJSONObject("colorTable")
                    colorTableJson.keys()?.run {
                        while (hasNext()) {
                            val key = next()
                            // optInt also converts numeric strings, for example "5" gives 5, while
                            // a value that is not a number gives 0.
                            colorTable[key.toInt()] = colorTableJson.optInt(key)
                        }
                    }
                    msg.colorTable = colorTable
                    val typeTable = Hashtable<Int, Int>()
                    val typeTableJson = dataJsonObj.optJSONObject("typeTable")
                    typeTableJson.keys()?.run {
                        while (hasNext()) {
                            val key = next()
                            typeTable[key.toInt()] = typeTableJson.optInt(key)
                        }
                    }
                    msg.typeTable = typeTable
                }
                5 -> {
                    msg = StuffCurveStruct()
                    msg.firstIndex = dataJsonObj.optInt("firstIndex")
                    msg.totalPoint = dataJsonObj.optInt("totalPoint")
                    // optBoolean gives false when a flag is absent, and it also accepts the
                    // strings "true" and "false".
                    msg.hasErrorData = dataJsonObj.optBoolean("hasErrorData")
                    msg.isChuQuanState = dataJsonObj.optBoolean("isChuQuanState")
                    msg.isLocalCache = dataJsonObj.optBoolean("isLocalCache")
                    msg.isAttachCurve = dataJsonObj.optBoolean("isAttachCurve")
                    msg.isLoadFromCache = dataJsonObj.optBoolean("isLoadFromCache")
                    // A missing "cacheBuffer" reads as "" and decodes to an empty array; text that
                    // is not valid Base64 makes decode throw IllegalArgumentException.
                    msg.cacheBuffer = BASE64.decode(
                        dataJsonObj.optString("cacheBuffer"),
                        0
                    )

                    val extDataTable = Hashtable<Int, Any>()
                    val extDataTableJson = dataJsonObj.optJSONObject("extDataTable")
                    // Unlike the other codes, code 5 accepts a missing table and stores an empty
                    // one.
                    if (extDataTableJson != null) {
                        extDataTableJson.keys()?.run {
                            while (hasNext()) {
                                val key = next()
                                extDataTable[key.toInt()] = extDataTableJson.optString(key)
                            }
                        }
                    }
                    msg.extDataTable = extDataTable

                    val typeTable = Hashtable<Int, Int>()
                    val typeTableJson = dataJsonObj.optJSONObject("typeTable")
                    if (typeTableJson != null) {
                        typeTableJson.keys()?.run {
                            while (hasNext()) {
                                val key = next()
                                // toJson wrote these values as strings, so they are read as
                                // strings and then parsed. A non-numeric value throws
                                // NumberFormatException.
                                typeTable[key.toInt()] =
                                    typeTableJson.optString(key).toInt()
                            }
                        }
                    }
                    msg.typeTable = typeTable

                    // Example: key "0" holding "1.0,2.5" becomes row 0 = [1.0, 2.5], and ""
                    // becomes an empty array.
                    val dataTable = Hashtable<Int, DoubleArray>()
                    val dataTableJson = dataJsonObj.optJSONObject("dataTable")
                    if (dataTableJson != null) {
                        dataTableJson.keys()?.run {
                            while (hasNext()) {
                                val key = next()
                                // optString gives "" for a missing or null value, never null, so
                                // splitDoubles always gets text.
                                val divostr = dataTableJson.optString(key)
                                val doubleArray = divostr.let {
                                    splitDoubles(
                                        it
                                    )
                                }
                                dataTable[key.toInt()] = doubleArray
                            }
                        }
                    }
                    msg.dataTable = dataTable

                    // dataTableCopy is rebuilt with the same rules as dataTable, and a missing
                    // object leaves it empty.
                    val dataTableCopy = Hashtable<Int, DoubleArray>()
                    val dataTableCopyJson = dataJsonObj.optJSONObject("dataTableCopy")
                    if (dataTableCopyJson != null) {
                        dataTableCopyJson.keys()?.run {
                            while (hasNext()) {
                                val key = next()
                                val divostr = dataTableCopyJson.optString(key)
                                val doubleArray = divostr.let {
                                    splitDoubles(
                                        it
                                    )
                                }
                                dataTableCopy[key.toInt()] = doubleArray
                            }
                        }
                    }
                    msg.dataTableCopy = dataTableCopy
                }
                6 -> {
                    // Absent strings read as "" and absent ints as 0, so a dialog that lacks some
                    // keys still builds.
                    msg = DialogStruct()
                    msg.caption = dataJsonObj.optString("caption")
                    msg.content = dataJsonObj.optString("content")
                    msg.type = dataJsonObj.optInt("type")
                    msg.id = dataJsonObj.optInt("id")
                    msg.confirmText = dataJsonObj.optString("confirmText")
                    msg.cancelText = dataJsonObj.optString("cancelText")
                }
                3 -> {
                    // optString returns "" rather than null for a missing key, so these ?.
                    // branches always run. An absent "buffer" becomes an empty byte array.
                    msg = BinaryMessage(
                        dataJsonObj.optInt("type"),
                        dataJsonObj.optString("buffer")
                            ?.let { BASE64.decode(it, 0) },
                        dataJsonObj.optString("cacheBuffer")?.let {
                            BASE64.decode(
                                it,
                                0
                            )
                        }
                    )
                }
                4 -> {
                    // The constructor flag comes from "cacheable", which optBoolean reads as false
                    // when that key is absent.
                    msg = StuffTableStruct(dataJsonObj.optBoolean("cacheable"))
                    msg.caption = dataJsonObj.optString("caption")
                    msg.row = dataJsonObj.optInt("row")
                    msg.col = dataJsonObj.optInt("col")
                    msg.cacheBuffer =
                        BASE64.decode(
                            dataJsonObj.optString("cacheBuffer"),
                            0
                        )
                    val tablehead = dataJsonObj.optString("tableHead")
                    // An empty "tableHead" yields a one-element array holding "", because split
                    // always returns at least one part.
                    msg.tableHead = splitStrings(tablehead)
                    // Unlike tableHead, an empty "tableId" gives an empty IntArray, because
                    // splitInts checks for "" before splitting.
                    msg.tableId =
                        splitInts(dataJsonObj.optString("tableId"))

                    val typeTableJson = dataJsonObj.optJSONObject("typeTable")
                    val typeTable = Hashtable<Int, Int>()
                    // typeTable is read with optInt, so numeric strings convert and other values
                    // become 0.
                    typeTableJson.keys()?.run {
                        while (hasNext()) {
                            val key = next()
                            typeTable[key.toInt()] = typeTableJson.optInt(key)
                        }
                    }
                    msg.typeTable = typeTable

                    val extDataTableJson = dataJsonObj.optJSONObject("extDataTable")
                    val extDataTable = Hashtable<Int, Any>()
                    extDataTableJson.keys()?.run {
                        while (hasNext()) {
                            val key = next()
                            // Values are read with optInt, so an entry that is not numeric becomes
                            // 0.
                            extDataTable[key.toInt()] = extDataTableJson.optInt(key)
                        }
                    }
                    msg.extDataTable = extDataTable


                    val dataTableJson = dataJsonObj.optJSONObject("dataTable")
                    val dataTable = Hashtable<Int, Array<String>>()
                    // Example: "2": "600000,--" becomes row 2 = ["600000", "--"]; stripWhitespace
                    // drops tabs and line breaks inside the cells.
                    dataTableJson.keys()?.run {
                        while (hasNext()) {
                            val key = next()
                            val str = dataTableJson.optString(key)
                            dataTable[key.toInt()] = splitStrings(str)
                        }
                    }
                    msg.dataTable = dataTable

                    val colorTableJson = dataJsonObj.optJSONObject("colorTable")
                    val colorTable = Hashtable<Int, IntArray>()
                    // Each color row parses with splitInts, so "1,2" gives [1, 2] and an empty
                    // string gives an empty array.
                    colorTableJson.keys()?.run {
                        while (hasNext()) {
                            val key = next()
                            colorTable[key.toInt()] = splitInts(
                                colorTableJson.optString(key)
                            )
                        }
                    }
                    msg.colorTable = colorTable
                }
                2 -> {
                    // MessageStruct takes its type in the constructor; caption, content and id are
                    // set afterwards.
                    msg = MessageStruct(dataJsonObj.optInt("type"))
                    msg.caption = dataJsonObj.optString("caption")
                    msg.content = dataJsonObj.optString("content")
                    msg.id = dataJsonObj.optInt("id")
                }
                else -> {
                }
            }
            // The caller gets a ResponseData and has to check its subtype, such as DataPacket for
            // code 1.
            return msg
        }

        /**
         * This splits on commas after stripping and keeps empty parts, for example "a,,b" becomes
         * ["a", "", "b"].
         */
        private fun splitStrings(mstr: String): Array<String> {
            // Stripping runs once on the whole string, not on each part, so spaces after a comma
            // stay: " a, b" gives ["a", " b"].
            return stripWhitespace(mstr).split(",").toTypedArray()
        }

        /**
         * Null or "" gives an empty array. Each part is stripped before parsing, for example "
         * 1,\t2" becomes [1, 2]. An empty part, as in "1,,2", throws NumberFormatException.
         */
        private fun splitInts(intstr: String?): IntArray {
            // The empty check is on the raw text, so a lone space passes it, strips to "" and
            // makes toInt throw NumberFormatException.
            val strs =
                intstr?.takeIf { it.isNotEmpty() }?.split(",")
                    ?: return intArrayOf()
            return IntArray(strs.size) {
                stripWhitespace(strs[it]).toInt()
            }
        }

        //去除空格
        private fun stripWhitespace(string: String): String {
            // This trims both ends, then removes newlines, carriage returns and tabs anywhere.
            // Inner spaces are kept, for example " a\tb c " becomes "ab c".
            var s = string.trim()
            return s.replace("\n", "").replace("\r", "").replace("\t", "")
        }

        /**
         * Same rules as splitInts, for example "1.0, 2.5" becomes [1.0, 2.5]. A part that is not a
         * number throws NumberFormatException.
         */
        private fun splitDoubles(str: String?): DoubleArray {
            val strs = str?.takeIf { it.isNotEmpty() }?.split(",")
                ?: return doubleArrayOf()
            return DoubleArray(strs.size) {
                stripWhitespace(strs[it]).toDouble()
            }
        }

        /**
         * Returns "" for null or empty input, which splitDoubles turns back into an empty array,
         * so a null array comes back empty rather than null.
         */
        private fun joinDoubles(doubles: DoubleArray?): String {
            if (doubles == null || doubles.isEmpty()) {
                return ""
            }
            // Each Double is written in its own text form, for example [0.5, 3.0] becomes
            // "0.5,3.0".
            return doubles.joinToString(",")
        }

        private fun joinInts(ints: IntArray?): String {
            // Null and empty arrays both give "", which splitInts turns into an empty array, so
            // either comes back empty; [3, -1] round-trips as "3,-1".
            if (ints == null || ints.isEmpty()) {
                return ""
            }
            return ints.joinToString(",")
        }

        /**
         * Returns "" for null or empty input, but splitStrings turns "" into [""], not an empty
         * array.
         */
        private fun joinStrings(strings: Array<String>?): String {
            if (strings == null || strings.isEmpty()) {
                return ""
            }
            return strings.joinToString(",")
        }
    }
}
