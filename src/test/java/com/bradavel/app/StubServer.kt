package com.bradavel.app

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.bradavel.app.data.api.ApiClient
import com.bradavel.stubs.server.CatalogueServer
import java.net.URI
import org.junit.rules.ExternalResource

/**
 * Runs the stand-in catalogue server for one test, on the address the app's own setting names,
 * so the app reaches it exactly as it would run here. Put it before the activity rule.
 *
 * It also forgets the Application that lifecycle's AndroidViewModelFactory keeps in a static
 * field: otherwise every later test's view models would use the first test's Application, with
 * its cache and preferences (robolectric/robolectric#6251).
 */
class StubServer(private val catalogueJson: String? = null) : ExternalResource() {
    private var server: CatalogueServer? = null

    val context: Context get() = ApplicationProvider.getApplicationContext()

    override fun before() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        ApiClient.init(context)
        server = CatalogueServer.start(URI(context.getString(R.string.api_base_url)).port, catalogueJson)
    }

    override fun after() = stop()

    /** Makes the server unreachable, for the error paths. */
    fun stop() {
        server?.stop()
        server = null
    }

    fun restart() {
        stop()
        before()
    }
}
