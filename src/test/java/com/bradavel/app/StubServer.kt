package com.bradavel.app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.bradavel.app.data.api.ApiClient
import com.bradavel.stubs.server.CatalogueServer
import java.net.URI
import org.junit.rules.ExternalResource

/**
 * Runs the stand-in catalogue server for one test, on the address the app's own setting names,
 * so the app reaches it exactly as it would run here. Put it before the activity rule.
 */
class StubServer(private val catalogueJson: String? = null) : ExternalResource() {
    private var server: CatalogueServer? = null

    val context: Context get() = ApplicationProvider.getApplicationContext()

    override fun before() {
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
