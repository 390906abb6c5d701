/*
 * Shows a home screen with a game preview and social links, and on a play tap hides it, reveals a
 * WebView and loads one of three embedded game pages, first showing an interstitial ad if one has
 * loaded. The back button asks for confirmation, then blanks the WebView and restores the home
 * views. The WebView is kept in a companion field so the nested web client can clear its loading
 * background a fixed delay after the first page finishes, and so onKeyDown can route the hardware
 * back key. onCreate sets that field and onDestroy clears it, so both users see null outside that
 * span.
 */
package tellalio.me.supersmashflash

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class MainActivity : AppCompatActivity() {
    companion object {
        /**
         * Shared so the nested MyWebClient, which has no reference to the activity, can reach the
         * view; it holds the WebView from the latest onCreate until onDestroy.
         */
        var webView: WebView? = null;
        /**
         * Set by MyWebClient once the loading background is removed. As a companion field it is
         * never reset by onCreate, so after the first clearing later page loads skip the delayed
         * step.
         */
        var isSplashCleared = false
    }

    // Interstitial Advertisement
    private var mInterstitialAd: InterstitialAd? = null
    private var TAG = "MainActivity"
    // End of Interstitial Advertisement Code

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val playButton: Button = findViewById(R.id.playGame);
        val gameImage: ImageView = findViewById(R.id.imageGame)
        val backButton: Button = findViewById(R.id.backGame)

        val gameWebView: WebView = findViewById(R.id.webView)
        // Published for MyWebClient and onKeyDown, which cannot reach this local variable.
        webView = gameWebView

        // Config WebView
        gameWebView.settings.setLoadsImagesAutomatically(true)
        gameWebView.settings.javaScriptEnabled = true
        gameWebView.settings.domStorageEnabled = true
        gameWebView.setBackgroundColor(Color.TRANSPARENT);
        // This loading drawable stays behind the page until MyWebClient's delayed task clears it.
        gameWebView.setBackgroundResource(R.drawable.loading)
        gameWebView.webViewClient = MyWebClient()
        val moreGamesWrapper: View = findViewById(R.id.moreGamesWrapper)
        val moreGameOne: View = findViewById(R.id.moreGameOne)
        val moreGameTwo: View = findViewById(R.id.moreGameTwo)

        val otherApplication: View = findViewById(R.id.otherApplication)
        val homeWebsiteButton: View = findViewById(R.id.homeWebsiteButton);
        val homeDiscordButton: View = findViewById(R.id.homeDiscordButton);
        val homeYoutubeButton: View = findViewById(R.id.homeYoutubeButton);
        val homeTiktokButton: View = findViewById(R.id.homeTiktokButton);

        // Forces landscape only when the current orientation is portrait; changing the requested
        // orientation may recreate the activity and run onCreate again.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        //Set transparent status bar
        window.statusBarColor = Color.TRANSPARENT;
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        // Interstitial Advertisement
        MobileAds.initialize(this) {}

        val adRequest = AdRequest.Builder().build()

        // The load finishes later on a callback, so a game tapped before onAdLoaded starts without
        // an ad.
        InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000", adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(TAG, adError.toString())
                mInterstitialAd = null
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                Log.d(TAG, "Ad was loaded.")
                mInterstitialAd = interstitialAd
            }
        })


        // The three game listeners follow the same steps and differ only in the URL they load.
        playButton.setOnClickListener {
            if (mInterstitialAd != null) {
                // show does not block, so the views switch and the game starts loading behind the
                // ad.
                mInterstitialAd?.show(this)
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.")
            }

            playButton.visibility = View.GONE
            gameImage.visibility = View.GONE
            moreGamesWrapper.visibility = View.GONE
            otherApplication.visibility = View.GONE

            gameWebView.visibility = View.VISIBLE
            backButton.visibility = View.VISIBLE

            gameWebView.loadUrl("https://games.example/embed/super-smash-flash?webview")
        }
        backButton.setOnClickListener {
            val builder = AlertDialog.Builder(this)
            builder.setCancelable(true)
            builder.setTitle("CONFIRM ACTION")
            builder.setMessage("Are you sure you want to exit this game?")
            // Loading a blank page replaces the game so it no longer runs while the home views are
            // shown.
            builder.setPositiveButton("SURE") { _, _ ->
                gameWebView.loadUrl("about:blank")
                playButton.visibility = View.VISIBLE
                gameImage.visibility = View.VISIBLE
                moreGamesWrapper.visibility = View.VISIBLE
                otherApplication.visibility = View.VISIBLE

                gameWebView.visibility = View.GONE
                backButton.visibility = View.GONE
            }
            // A no-op listener; the dialog simply closes and the game keeps running.
            builder.setNegativeButton("IGNORE") { _, _ -> }
            val dialog = builder.create()
            dialog.show()
        }
        moreGameOne.setOnClickListener {
            if (mInterstitialAd != null) {
                mInterstitialAd?.show(this)
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.")
            }

            playButton.visibility = View.GONE
            gameImage.visibility = View.GONE
            moreGamesWrapper.visibility = View.GONE
            otherApplication.visibility = View.GONE

            gameWebView.visibility = View.VISIBLE
            backButton.visibility = View.VISIBLE

            gameWebView.loadUrl("https://games.example/embed/super-mario-flash?webview")
        }
        moreGameTwo.setOnClickListener {
            if (mInterstitialAd != null) {
                mInterstitialAd?.show(this)
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.")
            }

            playButton.visibility = View.GONE
            gameImage.visibility = View.GONE
            moreGamesWrapper.visibility = View.GONE
            otherApplication.visibility = View.GONE

            gameWebView.visibility = View.VISIBLE
            backButton.visibility = View.VISIBLE

            gameWebView.loadUrl("https://games.example/embed/super-mario-flash-2?webview")
        }

        homeWebsiteButton.setOnClickListener {
            openWebLink("https://studio.example/")
        }

        homeDiscordButton.setOnClickListener {
            openWebLink("https://discord.gg/example")
        }

        homeYoutubeButton.setOnClickListener {
            openWebLink("https://www.youtube.com/@examplestudio")
        }

        homeTiktokButton.setOnClickListener {
            openWebLink("https://www.tiktok.com/@examplestudio")
        }
    }

    /**
     * Only the back key is handled here; every other key goes straight to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps through the WebView history while a game is shown, and otherwise
            // finishes the activity, even from the home screen.
            if (webView != null) {
                if (webView?.visibility == View.VISIBLE && webView?.canGoBack() == true) {
                    // Returning true consumes the key so the activity stays open while history
                    // remains.
                    webView!!.goBack()
                    return true
                }
            }
            // Reached when no game is visible or the WebView has no history left to go back to.
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Drops the shared reference so the destroyed activity's view is not kept alive through
        // the companion.
        webView = null
        super.onDestroy()
    }

    /**
     * Hands the link to whichever app handles ACTION_VIEW for that URI; with no such app,
     * startActivity throws ActivityNotFoundException.
     */
    fun openWebLink(fullLink: String) {
        val uri = Uri.parse(fullLink)
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * Has no activity reference, so it reaches the view and the flag only through MainActivity's
     * companion fields.
     */
    class MyWebClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            // Removes the loading background once, a while after the first page has finished
            if (!MainActivity.isSplashCleared) {
                // Posts to the main thread 3000 ms later. The flag is set only when the task runs,
                // so every page that finishes before then posts another task.
                Handler(Looper.getMainLooper()).postDelayed({
                    Log.i("tag", "This'll run 10 seconds later")
                    // Uses the companion reference rather than the callback's view, so it acts on
                    // whichever WebView is current when it fires, and does nothing once onDestroy
                    // has set it to null.
                    MainActivity.webView?.setBackgroundDrawable(null)
                    MainActivity.webView?.setBackgroundColor(Color.TRANSPARENT)
                    MainActivity.isSplashCleared = true;
                }, 3000)
            }
            super.onPageFinished(view, url)
        }
    }
}
