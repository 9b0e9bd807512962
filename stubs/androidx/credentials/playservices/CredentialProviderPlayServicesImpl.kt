// Stand-in for Google's credential provider (androidx.credentials:credentials-play-services-auth, which needs Play
// services): the CredentialProvider that androidx.credentials' CredentialProviderFactory loads by the class name in
// the manifest meta-data `androidx.credentials.CREDENTIAL_PROVIDER_KEY` (used below API 34, and on 34+ when the
// platform credential service is absent). It answers a Google ID option with a Google ID token credential for one
// stand-in account; the token is JWT-shaped (unsigned) and carries the account's claims.
package androidx.credentials.playservices

import android.content.Context
import android.os.CancellationSignal
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor
import org.json.JSONObject

@Suppress("UNUSED_PARAMETER")
class CredentialProviderPlayServicesImpl(context: Context) : CredentialProvider {

    /**
     * Always true here; the real provider reports whether Google Play services is usable on the
     * device.
     */
    override fun isAvailableOnDevice(): Boolean = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        // Returns a token at once with no account picker or user interaction, unlike the real
        // provider, which shows its sign-in UI.
        val clientId = request.credentialOptions.firstNotNullOfOrNull {
            (it as? GetSignInWithGoogleOption)?.serverClientId ?: (it as? GetGoogleIdOption)?.serverClientId
        } ?: return executor.execute { callback.onError(NoCredentialException("No Google ID option in the request.")) }
        val claims = JSONObject().put("aud", clientId).put("sub", ACCOUNT_ID).put("email", ACCOUNT_EMAIL).put("name", ACCOUNT_NAME)
        val idToken = listOf(JSONObject().put("alg", "none"), claims).joinToString(".", postfix = ".") {
            Base64.encodeToString(it.toString().toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        }
        val credential = GoogleIdTokenCredential.Builder()
            .setId(ACCOUNT_EMAIL).setIdToken(idToken).setDisplayName(ACCOUNT_NAME).build()
        executor.execute { callback.onResult(GetCredentialResponse(credential)) }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) {
        // Every create request fails here, while the real provider creates passwords and passkeys
        // through Play services.
        executor.execute { callback.onError(CreateCredentialUnsupportedException("Creating credentials is not supported.")) }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) {
        executor.execute { callback.onResult(null) }
    }

    private companion object {
        const val ACCOUNT_ID = "104857600000000000001"
        const val ACCOUNT_EMAIL = "standin.student@gmail.com"
        const val ACCOUNT_NAME = "Stand-in Student"
    }
}
