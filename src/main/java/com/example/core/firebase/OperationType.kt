/*
 * Names six operation kinds as constants, with no attached data or behavior.
 */
package com.example.core.firebase

enum class OperationType {
    CREATE,
    UPDATE,
    DELETE,
    LIST,
    GET,
    WRITE
}
