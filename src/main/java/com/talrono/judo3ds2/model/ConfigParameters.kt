/*
 * Keeps string configuration values in one multimap, laid out in two ways: an ungrouped value sits
 * under its own name, and a grouped value is stored as a name/value Pair under the group key. Add,
 * get and remove each check the name with requireNotNullOrEmpty, then choose the layout by whether
 * the group is null or empty. A value therefore has to be read and removed with the same group it
 * was added under.
 */
package com.talrono.judo3ds2.model

import com.google.common.collect.ArrayListMultimap
import com.talrono.judo3ds2.exception.InvalidInputException
import com.talrono.judo3ds2.requireNotNullOrEmpty

/**
 * Configuration parameters, stored either by name or as name/value pairs within a group,
 * managed through [addParam], [getParamValue] and [removeParam].
 */
class ConfigParameters {
    /**
     * The values are typed Any because a key holds either a plain String or a Pair.
     * ArrayListMultimap keeps duplicate values in insertion order.
     */
    private val multimap = ArrayListMultimap.create<String, Any>()

    /**
     * Adds a config parameter config with the specified name into the specified group and with the
     * specified value.
     * @param group     The group to add the config parameter into.
     * @param paramName The name of the config parameter to add.
     * @param paramValue The value of the config parameter to add.
     */
    @Throws(InvalidInputException::class)
    fun addParam(group: String?, paramName: String?, paramValue: String?) {
        val myParamName = requireNotNullOrEmpty(paramName, "paramName")
        val myParamValue = requireNotNullOrEmpty(paramValue, "paramValue")

        if (group.isNullOrEmpty()) {
            // Adding the same ungrouped name twice keeps both values.
            multimap.put(myParamName, myParamValue)
        } else {
            multimap.put(group, Pair(myParamName, myParamValue))
        }
    }

    /**
     * Returns the value of the config parameter config with the specified group and name.
     * @param group      The group the config parameter is contained into.
     * @param paramName The name of the config parameter to be retrieved.
     */
    @Throws(InvalidInputException::class)
    fun getParamValue(group: String?, paramName: String?): String? {
        var paramValue: Any? = null

        val myParamName = requireNotNullOrEmpty(paramName, "paramName")

        if (group.isNullOrEmpty()) {
            // Only the first value for the name is returned, and getOrNull gives null when the
            // name is absent.
            paramValue = multimap.get(myParamName).getOrNull(0) as String?
        } else {
            multimap.get(group).filterIsInstance<Pair<*, *>>().forEach {
                // There is no early exit, so when a group holds duplicate names the last matching
                // pair wins. Ungrouped reads return the first value instead.
                if (it.first == myParamName) paramValue = it.second
            }
        }

        return paramValue as String?
    }

    /**
     * Removes a config parameter with the specified name from the specified group.
     * @param group     The group to remove the config parameter from.
     * @param paramName The name of the config parameter to remove.
     * @return The String value of the config parameter.
     */
    @Throws(InvalidInputException::class)
    fun removeParam(group: String?, paramName: String?): String? {
        var paramValue: String? = null

        val myParamName = requireNotNullOrEmpty(paramName, "paramName")

        if (group.isNullOrEmpty()) {
            // This takes the first value, and the remove below drops only that single entry. Any
            // later duplicate under the same name stays.
            paramValue = multimap.get(myParamName).getOrNull(0) as String?
            multimap.remove(myParamName, paramValue)
        } else {
            with(multimap.get(group).iterator()) {
                while (hasNext()) {
                    val pair = next() as? Pair<*, *>
                    // Every pair in the group with a matching name is removed, and the returned
                    // value is that of the last one removed.
                    if (pair?.first == myParamName) {
                        paramValue = pair?.second as String?
                        remove()
                    }
                }
            }
        }

        return paramValue
    }
}
