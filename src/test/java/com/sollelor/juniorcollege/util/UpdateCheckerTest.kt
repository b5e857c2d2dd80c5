/*
 * Tests UpdateChecker under Robolectric with every https URL served from test classpath resources,
 * so checking, downloading and building the install intent all read local files.
 */
package com.sollelor.juniorcollege.util

import java.net.*
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {
    @Test fun jobs() = runBlocking { with(UpdateChecker) {
        // The factory can be installed only once per JVM; returning null for other protocols keeps
        // their default handlers.
        URL.setURLStreamHandlerFactory { if (it == "https") object : URLStreamHandler() {
            override fun openConnection(url: URL) = javaClass.getResource(url.path)!!.openConnection()
        } else null }
        val update = check(5)!!
        // Version code 6 matches the offered update, so no update is reported.
        assertNull(check(6))
        assertEquals(AppUpdate(6, "6", update.url, ""), update)
        assertEquals(4, minCodeForSync())
        val app = RuntimeEnvironment.getApplication()
        val uri = download(app, update)!!
        // The downloaded content must be readable back through the returned content URI.
        assertEquals("apk", app.contentResolver.openInputStream(uri)!!.reader().readText())
        assertEquals(uri, installIntent(uri).data)
    } }
}
