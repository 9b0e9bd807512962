// Stand-in for Cloud Firestore's references and snapshots (firebase-firestore, not served by any registry), backed
// by the in-memory store in FirebaseFirestore.kt.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class CollectionReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {
    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, "$path/$documentPath")

    /**
     * Completes at once from memory; the library's get runs asynchronously against the cache or
     * the server.
     */
    fun get(): Task<QuerySnapshot> = Tasks.forResult(QuerySnapshot(firestore.documentsIn(path)))
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {
    fun collection(collectionPath: String): CollectionReference = CollectionReference(firestore, "$path/$collectionPath")

    @Suppress("UNUSED_PARAMETER")
    fun set(data: Map<String, Any?>, options: SetOptions): Task<Void> = firestore.write(listOf(path to stored(data)))
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)

@Suppress("UNCHECKED_CAST")
class DocumentSnapshot internal constructor(val id: String, data: Map<String, Any?>) {
    val data: Map<String, Any>? = data as Map<String, Any>
}
