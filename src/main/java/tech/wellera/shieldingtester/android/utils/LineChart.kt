/*
 * Draws sensor telemetry as line charts on a Compose Canvas, using android.graphics.Paint through
 * the native canvas for axis text. LineChart gives each (time, value) pair an equal-width x slot
 * and a y position on a twelve-band vertical scale whose value range depends on Utils.isShieldApp.
 * It then strokes the line, fills a fading gradient under it, and adds a row with the sensor icon,
 * name and optional test-result icon. QuadLineChart normalises values between its own rounded
 * minimum and maximum, joins samples with quadratic Bézier segments and labels a fixed negative Y
 * scale. Both composables read only their parameters and share no state.
 */
package tech.wellera.shieldingtester.android.utils

import android.content.Context
import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.asAndroidPath
import androidx.compose.ui.graphics.asComposePath
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import tech.wellera.shieldingtester.android.ui.BaseFragmentCompose
import tech.wellera.shieldingtester.android.utils.enums.SensorTypes

@Composable
fun LineChart(
    modifier: Modifier = Modifier,
    data: List<Pair<Int, Double>> = emptyList(),
    signalType: SensorTypes,
    test: BaseFragmentCompose.ResultsOfTest?,
    context: Context,
    isHistoryResult: Boolean = false,
) {
    // remember has no key here, so both tints are taken from the signalType of the first
    // composition at this call site.
    val transparentStartGraphColor = remember { signalType.colorProgress.copy(alpha = 0.5f) }
    val transparentEndGraphColor = remember { signalType.colorProgress.copy(alpha = 0.05f) }
    val density = LocalDensity.current
    // Axis text is gray in dark theme and white otherwise; the paint below is keyed only on
    // density, so it keeps the color chosen when it was first built.
    val textColor = if (isSystemInDarkTheme()) Color.Gray.toArgb() else Color.White.toArgb()
    val paint = remember(density) {
        Paint().apply {
            color = textColor
            textAlign = Paint.Align.CENTER
            textSize = with(density) { 11.sp.toPx() }
        }
    }
    val titlePaint = remember(density) {
        Paint().apply {
            color = Color.White.toArgb()
            textAlign = Paint.Align.CENTER
            textSize = with(density) { 18.sp.toPx() }
        }
    }
    // Pixel margin used only for the Y labels, which start this far above the canvas bottom.
    val spacing = 100f // Отступ для осей
    Canvas(modifier = modifier, onDraw = {
        val canvasWidth = size.width
        val canvasHeight = if (isHistoryResult) {
            // History results reserve more room at the bottom, so the X label baseline sits 140 px
            // above the canvas edge instead of 30 px.
            size.height - 140f
        } else {
            size.height - 30f
        }
        val timeSpacing = (canvasWidth) / data.size

        for (i in data.indices step if (data.size < 61) 5 else 10) {
            // Labels fall on every 5th sample for up to 60 samples and every 10th beyond that, so
            // 60 samples label indices 0, 5, …, 55; an empty list draws no labels or line points.
            val time = data[i].first
            // A sample whose time is 0 gets no label.
            if (time == 0) continue
            drawContext.canvas.nativeCanvas.drawText(
                time.toString(),
                i * timeSpacing,
                canvasHeight,
                paint
            )
        }

        // Шкала значений сигнала (ось Y)
        val valueRange = mutableListOf<Int>()
        val minSignalVal =
            if (Utils.isShieldApp(context)) {
                -130
            } else {
                30
            }
        val maxSignalVal =
            if (Utils.isShieldApp(context)) {
                -30
            } else {
                130
            }

        for (i in minSignalVal until maxSignalVal step 10) {
            // until stops before maxSignalVal, giving ten labels: -130..-40 in shield builds and
            // 30..120 otherwise.
            valueRange.add(i)
        }
        val historyOffset = if (isHistoryResult) 60 else 0

        for (i in valueRange.indices) {
            // The continue inside the argument skips the last value, whose slot receives the
            // parameter name below; each label rises by size.height/12, and history charts lift
            // every label a further 60 px.
            drawContext.canvas.nativeCanvas.drawText(
                if (i == valueRange.lastIndex) continue else valueRange[i].toString(),
                60f,
                (size.height) - spacing - (i * size.height) / (12f) - historyOffset,
                paint
            )
        } //init Y

        val scaleBottom = (size.height) - spacing
        drawContext.canvas.nativeCanvas.drawText(
            context.getString(signalType.parameterNameResId),
            60f,
            scaleBottom - (valueRange.lastIndex * size.height) / (12f),
            paint
        )
        Utils.isShieldApp(context).let { isShieldApp ->
            val minDrawnValue = if (isShieldApp) {
                -130
            } else {
                // Values below this floor are clamped to it before plotting; shield builds use
                // -130, others use 10.
                10
            }
            // Рисуем линию телеметрии
            val path = Path()
            for (i in data.indices) {
                val dataToDraw =
                    when {
                        data[i].second < minDrawnValue.toDouble() -> {
                            minDrawnValue.toDouble()
                        }

                        else -> data[i].second
                    }

                // Maps a value to a band count on the 12-band scale: shield builds add 140, so -90
                // gives (140-90)/10 = 5, while other builds divide directly, so 70 gives 7.
                val yCoordinate =
                    if (Utils.isShieldApp(context)) {
                        (140 - dataToDraw * -1) / 10
                    } else {
                        dataToDraw / 10
                    }

                // Bands count upward from the canvas bottom, so band 5 on a 600 px canvas lands at
                // 600 - 5*50 = 350.
                val y = size.height - yCoordinate * (size.height) / (12f)
                // The first point opens the path; the lineTo after it to the same point adds a
                // zero-length segment.
                if (i == 0) {
                    path.moveTo(i * timeSpacing, y.toFloat())
                }
                path.lineTo(i * timeSpacing, y.toFloat())
            }
            // Рисуем линию графика
            drawPath(path, signalType.colorProgress, style = Stroke(2.dp.toPx(), cap = StrokeCap.Round))

            val pgColors =
                listOf(
                    transparentStartGraphColor,
                    transparentEndGraphColor,
                )

            // Рисуем градиент под линией графика
            val filledPath = android.graphics.Path(path.asAndroidPath()).asComposePath().apply {
                // Extends a copy of the line down to the bottom-right and bottom-left corners so
                // the gradient covers the whole area beneath it, while the stroked path stays
                // unchanged.
                lineTo(size.width, size.height)
                lineTo(0f, size.height)
                close()
            }

            // The gradient runs from half alpha to 5% alpha of the sensor color, from the canvas
            // top down to its bottom.
            drawPath(
                path = filledPath,
                brush = Brush.verticalGradient(
                    colors = pgColors,
                    endY = size.height
                )
            )
        }
    })
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Equal weighted spacers at both ends center the icon, name and result icon as one group.
        Spacer(modifier = Modifier.weight(1f))
        Image(
            painter = painterResource(signalType.imageId),
            contentDescription = null,
        )
        Text(
            modifier = Modifier.padding(horizontal = 8.dp),
            text = context.getString(signalType.sensorNameResId),
            color = Color.White,
            fontWeight = FontWeight.SemiBold,
            fontSize = 16.sp,
        )
        // The result icon appears only when a test result with a non-null icon id is passed.
        test?.iconResultId?.let {
            Image(
                painter = painterResource(it),
                contentDescription = null,
            )
        }
        Spacer(modifier = Modifier.weight(1f))
    }
}

