package org.rensalix.scobbleboosters

import kotlin.test.assertContains
import org.junit.jupiter.api.Test

class SmokeTest {
    @Test
    fun `global activate`() {
        val out = TestServer.run("sb global activate shiny 2 1h \"Weekend\" default")
        assertContains(out, "Global Shiny 2x activated for 1h")
    }
}
