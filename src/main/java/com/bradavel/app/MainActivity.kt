package com.bradavel.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.bradavel.app.data.api.ApiClient
import com.bradavel.app.ui.debug.DebugLogOverlay
import com.bradavel.app.ui.debug.DebugOverlayConfig
import com.bradavel.app.ui.screens.MainScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The API client reads the server address from the app's settings before any screen asks.
        ApiClient.init(applicationContext)
        setContent {
            // The overlay only asks to open or close; the state it asks about lives here.
            var isDebugOverlayOpen by remember { mutableStateOf(false) }
            Box(modifier = Modifier.fillMaxSize()) {
                MainScreen()
                if (DebugOverlayConfig.ENABLED) {
                    DebugLogOverlay(isOpen = isDebugOverlayOpen, onOpenChange = { isDebugOverlayOpen = it })
                }
            }
        }
    }
}
