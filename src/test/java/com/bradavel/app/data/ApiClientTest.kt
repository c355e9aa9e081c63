/*
 * Calls each ApiClient endpoint and AdService against the stub catalogue server and checks the
 * parsed values it serves. It then checks the error paths: a missing title comes back as a 404
 * code with no data, while a stopped server gives an empty ad list or an IOException. A last test
 * parses a Subject from raw JSON to check the image fallback to the cover.
 */
package com.bradavel.app.data

import com.bradavel.app.R
import com.bradavel.app.StubServer
import com.bradavel.app.data.api.AdService
import com.bradavel.app.data.api.ApiClient
import com.bradavel.app.data.models.SearchRequest
import com.bradavel.app.data.models.Subject
import com.google.gson.Gson
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import androidx.test.ext.junit.runners.AndroidJUnit4

@RunWith(AndroidJUnit4::class)
class ApiClientTest {
    @get:Rule
    val server = StubServer()

    /**
     * A getter, read on each use, so calls go through the service ApiClient holds after
     * StubServer.before() has called ApiClient.init.
     */
    private val api get() = ApiClient.service

    @Test
    fun everyCallIsAnsweredThroughTheClient() = runBlocking {
        val rows = api.getHomeData().data!!.operatingList!!
        assertTrue(rows.first().banner!!.items!!.isNotEmpty())
        assertTrue(rows.any { it.title == "Popular Series" && !it.subjects.isNullOrEmpty() })

        val movie = api.getMovieDetails("iron-meridian").data!!
        assertEquals("Iron Meridian", movie.subject!!.title)
        assertEquals("Dara Okonkwo", movie.stars!!.first().name)
        // Callers fall back to the subject id when a title has no detailed path.
        val series = api.getMovieDetails("2001").data!!
        assertEquals("harbor-lights-s1-s2", series.subject!!.detailed_path)
        // Each pair is a season number and its episode count, so season 1 has 8 episodes and
        // season 2 has 10.
        assertEquals(listOf(1 to 8, 2 to 10), series.resource!!.seasons!!.map { it.se to it.maxEp })
        assertEquals(
            mapOf("Hindi" to "2002", "French" to "2003"),
            series.subject!!.dubs!!.filter { it.original != true }.associate { it.lanName to it.subjectId }
        )

        val recs = api.getMovieRecommendations(subjectId = "1001").data!!.items!!
        // Recommendations for 1001 must leave out 1001 itself and share at least one of these
        // genres.
        assertTrue(recs.isNotEmpty() && recs.none { it.subjectId == "1001" })
        assertTrue(recs.all { s -> s.genre!!.split(",").any { it in setOf("Action", "Thriller", "Drama") } })

        assertEquals(3, api.performSearch(SearchRequest("harbor")).data!!.items!!.size)
        assertEquals(0, api.performSearch(SearchRequest("zebra")).data!!.items!!.size)
        val suggest: suspend (String) -> List<String> = { api.getSearchSuggest(SearchRequest(it)).data!!.items!!.map { i -> i.word } }
        // The test expects suggestions to match from the start of titles: "harb" finds three,
        // while "arbor" finds none.
        assertEquals(listOf("Harbor Lights S1-S2", "Harbor Lights [Hindi]", "Harbor Lights [French]"), suggest("harb"))
        assertEquals(emptyList<String>(), suggest("arbor"))
        assertEquals("Harbor Lights", api.getEveryoneSearching().data!!.everyoneSearch!!.first().title)

        val ads = AdService.getAds(server.context)
        assertTrue(ads.isNotEmpty() && ads.all { it.adMainImageUrl!!.startsWith(server.context.getString(R.string.api_base_url)) })
    }

    @Test
    fun errorsReachTheCallersAsACodeOrAnException() = runBlocking {
        val missing = api.getMovieDetails("no-such-title")
        assertEquals(404, missing.code)
        assertNull(missing.data)

        // Once the server is stopped it is unreachable: getAds is expected to return an empty
        // list, while getHomeData throws an IOException.
        server.stop()
        assertEquals(emptyList<Any>(), AdService.getAds(server.context))
        assertThrows(IOException::class.java) { runBlocking { api.getHomeData() } }
        // Makes the runBlocking block end in Unit, so the test method returns Unit, as JUnit
        // requires. Without it the result would be the exception that assertThrows returns.
        Unit
    }

    @Test
    fun imageKeysHoldingJsonNullFallBackToTheCover() {
        val subject = Gson().fromJson(
            """{"image": {"url": null, "blurHash": null}, "cover": {"url": "c.jpg", "blurHash": "LKO2"}}""",
            Subject::class.java
        )
        assertEquals("c.jpg", subject.imageUrl)
        assertEquals("LKO2", subject.getBlurHash())
    }
}
