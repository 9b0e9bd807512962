// Stand-in for the service that credentials-play-services-auth declares only to carry the manifest meta-data
// naming CredentialProviderPlayServicesImpl; it is never bound.
package androidx.credentials.playservices

import android.app.Service
import android.content.Intent
import android.os.IBinder

class CredentialProviderMetadataHolder : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