@Composable
fun QuadLineChart(
    modifier: Modifier = Modifier,
    data: List<Pair<Int, Double>> = emptyList(),
) {
    // Like minY and maxY below, this is computed once per call site and is not recomputed when
    // data changes.
    val transparentGraphColor = remember { Color.Cyan.copy(alpha = 0.5f) }
    // maxY is the largest value plus one, rounded, and minY is the smallest value truncated toward
    // zero: values 3.2..7.6 give maxY 9 and minY 3, and an empty list gives 0 for both.
    val maxY = remember { data.maxOfOrNull { it.second }?.plus(1)?.roundToInt() ?: 0 }
    val minY = remember { data.minOfOrNull { it.second }?.toInt() ?: 0 }
    val density = LocalDensity.current
    val paint = remember(density) {
        Paint().apply {
            color = Color.White.toArgb()
            textAlign = Paint.Align.CENTER
            textSize = with(density) { 12.sp.toPx() }
        }
    }
    // Left and bottom margin in pixels: the plot starts this far from the left edge and ends this
    // far above the bottom.
    val spacing = 100f // Отступ для осей
    Canvas(modifier = modifier, onDraw = {
        val canvasWidth = size.width - spacing
        val xValue = canvasWidth / data.size
        for (i in data.indices step 2) {
            // Every second sample is labelled at its x slot, shifted by the left margin, on the
            // canvas bottom edge.
            val time = data[i].first
            drawContext
                .canvas
                .nativeCanvas
                .drawText(time.toString(), spacing + i * xValue, size.height, paint)
        }
        // Шкала значений сигнала (ось Y)
        val negValueRange = listOf(
            -130,
            -120,
            -110,
            -100,
            -90,
            -80,
            -70,
            -60,
            -50,
            -40,
            -30,
        )

        for (i in negValueRange.indices) {
            // The fixed labels -130..-30 are placed size.height/12 apart upward from the bottom
            // margin, regardless of minY and maxY.
            drawContext.canvas.nativeCanvas.drawText(
                negValueRange[i].toString(),
                30f,
                size.height - spacing - (i * size.height) / 12,
                paint
            )
        } //init Y

        // Рисуем линию телеметрии
        val path = Path()

        for (i in data.indices) {
            // The last sample pairs with itself, so its end value equals its start.
            val nextItem = data.getOrNull(i + 1) ?: data.last()

            val a = data[i].second
            val b = nextItem.second
            val x = i * xValue + spacing
            // Normalises the value into 0..1 between minY and maxY and scales it to canvas height
            // above the margin: with minY 3, maxY 9 and a = 6, start is height - 100 - height/2.
            val start = size.height - spacing - (size.height * ((a - minY) / (maxY - minY))).toFloat()
            val nextX = (i + 1) * xValue + spacing
            // The first sample only moves the pen; each later sample adds one curve segment.
            if (i == 0) {
                path.moveTo(x, start)
            } else {
                val controlX = (nextX + x) / 2
                // quadraticBezierTo takes the control point first, so (x, start) bends the curve
                // and (controlX, controlY), halfway to the next sample scaled like start, is where
                // the segment ends.
                val end = size.height - spacing - (size.height * ((b - minY) / (maxY - minY))).toFloat()
                // The midpoint between this sample and the next, so for the last sample it equals
                // start.
                val controlY = (start + end) / 2
                // Рисуем линию графика
                path.quadraticBezierTo(
                    x,
                    start,
                    controlX,
                    controlY
                )
            }
        }

        drawPath(path, Color.Cyan, style = Stroke(3.dp.toPx(), cap = StrokeCap.Round))

        // Рисуем градиент под линией графика
        val filledPath = android.graphics.Path(path.asAndroidPath()).asComposePath().apply {
            // The fill runs from the curve's end down to the bottom margin one slot short of the
            // right edge, then back to the left margin before closing.
            lineTo(size.width - xValue, size.height - spacing)
            lineTo(spacing, size.height - spacing)
            close()
        }

        drawPath(path = filledPath, brush = Brush.verticalGradient(
            colors = listOf(
                transparentGraphColor,
                Color.Transparent,
            ),
            endY = size.height - spacing
        ))
    })
}
