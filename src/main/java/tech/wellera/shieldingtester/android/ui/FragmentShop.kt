/*
 * Shows a shop web page inside a Compose scaffold with the bottom navigation bar, or an offline
 * message with a refresh icon when no suitable network is found. onViewCreated sets the selected
 * tab and logs a content view, while Greeting builds the screen and calls isOnline on each
 * composition to choose between the WebView and the offline column. The WebView client updates
 * backEnabled each time a page starts loading, and that switches on a BackHandler so system back
 * steps through web history instead of leaving the screen. Tapping refresh sets the ComposeView
 * content again, which reruns Greeting and the network check.
 */
package tech.wellera.shieldingtester.android.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import java.util.Locale
import tech.wellera.shieldingtester.android.R
import tech.wellera.shieldingtester.android.utils.Constants

class FragmentShop : BaseFragmentBottomNav() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // selectedItem falls back to the SHOP ordinal both when there are no arguments and when
        // the key is absent, so the shop tab is highlighted by default.
        selectedItem = arguments?.getInt(Constants.NUMBER_OF_ITEM, Pages.SHOP.ordinal) ?: Pages.SHOP.ordinal
        analyticsLogger.logContentView()
    }

    @Composable
    override fun Greeting() {
        Scaffold(
            bottomBar = { BottomNavigationBar() },
            content = { paddingValues ->
                val language = Locale.getDefault().language
                var backEnabled by remember { mutableStateOf(false) }
                var webView: WebView? = null
                if (isOnline()) {
                    AndroidView(factory = {
                        WebView(it).apply {
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            // Back navigation is handled by the WebView only while it has history
                            webViewClient = object : WebViewClient() {
                                override fun onPageStarted(
                                    view: WebView,
                                    url: String?,
                                    favicon: Bitmap?
                                ) {
                                    // Read when each new page starts loading; after one link tap
                                    // the history holds two entries, so this becomes true and back
                                    // returns to the previous page.
                                    backEnabled = view.canGoBack()
                                }
                            }
                            this.settings.javaScriptEnabled = true
                            this.loadUrl(
                                if (language == "ru") "https://shop-ru.example/store"
                                else " https://shop.example/store"
                            )
                            webView = this
                        }
                    }, update = { webView = it })
                    // While backEnabled is false this handler is inactive and the back press goes
                    // to the usual fragment and activity handling.
                    BackHandler(backEnabled) {
                        webView?.goBack()
                    }
                } else {
                    Column(
                        modifier = Modifier.fillMaxSize().padding(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        SText("Apparently you don't have an internet connection. Connect the internet and refresh the page",textAlign = TextAlign.Center)
                        Image(
                            painter = painterResource(R.drawable.ic_refresh),
                            contentDescription = null,
                            modifier = Modifier.clickable {
                                // Does nothing if the fragment has no view or its layout lacks
                                // compose_view; otherwise setContent replaces the composition, so
                                // isOnline runs again.
                                val composeLayout = view?.findViewById<ComposeView>(R.id.compose_view) ?: return@clickable
                                composeLayout.setContent {
                                    Greeting()
                                }
                            }
                        )
                    }
                }
            }
        )
    }

    /**
     * Returns true if the active network reports a cellular, Wi-Fi or Ethernet transport. It
     * returns false for any other transport, or when there is no active network and the
     * capabilities are null. Only the transport type is checked.
     */
    private fun isOnline(): Boolean {
        var result = false
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork
        val networkCapabilities =
            connectivityManager.getNetworkCapabilities(activeNetwork)
        if (networkCapabilities != null) {
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) result = true
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) result = true
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) result = true
        }
        return result
    }
}
