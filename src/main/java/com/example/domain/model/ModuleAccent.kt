/*
 * Plain enum of five accent names with no attached data or behavior.
 */
package com.example.domain.model

enum class ModuleAccent {
    CYAN,
    VIOLET,
    AQUA,
    INDIGO,
    AURORA
}
