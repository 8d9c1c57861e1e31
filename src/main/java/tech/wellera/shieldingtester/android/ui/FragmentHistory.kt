/*
 * Shows a signed-in user's saved test results as a scrolling list of cards, or login and register
 * links when there is no user. onViewCreated reads the tab index and an animation flag from the
 * fragment arguments, then asks the shared view model to load all tests. Greeting observes the
 * view model's allTestFromDB LiveData and rebuilds the list on each emission. The lambda passed to
 * every TestResultCard calls getAllTests again, so that reload reaches the screen through the same
 * LiveData path.
 */
package tech.wellera.shieldingtester.android.ui

import android.os.Bundle
import android.view.View
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import tech.wellera.shieldingtester.android.MainActivity
import tech.wellera.shieldingtester.android.data.FormattedTestModel
import tech.wellera.shieldingtester.android.ui.theme.ShieldTestTheme
import tech.wellera.shieldingtester.android.utils.Constants
import tech.wellera.shieldingtester.android.R

class FragmentHistory : BaseFragmentBottomNav() {
    private val listAllTests: MutableList<FormattedTestModel> = mutableListOf()
    /**
     * When true, only the card at index 0 flips into view. It stays false when there are no
     * arguments or the key is absent.
     */
    var isNeedAnimation: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            // Falls back to the HISTORY page's ordinal when the argument key is missing.
            selectedItem = it.getInt(Constants.NUMBER_OF_ITEM, Pages.HISTORY.ordinal)
            isNeedAnimation = it.getBoolean(Constants.ANIMATED_IS_NEEDED, false)
        }

        // The loaded tests arrive through allTestFromDB, which both the observer below and
        // Greeting read, not through a return value.
        viewModelBase.getAllTests()

        // The observer appends every emission without clearing, so a second emission from
        // allTestFromDB adds the whole list again; the composable reads the LiveData itself
        // and does not use listAllTests.
        viewModelBase.allTestFromDB.observe(viewLifecycleOwner) { tests ->
            listAllTests.addAll(tests)
        }
    }

    @Composable
    override fun Greeting() {
        super.Greeting()
        // The cast requires the host activity to be a MainActivity and throws ClassCastException
        // otherwise.
        val mainAC = activity as MainActivity

        // The default of true gives the dark theme when no setting has been stored.
        val isSystemInDarkTheme = sp.getBoolean(Constants.SETTING_IS_DARK_THEME, true)

        // Holds null until the LiveData first emits, so the signed-in branch draws nothing before
        // the first load finishes.
        val tests by viewModelBase.allTestFromDB.observeAsState()
        // Re-read on each recomposition of Greeting. A null user selects the login prompt branch
        // instead of the list.
        var user = mainAC.getUser()

        ShieldTestTheme(darkTheme = isSystemInDarkTheme) {
            Scaffold(
                bottomBar = {
                    BottomNavigationBar()
                }
            ) { padding ->
                Column(
                    modifier = Modifier.padding(start = 10.dp, end = 10.dp, bottom = 45.dp).fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    if (user != null) {
                        tests?.let {

                            LazyColumn{
                                // The inner it is the single test, shadowing the list. With three
                                // tests the rows are: last-test header, card 0, history header,
                                // card 1, card 2. A single test shows only the first header.
                                itemsIndexed(it){ index, it ->
                                    if (index == 0) {
                                        SText(getString(R.string.last_test),  modifier = Modifier.padding(top = 40.dp, bottom = 7.dp))
                                    }
                                    if (index == 1) {
                                        SText(getString(R.string.history),  modifier = Modifier.padding(top = 15.dp, bottom = 7.dp))
                                    }

                                    // The latest result flips in once when the screen is opened after a test
                                    if (index == 0 && isNeedAnimation) {
                                        // animationKey is never changed, so the LaunchedEffect
                                        // below runs only once, when this row enters composition.
                                        var animationKey by remember { mutableStateOf(false) }

                                        // Starts at 90 degrees, edge-on and so invisible, and
                                        // reaches 0, flat, after 300 ms.
                                        val rotationX = remember { Animatable(90f) }

                                        LaunchedEffect(animationKey) {
                                            rotationX.animateTo(
                                                targetValue =  0f,
                                                animationSpec = tween(durationMillis = 300)
                                            )
                                        }

                                        // Reading rotationX.value inside graphicsLayer applies
                                        // each animation frame in the layer's drawing step.
                                        TestResultCard(it, Modifier.graphicsLayer {
                                            this.rotationX = rotationX.value
                                        }, true, ) {
                                            // Reloads the whole list from the view model rather
                                            // than patching this one entry.
                                            viewModelBase.getAllTests()
                                        }

                                    } else {
                                        TestResultCard(it, Modifier, true, ) {
                                            viewModelBase.getAllTests()
                                        }
                                    }
                                    Spacer(Modifier.fillMaxWidth().height(16.dp))
                                }
                            }

                            // An empty list shows no rows, so the message takes their place.
                            if (it.isEmpty()) {
                                // Placed after the LazyColumn in the same Column, so it sits below
                                // the empty list area.
                                Text(
                                    text = getString(R.string.history_tests_is_misssing),
                                    modifier = Modifier.padding(top = 90.dp),
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    } else {
                        // Shown whenever getUser returns null, whatever the loaded tests hold.
                        Text(
                            text = getString(R.string.history_need_to_login),
                            modifier = Modifier.padding(top = 90.dp),
                            color = Color.Gray,
                            textAlign = TextAlign.Center
                        )

                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            Text(
                                text = getString(R.string.general_login),
                                modifier = Modifier.clickable {
                                    // Login and register go to the same destination. The AUTH_MODE
                                    // argument decides which form it opens.
                                    findNavController().navigate(R.id.action_global_fragmentAutentification, bundleOf(Constants.AUTH_MODE to Constants.AUTH_MODE_LOGIN))
                                },
                                color = MaterialTheme.colors.secondary,
                            )
                            Text(
                                text = "/",
                                modifier = Modifier.padding(horizontal = 12.dp),
                                color = Color.Gray
                            )
                            Text(
                                text = getString(R.string.general_register),
                                modifier = Modifier.clickable {
                                    // Same destination as the login link, with the register mode
                                    // passed instead.
                                    findNavController().navigate(R.id.action_global_fragmentAutentification, bundleOf(Constants.AUTH_MODE to Constants.AUTH_MODE_REGISTER))
                                },
                                color = MaterialTheme.colors.secondary,
                            )
                        }
                    }
                }
            }
        }
    }

}
