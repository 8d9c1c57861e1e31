/*
 * Renders the two consent checkboxes of a registration screen: one sits beside a sentence whose
 * trailing privacy-policy phrase looks like a link and opens a URL when tapped, the other beside
 * plain gray text. The caller owns both checked states and both change callbacks, so this
 * composable only reads the states and forwards each toggle. All label text comes from the passed
 * Context's string resources.
 */
package tech.wellera.shieldingtester.android.ui.views

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.LocalMinimumTouchTargetEnforcement
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tech.wellera.shieldingtester.android.R
import tech.wellera.shieldingtester.android.ui.theme.MainColorBlue

/**
 * A checkbox shows a new value only after the caller's callback writes it into the matching
 * MutableState; this function never writes either state.
 */
@Composable
fun CheckBoxRegistrationView(
    privacyPolicyCheckBoxChecked: (Boolean) -> Unit,
    marketingCheckBoxChecked: (Boolean) -> Unit,
    privacyPolicyCheckBoxState: MutableState<Boolean>,
    marketingCheckBoxState: MutableState<Boolean>,
    context: Context
) {
    val uriHandler = LocalUriHandler.current
    val annotatedString = context.getString(R.string.privacy_policy)
    val agreeWith = "${context.getString(R.string.agree_with)} $annotatedString"
    // The phrase was just appended, so indexOf never returns -1 and gives its first match; with a
    // 12-character prefix plus the joining space, start is 13 and end is 13 plus the phrase
    // length.
    val start = agreeWith.indexOf(annotatedString)
    val end = start + annotatedString.length
    val policy = buildAnnotatedString {
        append(agreeWith)
        // The gray 13sp span covers everything before the phrase and the next span covers the
        // phrase itself, so together they style the whole string.
        addStyle(
            style = SpanStyle(color = Color.Gray, fontSize = 13.sp),
            start = 0,
            end = start,
        )
        addStyle(
            style = SpanStyle(
                color = MainColorBlue,
                fontSize = 14.sp,
                textDecoration = TextDecoration.Underline
            ),
            start = start,
            end = end
        )
        // The URL annotation spans exactly the underlined range, so the click handler below
        // resolves only taps on that phrase to a link.
        addStringAnnotation(
            tag = "URL",
            annotation = "https://app-maker.example/app_policy",
            start = start,
            end = end
        )
    }
    Column(
        Modifier.padding(top = 24.dp),
        Arrangement.Top,
        Alignment.Start
    ) {

        Row(
            Modifier,
            Arrangement.Start,
            Alignment.CenterVertically
        ) {

            // Turning off minimum touch-target enforcement keeps the checkbox at its own size
            // instead of padding it out, so it sits tight against its label.
            CompositionLocalProvider(LocalMinimumTouchTargetEnforcement provides false) {
                Checkbox(
                    checked = privacyPolicyCheckBoxState.value,
                    onCheckedChange = privacyPolicyCheckBoxChecked,
                    colors =
                    CheckboxDefaults.colors(
                        checkedColor = MaterialTheme.colors.onSurface,
                        uncheckedColor = MaterialTheme.colors.onSurface,
                    )
                )
            }
            ClickableText(
                policy,
                Modifier.padding(start = 16.dp),
            ) { offset ->
                policy.getStringAnnotations(tag = "URL", start = offset, end = offset)
                    .firstOrNull()?.let { annotation ->
                        uriHandler.openUri(annotation.item)
                    }
            }
        }

        // The marketing row has no link; its label matches the gray 13sp prefix of the first row.
        Row(
            Modifier.padding(top = 16.dp),
            Arrangement.Start,
            Alignment.CenterVertically
        ) {

            CompositionLocalProvider(LocalMinimumTouchTargetEnforcement provides false) {
                Checkbox(
                    checked = marketingCheckBoxState.value,
                    onCheckedChange = marketingCheckBoxChecked,
                    colors =
                    CheckboxDefaults.colors(
                        checkedColor = MaterialTheme.colors.onSurface,
                        uncheckedColor = MaterialTheme.colors.onSurface,
                    )
                )
            }
            Text(
                context.getString(R.string.checkbox_proposals),
                Modifier.padding(start = 16.dp),
                color = Color.Gray,
                fontSize = 13.sp
            )
        }
    }
}
