/*
 * Lays out one ad's details full screen. A dimmed, cropped copy of its image forms the backdrop,
 * the same image sits undimmed at 16:9 on the left, and a scrolling column on the right holds the
 * icon, title, category, rating, price, descriptions and buttons. Each optional field appears only
 * when it is not null, so sparse ads collapse instead of leaving gaps. Back and Close both call
 * onDismiss, while the redirect button, when present, hands the url to the system. Focus is
 * requested once per ad id and lands on whichever button holds the requester.
 */
package com.bradavel.app.ui.screens.ads

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.bradavel.app.data.models.Ad
import com.bradavel.app.ui.components.actionButtonColors

/**
 * Full-screen details of one ad, drawn over whatever is below (home feed or player). The caller
 * owns whether it shows; this screen only asks to be dismissed.
 */
@Composable
fun TvAdDetailScreen(ad: Ad, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // In any composition exactly one button carries this requester, either the redirect button or
    // Close, so the request in the effect below has a target.
    val focusRequester = remember { FocusRequester() }
    // A blank url counts as none. redirectUrl therefore decides both whether the redirect button
    // exists and which button takes focus; for example, "  " hides the button and puts focus on
    // Close.
    val redirectUrl = ad.redirectUrl?.takeIf { it.isNotBlank() }

    // While this screen is composed, Back dismisses the ad instead of acting on the screen
    // underneath.
    BackHandler(onBack = onDismiss)
    // The screen covers focusable content, so focus is pulled in on open; otherwise the D-pad
    // would keep acting on the feed or player underneath.
    LaunchedEffect(ad.id) {
        // The effect is keyed on ad.id, so showing a different ad while the screen stays up pulls
        // focus in again.
        focusRequester.requestFocus()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0D0D0F))
    ) {
        // The banner stands in when an ad has no main image.
        AsyncImage(
            model = ad.adMainImageUrl ?: ad.adBannerUrl,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            alpha = 0.25f
        )

        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 64.dp, vertical = 48.dp),
            horizontalArrangement = Arrangement.spacedBy(40.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Width follows from height. The image takes 80% of the row's height at 16:9, so a
            // 600dp row gives an image 480dp high and about 853dp wide.
            AsyncImage(
                model = ad.adMainImageUrl ?: ad.adBannerUrl,
                contentDescription = ad.title,
                modifier = Modifier
                    .fillMaxHeight(0.8f)
                    .aspectRatio(16f / 9f)
                    .clip(RoundedCornerShape(16.dp)),
                contentScale = ContentScale.Crop
            )

            // The column takes the width left over after the image and scrolls, so long
            // descriptions are not cut off at the bottom.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The spacer sits inside the same check, so a missing icon leaves no gap
                    // before the title.
                    if (ad.adIconUrl != null) {
                        AsyncImage(
                            model = ad.adIconUrl,
                            contentDescription = null,
                            modifier = Modifier
                                .size(56.dp)
                                .clip(RoundedCornerShape(12.dp)),
                            contentScale = ContentScale.Crop
                        )
                        Spacer(Modifier.width(16.dp))
                    }
                    Column {
                        Text(
                            text = ad.title,
                            color = Color.White,
                            style = MaterialTheme.typography.headlineMedium,
                            fontWeight = FontWeight.Bold
                        )
                        // The category line appears under the title only when the ad has one.
                        if (ad.category != null) {
                            Text(
                                text = ad.category,
                                color = Color.White.copy(alpha = 0.6f),
                                style = MaterialTheme.typography.labelLarge
                            )
                        }
                    }
                }

                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    // Rating and price share one row. Either can be missing; with both missing the
                    // row is empty, but the 12dp spacer above it still remains.
                    if (ad.rating != null) {
                        Text(
                            text = "★ ${ad.rating}",
                            color = Color(0xFFFFD700),
                            style = MaterialTheme.typography.titleMedium
                        )
                    }
                    if (ad.price != null) {
                        // The currency is appended only when present: price 4.99 with currency USD
                        // reads "4.99 USD", and without a currency just "4.99".
                        Text(
                            text = listOfNotNull(ad.price, ad.currency).joinToString(" "),
                            color = Color.White,
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }

                if (ad.shortDescription != null) {
                    // Each description's spacer is inside its own check, so absent text adds no
                    // space.
                    Spacer(Modifier.height(16.dp))
                    Text(
                        text = ad.shortDescription,
                        color = Color.White.copy(alpha = 0.9f),
                        style = MaterialTheme.typography.titleMedium
                    )
                }
                if (ad.longDescription != null) {
                    Spacer(Modifier.height(12.dp))
                    Text(
                        text = ad.longDescription,
                        color = Color.White.copy(alpha = 0.6f),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }

                Spacer(Modifier.height(24.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    // Without a url there is nowhere to send the viewer, so Close takes the focus.
                    if (redirectUrl != null) {
                        // The button hands the url to the system as an ACTION_VIEW intent; this
                        // screen does not dismiss itself when it does so.
                        Button(
                            onClick = {
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)))
                            },
                            modifier = Modifier.focusRequester(focusRequester),
                            colors = ButtonDefaults.colors(
                                containerColor = Color(0xFF9CC8FF),
                                contentColor = Color.Black,
                                focusedContainerColor = Color.White,
                                focusedContentColor = Color.Black
                            )
                        ) {
                            // The label falls back to "Learn More" when the ad has no button text.
                            Text(ad.buttonText ?: "Learn More", fontWeight = FontWeight.Bold)
                        }
                    }
                    // Close is always shown. It takes the focus requester only when the redirect
                    // button is absent, which keeps exactly one requester attached.
                    Button(
                        onClick = onDismiss,
                        modifier = if (redirectUrl == null) Modifier.focusRequester(focusRequester) else Modifier,
                        colors = actionButtonColors()
                    ) {
                        Text("Close", fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
