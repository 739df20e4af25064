/*
 * Holds the outcome of a save in four mutable fields and copies them into a new map keyed by the
 * field names.
 */
package com.example.imagegallerysaver

class SaveResultModel internal constructor(var isSuccess: Boolean, var filePath: String? = null, var errorMessage: String? = null, var code: Int) {

    fun toHashMap(): HashMap<String, Any?> {
        val map = HashMap<String, Any?>()
        map["isSuccess"] = isSuccess
        map["filePath"] = filePath
        map["errorMessage"] = errorMessage
        map["code"] = code
        return map
    }

}
