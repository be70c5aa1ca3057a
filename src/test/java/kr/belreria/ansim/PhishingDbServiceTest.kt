/*
 * Tests PhishingDbService against a fresh Room database and a local HTTP server. The server's URL
 * reaches the service through the ansim.server system property. initialize seeds the built-in
 * numbers and merges the server's list, isPhishingNumber looks up one number, and
 * parsePhishingNumbers turns the server's JSON into entities. FreshApp sits outside StandIns in
 * the rule chain. FreshApp's reset of ansim.server therefore runs first, and StandIns then points
 * the property at the running server.
 */
package kr.belreria.ansim

import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import kr.belreria.ansim.data.entity.PhishingNumber
import kr.belreria.ansim.service.PhishingDbService
import kr.belreria.ansim.stubs.AnsimStubs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhishingDbServiceTest {
    private val standIns = StandIns()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(FreshApp()).around(standIns)

    private val stubs get() = standIns.servers
    private val dao get() = db.phishingNumberDao()

    private fun find(phone: String) = runBlocking { PhishingDbService.isPhishingNumber(context, phone) }

    @Test
    fun initializeSeedsBuiltInsAndSyncsTheServerList() = runBlocking<Unit> {
        PhishingDbService.initialize(context)
        // 10 built-in rows plus the 4 numbers in the server file.
        assertEquals(10 + 4, dao.count())
        assertEquals("police_report" to 37, find("070-5555-1212")!!.let { it.source to it.reportCount }) // server only
        assertEquals("builtin", find("1588-0000")?.source)
        PhishingDbService.initialize(context)
        // A second initialize adds no duplicates.
        assertEquals(14, dao.count())
    }

    @Test
    fun builtInsGoOnlyIntoAnEmptyTableAndAFailingServerChangesNothing() = runBlocking<Unit> {
        dao.insert(PhishingNumber("070-1212-3434", "USER_REPORT", 1, "user"))
        // Port 0 lets the system pick a free port.
        val broken = AnsimStubs.start(0, Path.of("stubs/no-such-file.json")) // answers 500
        System.setProperty("ansim.server", broken.url())
        PhishingDbService.initialize(context)
        broken.stop()
        // The server is stopped, so this call fails to connect.
        PhishingDbService.initialize(context) // connection refused
        // Neither failure adds server numbers. The built-ins stay out too, because the table
        // already holds the user's row.
        assertEquals(1, dao.count())
        assertNull(find("1899-0000"))

        System.setProperty("ansim.server", stubs.url())
        PhishingDbService.initialize(context)
        // Once the server answers, its 4 numbers are added. The built-ins are still skipped
        // because the table was not empty.
        assertEquals(1 + 4, dao.count())
        // The digits-only query finds the row stored with hyphens.
        assertEquals("USER_REPORT", find("07012123434")?.source)
    }

    @Test
    fun numbersMatchExactlyNormalisedOrByPrefix() = runBlocking<Unit> {
        PhishingDbService.initialize(context)
        // The lookup ignores hyphens, and the stored hyphenated form comes back.
        assertEquals("02-999-8888", find("029998888")?.phone)
        assertEquals("impersonation", find("(02) 999-8888")?.category)
        // A prefix hit returns an entity built for the query: its phone is the query's digits.
        val prefix = find("00700-123-4567")!!
        assertEquals(listOf("007001234567", "prefix_match", "suspicious_prefix"),
            listOf(prefix.phone, prefix.source, prefix.category))
        // The prefix entity is not stored. The count stays 14 and findByPhone finds nothing.
        assertEquals(14, dao.count())
        assertNull(dao.findByPhone("007001234567"))
        assertNull(find("010-1234-5678"))
        // International-format Seoul and mobile numbers match their prefixes once normalised.
        assertEquals("+821012345678", find("+82-10-1234-5678")?.phone)
        assertEquals("prefix_match", find("+82 2 123 4567")?.source)
    }

    @Test
    fun parseReadsTheServerFormatAndSkipsMalformedObjects() {
        val json = """[{"phone":"070-1","source":"a","count":3,"category":"b"},
            {"phone":"070-2","source":"a","category":"b"},
            {"phone":"070-3","source":"a","count":"7","category":"b"},
            {"phone":"","source":"a","count":1,"category":"b"},
            {"phone":"070-4", "source":"c", "count":99999999999, "category":"d"}]"""
        // Only the first and last objects parse. A missing count, a count given as a string and an
        // empty phone drop the object. An out-of-range count becomes 0. addedAt is set to 0 so
        // only the parsed fields are compared.
        assertEquals(listOf(PhishingNumber("070-1", "a", 3, "b", 0), PhishingNumber("070-4", "c", 0, "d", 0)),
            PhishingDbService.parsePhishingNumbers(json).map { it.copy(addedAt = 0) })
        // Text that is not JSON gives an empty list rather than an exception.
        assertEquals(emptyList<PhishingNumber>(), PhishingDbService.parsePhishingNumbers("not json"))
    }
}
