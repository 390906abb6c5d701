/*
 * Robolectric tests that drive MainActivity through clicks, key events and dialog buttons, then
 * check which views show, which URL the WebView last loaded and which intents started. JUnit
 * builds a new instance per test, so each test gets its own freshly set-up activity. The static
 * splash flag is shared and is reset after each test. Posted work runs only when a test idles the
 * main looper.
 */
package tellalio.me.supersmashflash

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * setup() takes the activity through create, start and resume, so its views and listeners
     * exist before any test body runs.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val webView: WebView = activity.findViewById(R.id.webView)
    /**
     * Opening a game shows the game group and hides the home group; going home does the reverse.
     */
    private val home = listOf(R.id.playGame, R.id.imageGame, R.id.moreGamesWrapper, R.id.otherApplication)
    private val game = listOf(R.id.webView, R.id.backGame)

    @After
    fun resetSplash() {
        // The flag lives on the companion and outlives each activity, so a test that sets it would
        // otherwise leak into the next test.
        MainActivity.isSplashCleared = false
    }

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        // Runs what the click posted to the main looper; delayed tasks still wait for the clock,
        // as the last test shows.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun assertShows(shown: List<Int>, gone: List<Int>) {
        shown.forEach { assertEquals(View.VISIBLE, activity.findViewById<View>(it).visibility) }
        // Hidden views must be GONE; INVISIBLE fails this check.
        gone.forEach { assertEquals(View.GONE, activity.findViewById<View>(it).visibility) }
    }

    private fun gameUrl(name: String) = "https://games.example/embed/$name?webview"

    @Test
    fun startShowsHomeOverLoadingBackgroundInLandscape() {
        assertShows(home, game)
        assertEquals(R.drawable.loading, shadowOf(webView.background).createdFromResId)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
    }

    @Test
    fun playOpensMainGameWithoutAd() {
        click(R.id.playGame)
        assertShows(game, home)
        assertEquals(gameUrl("super-smash-flash"), shadowOf(webView).lastLoadedUrl)
        // The stubbed ad SDK fails every load, so play goes straight to the game and the activity
        // logs that no ad was ready.
        assertTrue(ShadowLog.getLogsForTag("TAG").any { it.msg == "The interstitial ad wasn't ready yet." })
    }

    @Test
    fun moreGamesOpenTheirOwnGames() {
        click(R.id.moreGameOne)
        assertShows(game, home)
        assertEquals(gameUrl("super-mario-flash"), shadowOf(webView).lastLoadedUrl)
        click(R.id.moreGameTwo)
        assertEquals(gameUrl("super-mario-flash-2"), shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun exitConfirmsBeforeGoingHome() {
        click(R.id.playGame)
        click(R.id.backGame)
        // Cancelling the exit dialog leaves the game in place; confirming returns home and blanks
        // the WebView.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertShows(game, home)

        click(R.id.backGame)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertShows(home, game)
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun linksOpenTheirPages() {
        mapOf(
            R.id.homeWebsiteButton to "https://studio.example/",
            R.id.homeDiscordButton to "https://discord.gg/example",
            R.id.homeYoutubeButton to "https://www.youtube.com/@examplestudio",
            R.id.homeTiktokButton to "https://www.tiktok.com/@examplestudio",
        ).forEach { (id, url) ->
            click(id)
            // Reading nextStartedActivity removes the intent from the shadow's queue, so each pass
            // sees only the intent its own click started.
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(url, intent.dataString)
        }
    }

    @Test
    fun backStepsThroughGameHistoryThenFinishesFromHome() {
        click(R.id.playGame)
        listOf(gameUrl("super-smash-flash"), "https://games.example/next", "about:blank")
            .forEach { shadowOf(webView).pushEntryToHistory(it) }
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // With three history entries the WebView can go back, so the key is consumed, goBack runs
        // once and the activity stays open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        click(R.id.backGame)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        // From home the back key finishes the activity instead; the count staying at 1 shows
        // goBack was not called again.
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun loadingBackgroundClearsOnlyAfterFirstPageAndDelay() {
        webView.webViewClient.onPageFinished(webView, gameUrl("super-smash-flash"))
        // The clear is posted 3000 ms after the first page finishes: at 2999 ms the loading bitmap
        // remains, and one more millisecond removes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999))
        assertTrue(webView.background is BitmapDrawable)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertFalse(webView.background is BitmapDrawable)
    }
}
