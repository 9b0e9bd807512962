/*
 * Identifies modules, each mapped to a string route key.
 */
package com.example.domain.model

enum class ModuleId(val routeKey: String) {
    BRAIN("brain"),
    VOICE("voice"),
    MEMORY("memory"),
    LAB("lab"),
    FUTURE("future");

    companion object {
        /**
         * Unknown or null keys resolve to BRAIN: "lab" gives LAB, "x" gives BRAIN.
         */
        fun fromRouteKey(key: String?): ModuleId = values().firstOrNull { it.routeKey == key } ?: BRAIN
    }
}
