package org.rensalix.scobbleboosters

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import standin.StandInServer

/**
 * The stand-in dedicated server as the tests run it: one game directory for the test class's JVM,
 * the mod loaded from fabric.mod.json, console lines in and printed lines out.
 */
object TestServer {
    /**
     * Created once per JVM and never emptied, so state from one test is visible to the next.
     */
    val dir: Path = Files.createTempDirectory("scobbleboosters-test")
    private val buffer = ByteArrayOutputStream()
    private val out = PrintStream(buffer, true, Charsets.UTF_8)
    private var current: StandInServer? = null

    val host: StandInServer
        get() = current?.takeIf { it.isRunning } ?: StandInServer(dir, out).also { current = it }

    /**
     * ByteArrayOutputStream synchronizes its own methods on itself, so locking the buffer here
     * keeps reads consistent with writes from other threads.
     */
    fun output(): String = synchronized(buffer) { buffer.toString(Charsets.UTF_8) }

    /** Runs the console lines and returns what was printed meanwhile. */
    fun run(vararg lines: String): String {
        val server = host
        // Remembers the current length, so only text printed during these lines is returned.
        val start = output().length
        lines.forEach { server.runLine(it) }
        return output().substring(start)
    }

    /** Runs line until its output passes check (bars refresh once a second); returns that output. */
    fun runUntil(line: String, timeoutMs: Long = 3_000, check: (String) -> Boolean): String {
        val end = System.currentTimeMillis() + timeoutMs
        var out = run(line)
        // If check never passes, the last output is still returned so the caller's assertion can
        // show it.
        while (!check(out) && System.currentTimeMillis() < end) out = run(line).also { Thread.sleep(100) }
        return out
    }

    /** Waits up to timeoutMs for the output printed since start (by default, now) to satisfy the check. */
    fun await(timeoutMs: Long = 5_000, start: Int = output().length, check: (String) -> Boolean): String {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            val text = output().substring(start)
            if (check(text)) return text
            Thread.sleep(50)
        }
        // Returns what was printed even on timeout. A check that always fails therefore waits the
        // full time.
        return output().substring(start)
    }
}
