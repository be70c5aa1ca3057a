package kr.belreria.ansim

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.nio.file.Path
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kr.belreria.ansim.data.db.AnsimDatabase
import kr.belreria.ansim.service.OfflineManager
import kr.belreria.ansim.service.TtsService
import kr.belreria.ansim.stubs.AnsimStubs
import org.junit.rules.ExternalResource

/**
 * Robolectric gives every test a fresh Application and data folder, but the app's singletons live
 * on in the JVM: this rule lets each test start from a new database and clean service objects.
 * It also points the app's servers at a closed port of this machine; a test that needs them sets
 * ansim.server to the stand-ins.
 */
class FreshApp : ExternalResource() {
    override fun before() {
        reset()
        // The app's own first-start seeding may have begun before this rule, on the database just
        // closed: open this test's database now and seed it (the seeding is once-only).
        check(db.openHelper.readableDatabase.path!!.startsWith(context.dataDir.path)) { "stale database file" }
        AnsimApplication::class.java.getDeclaredMethod("seedDataIfEmpty").apply { isAccessible = true }.invoke(context)
        awaitSeed()
    }

    override fun after() = reset()

    private fun reset() {
        System.setProperty("ansim.server", "http://127.0.0.1:9")
        val field = AnsimDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as AnsimDatabase?)?.close()
        field.set(null, null)
        TtsService.shutdown()
        (OfflineManager::class.java.getDeclaredField("pendingAlerts").apply { isAccessible = true }
            .get(OfflineManager) as MutableList<*>).clear()
    }
}

/** Runs the stand-in servers for one test, with ansim.server pointing at them (inside FreshApp). */
class StandIns : ExternalResource() {
    lateinit var servers: AnsimStubs
        private set

    /** Starts them (again) on a free port and points the app there. */
    fun start() {
        servers = AnsimStubs.start(0, Path.of("stubs/phishing-numbers.json"))
        System.setProperty("ansim.server", servers.url())
    }

    override fun before() = start()
    override fun after() = servers.stop()
}

val context: Context get() = ApplicationProvider.getApplicationContext()

val db: AnsimDatabase get() = AnsimDatabase.getInstance(context)

/** Polls [done] every 20 ms until it holds; fails with [what] after 10 s. */
fun pollUntil(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { what }
        Thread.sleep(20)
    }
}

/** Waits until the first start's seeding (which ends with the alerts) is in the database. */
fun awaitSeed() = pollUntil("seeding did not finish") { runBlocking { db.alertDao().getAll().first().isNotEmpty() } }
