package com.sollelor.juniorcollege.util

import java.net.*
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {
    @Test fun jobs() = runBlocking {
        URL.setURLStreamHandlerFactory { if (it == "https") object : URLStreamHandler() {
            override fun openConnection(url: URL) = javaClass.getResource(url.path)!!.openConnection()
        } else null }
        val update = UpdateChecker.check()!!
        assertEquals(AppUpdate(6, "6", update.url, ""), update)
        assertEquals(4, UpdateChecker.minCodeForSync())
        val app = RuntimeEnvironment.getApplication()
        val uri = UpdateChecker.download(app, update)!!
        assertEquals("apk", app.contentResolver.openInputStream(uri)!!.reader().readText())
        assertEquals(uri, UpdateChecker.installIntent(uri).data)
    }
}
