/*
 * Shows a white splash screen with a logo that scales in, then either runs a five-page tutorial or
 * goes straight to the express test screen. Greeting drives this with remembered state: a 100 ms
 * effect starts the entrance animation, and a 1000 ms coroutine sets isLoading, which switches the
 * content to the tutorial-or-navigate branch. TutorialPage keeps the current page index, 0 to 4,
 * in remembered state that swipes and the Next/Start button move. Finishing or skipping the
 * tutorial sets TUTORIAL_COMPLETE to true in sp before navigating. CircleView draws one indicator
 * dot per page.
 */
package tech.wellera.shieldingtester.android.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tech.wellera.shieldingtester.android.R
import tech.wellera.shieldingtester.android.ui.theme.ShieldTestTheme
import tech.wellera.shieldingtester.android.utils.Constants
import tech.wellera.shieldingtester.android.utils.Utils

class FragmentLoader: BaseFragmentCompose() {
    @Composable
    override fun Greeting() {
        // Not remembered, so it is read again on every recomposition of Greeting, and it defaults
        // to false when the key is absent.
        val isTutorialComplete = sp.getBoolean(Constants.TUTORIAL_COMPLETE, false)
        val isLoading = remember { mutableStateOf(false) }
        val isShown = remember { mutableStateOf(false) }
        val layerAppeared = remember { mutableStateOf(false) }
        // The key is the remembered state object, which keeps the same identity, so this effect
        // runs once when Greeting enters composition. After 100 ms it flips isShown, which starts
        // the scale-in.
        LaunchedEffect(layerAppeared) {
            delay(100)
            isShown.value = true
            layerAppeared.value = true
        }

        ShieldTestTheme(isDarkTheme()) {
            // On enter the content scales from 3x down to normal size over 600 ms with
            // FastOutSlowInEasing.
            AnimatedVisibility(
                visible = isShown.value,
                enter = scaleIn(
                    animationSpec = tween(
                        durationMillis = 600,
                        delayMillis = 0,
                        easing = FastOutSlowInEasing
                    ),
                    initialScale = 3f
                ),
                exit = slideOutVertically(
                    tween(durationMillis = 600, delayMillis = 0, easing = FastOutSlowInEasing)
                )
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.White)
                        .animateContentSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_logo_loader),
                        contentDescription = null,
                        modifier = Modifier.size(50.dp),
                        alignment = Alignment.Center,
                        colorFilter = if (Utils.isShieldApp(requireContext())) {
                            ColorFilter.tint(Color.Black)
                        } else {
                            null
                        }
                    )
                }
                val coroutineScope = rememberCoroutineScope()
                // The coroutine is launched from the composition body, so each composition of this
                // block starts another one. Once isLoading is true, later writes of the same value
                // cause no further change.
                coroutineScope.launch {
                    delay(1000)
                    isLoading.value = true
                }

                if (isLoading.value) {
                    // The tutorial appears only when both conditions hold: the flag is still false
                    // and Utils.isNoiseApp is false. For example, a first launch with isNoiseApp
                    // false shows the tutorial. If the flag is already true, or isNoiseApp is
                    // true, the screen navigates immediately.
                    if (!isTutorialComplete && !Utils.isNoiseApp(requireContext())) {
                        TutorialPage()
                    } else {
                        // This uses the global action rather than the fragmentLoader-specific one
                        // the tutorial uses. Both lead to the express test. It runs once, not on
                        // each recomposition.
                        LaunchedEffect(Unit) {
                            findNavController().navigate(
                                resId = R.id.action_global_fragmentExpressTest,
                                args = bundleOf()
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Renders one tutorial page chosen by rememberPage. There are three exits to the express test
     * (a left swipe on page 4, Start, and Skip), and each one writes the completion flag before
     * navigating.
     */
    @Composable
    fun TutorialPage() {
        val rememberPage = remember { mutableStateOf(0) }
        // The asset name follows the page index, so page 2 loads "step2.json". Changing the page
        // changes the spec, so a new composition is requested.
        val composition = rememberLottieComposition(
            LottieCompositionSpec.Asset(
                "step" + rememberPage.value + ".json"
            )
        )

        Column(
            modifier = Modifier
                .pointerInput(Unit) {
                    // Swiping left moves to the next page, swiping right moves back
                    detectHorizontalDragGestures { change, dragAmount ->
                        if (change.isConsumed) {
                            // A negative dragAmount is a leftward drag. The handler only acts on
                            // events whose change reports as consumed, and it runs once for each
                            // such event.
                            if (dragAmount < 0) {
                                // Page 4 is the last page. A left swipe here finishes the tutorial
                                // the same way Start does: the flag is written first, so a later
                                // Greeting skips the tutorial.
                                if (rememberPage.value == 4) {
                                    sp.edit {
                                        putBoolean(Constants.TUTORIAL_COMPLETE, true)
                                    }
                                    findNavController().navigate(
                                        resId = R.id.action_fragmentLoader_to_fragmentExpressTest,
                                        args = bundleOf()
                                    )
                                } else {
                                    rememberPage.value++
                                }
                            } else if (dragAmount > 0) {
                                // The lower bound keeps the index from going below 0. The upper
                                // bound is kept on the other side, because page 4 navigates away
                                // instead of incrementing.
                                if (rememberPage.value > 0) {
                                    rememberPage.value--
                                }
                            }
                        }
                    }
                }
                .background(MaterialTheme.colors.background),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                contentAlignment = Alignment.Center
            ) {
                // The shadow image fills the Box and draws first, so the page content in the
                // Column sits on top of it.
                Image(
                    painterResource(R.drawable.shadow_tutorial),
                    modifier = Modifier.fillMaxSize(),
                    contentDescription = null
                )
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Only page 0 shows this extra static phone image, and it appears above the
                    // animation.
                    if (rememberPage.value == 0) {
                        Image(
                            painterResource(R.drawable.phone_step0),
                            contentDescription = null
                        )
                    }

                    // On page 4 a static image replaces the Lottie animation, even though the
                    // composition for "step4.json" is still requested above.
                    if (rememberPage.value == 4) {
                        Image(
                            painterResource(R.drawable.phone_step4),
                            contentDescription = null
                        )
                    } else {
                        // Passing Int.MAX_VALUE as the iteration count makes the animation loop
                        // for as long as the page stays on screen.
                        LottieAnimation(composition = composition.value, iterations = Int.MAX_VALUE)
                    }
                    // The visible step number is one-based: page 0 reads as step 1 and page 4 as
                    // step 5.
                    SText(
                        getString(R.string.tutorial_step) + " " + (rememberPage.value + 1),
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        when (rememberPage.value) {
                            // The index is kept within 0 to 4 by the swipe and button logic, so
                            // the empty else branch is not reached through those paths.
                            0 -> getString(R.string.tutorial_step_0)
                            1 -> getString(R.string.tutorial_step_1)
                            2 -> getString(R.string.tutorial_step_2)
                            3 -> getString(R.string.tutorial_step_3)
                            4 -> getString(R.string.tutorial_step_4)
                            else -> ""
                        },
                        modifier = Modifier.padding(top = 12.dp),
                        color = Color.Gray,
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center,
                        fontWeight = FontWeight.Light
                    )
                }
            }

            Row(
                modifier = Modifier.padding(30.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Bottom
            ) {
                // Skip is hidden on the last page, where the Start button performs the same
                // completion.
                if (rememberPage.value != 4) {
                    SText(
                        getString(R.string.tutorial_skip),
                        modifier = Modifier.clickable {
                            // Skip marks the tutorial complete from any page before the last, then
                            // uses the same fragmentLoader-specific action as finishing.
                            sp.edit {
                                putBoolean(Constants.TUTORIAL_COMPLETE, true)
                            }
                            findNavController().navigate(
                                resId = R.id.action_fragmentLoader_to_fragmentExpressTest,
                                args = bundleOf()
                            )
                        },
                        fontSize = 13.sp
                    )
                }

                // Weighted spacers on both sides push the dots to the centre, between the Skip and
                // Next labels.
                Spacer(modifier = Modifier.weight(1f))
                // There are five dots, one per page index, and exactly one of them is highlighted
                // for any page from 0 to 4.
                CircleView(rememberPage.value == 0)
                CircleView(rememberPage.value == 1)
                CircleView(rememberPage.value == 2)
                CircleView(rememberPage.value == 3)
                CircleView(rememberPage.value == 4)
                Spacer(modifier = Modifier.weight(1f))
                // The label reads Next on pages 0 to 3 and Start on page 4. The click handler
                // follows the same split: it advances the page, or finishes and navigates.
                SText(
                    if (rememberPage.value == 4) {
                        getString(R.string.tutorial_start)
                    } else {
                        getString(R.string.tutorial_next)
                    },
                    modifier = Modifier.clickable {
                        if (rememberPage.value == 4) {
                            sp.edit {
                                putBoolean(Constants.TUTORIAL_COMPLETE, true)
                            }
                            findNavController().navigate(
                                resId = R.id.action_fragmentLoader_to_fragmentExpressTest,
                                args = bundleOf()
                            )
                        } else {
                            rememberPage.value++
                        }
                    },
                    fontSize = 13.sp
                )
            }
        }
    }

    /**
     * Draws a 7 dp circle inside 6 dp of padding. It uses the theme's onSurface colour when
     * pageSelected is true and gray otherwise.
     */
    @Composable
    fun CircleView(pageSelected: Boolean) {
        Box(
            modifier = Modifier
                .padding(6.dp)
                .size(7.dp)
                .clip(CircleShape)
                .background(if (pageSelected) {
                    MaterialTheme.colors.onSurface
                } else {
                    Color.Gray
                })
        )
    }

}
