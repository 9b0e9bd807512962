// Stand-in for Cloud Firestore (firebase-firestore, not served by any registry): an in-memory document store for the
// process, one per database id. Writes apply at once and return completed Tasks; values are kept as Firestore keeps
// them (whole numbers as Long, floating point as Double).
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap

class FirebaseFirestore private constructor() {
    private val documents = TreeMap<String, Map<String, Any?>>()

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    fun batch(): WriteBatch = WriteBatch(this)

    internal fun write(writes: List<Pair<String, Map<String, Any?>?>>): Task<Void> {
        synchronized(documents) {
            writes.forEach { (path, data) ->
                if (data == null) documents.remove(path) else documents[path] = documents[path].orEmpty() + data
            }
        }
        return Tasks.forResult(null)
    }

    internal fun documentsIn(collectionPath: String): List<DocumentSnapshot> = synchronized(documents) {
        documents.filterKeys { it.substringBeforeLast('/') == collectionPath }
            .map { (path, data) -> DocumentSnapshot(path.substringAfterLast('/'), data) }
    }

    companion object {
        private val instances = ConcurrentHashMap<String, FirebaseFirestore>()

        @JvmStatic
        fun getInstance(database: String): FirebaseFirestore = instances.getOrPut(database) { FirebaseFirestore() }
    }
}

/** Stand-in for SetOptions: every write of the app merges, so merge is the only option. */
class SetOptions private constructor() {
    companion object {
        @JvmStatic
        fun merge(): SetOptions = SetOptions()
    }
}

class WriteBatch internal constructor(private val firestore: FirebaseFirestore) {
    private val writes = mutableListOf<Pair<String, Map<String, Any?>?>>()

    @Suppress("UNUSED_PARAMETER")
    fun set(documentRef: DocumentReference, data: Map<String, Any?>, options: SetOptions): WriteBatch =
        apply { writes += documentRef.path to stored(data) }

    fun delete(documentRef: DocumentReference): WriteBatch = apply { writes += documentRef.path to null }

    fun commit(): Task<Void> = firestore.write(writes.toList())
}

internal fun stored(data: Map<String, Any?>): Map<String, Any?> = data.mapValues { (_, value) -> storedValue(value) }

private fun storedValue(value: Any?): Any? = when (value) {
    is Int, is Short, is Byte -> (value as Number).toLong()
    is Float -> value.toDouble()
    is Map<*, *> -> value.entries.associate { (k, v) -> k.toString() to storedValue(v) }
    is List<*> -> value.map(::storedValue)
    else -> value
}
