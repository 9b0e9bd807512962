/*
 * Provides the shared glass-styled Compose building blocks: a layered cosmic backdrop, a bordered
 * card, primary and secondary buttons, a language pill selector and an animated emblem, plus
 * lookups from module ids and accents to icons and colors. Each composable reads its colors from
 * AivoraTheme.glass, so it must be called inside that theme. The backdrop and emblem images come
 * through rememberAsyncDrawableBitmap. It serves a bitmap from AivoraDrawableBitmapCache when one
 * is present, and otherwise decodes a downsampled copy off the main thread and stores it there.
 * Until an image is ready, callers draw without it or draw an empty placeholder.
 */
package com.example.ui.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.GraphicEq
import androidx.compose.material.icons.outlined.Hub
import androidx.compose.material.icons.outlined.Psychology
import androidx.compose.material.icons.outlined.Science
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.domain.model.AppLanguage
import com.example.domain.model.ModuleAccent
import com.example.domain.model.ModuleId
import com.example.ui.theme.AivoraTheme
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Returns null until a bitmap exists for this resource and size, then recomposes the caller with
 * it; a decode that fails leaves the result null for good, so callers must handle the null case.
 */
@Composable
private fun rememberAsyncDrawableBitmap(
    resId: Int,
    maxDimensionPx: Int,
    preferRgb565: Boolean = false,
): ImageBitmap? {
    // The coroutine below keeps the application context rather than the composition's context.
    val context = LocalContext.current.applicationContext
    // A synchronous cache read keyed by resource and size lets a screen that comes back show the
    // image on its first frame instead of after a fresh decode.
    val initial = remember(resId, maxDimensionPx) { AivoraDrawableBitmapCache.get(resId, maxDimensionPx) }
    // produceState restarts whenever any key changes and cancels the previous decode, so a stale
    // result cannot overwrite a newer request.
    val bitmap by produceState(initial, resId, maxDimensionPx, preferRgb565) {
        // Already served from the cache; nothing to decode.
        if (value != null) return@produceState
        // Runs on the IO dispatcher, so the composition thread never blocks on resource decoding.
        val decoded = decodeSampledDrawableBitmap(context, resId, maxDimensionPx, preferRgb565)
        if (decoded != null) {
            // The cache key matches the one read above, so later callers with the same resource
            // and size skip the decode.
            AivoraDrawableBitmapCache.put(resId, maxDimensionPx, decoded)
            value = decoded
        }
    }
    return bitmap
}

/**
 * Decodes in two passes: first the dimensions only, then the pixels at a power-of-two reduction
 * sized to maxDimensionPx; any throwable, out-of-memory included, becomes a null result.
 */
private suspend fun decodeSampledDrawableBitmap(
    context: Context,
    resId: Int,
    maxDimensionPx: Int,
    preferRgb565: Boolean,
): ImageBitmap? = withContext(Dispatchers.IO) {
    runCatching {
        val boundsOptions = BitmapFactory.Options().apply {
            // This pass fills outWidth and outHeight without allocating pixel memory.
            inJustDecodeBounds = true
            // Turning off density scaling makes the bounds raw resource pixels, matching the
            // unscaled second pass.
            inScaled = false
        }
        BitmapFactory.decodeResource(context.resources, resId, boundsOptions)
        var sampleSize = 1
        // The larger side decides the reduction, so both sides end up at or below the limit.
        val largestSide = max(boundsOptions.outWidth, boundsOptions.outHeight)
        // Double the sample size until the larger side fits within maxDimensionPx.
        while (largestSide > 0 && largestSide / sampleSize > maxDimensionPx) {
            sampleSize *= 2
        }
        val decodeOptions = BitmapFactory.Options().apply {
            inSampleSize = sampleSize
            inScaled = false
            // RGB_565 uses two bytes per pixel instead of four but has no alpha channel, so it
            // only suits opaque images.
            inPreferredConfig = if (preferRgb565) Bitmap.Config.RGB_565 else Bitmap.Config.ARGB_8888
        }
        // Integer division on the sample size means the result can be up to half the limit, for
        // example 1000 on a 1080 limit.
        BitmapFactory.decodeResource(context.resources, resId, decodeOptions)?.asImageBitmap()
    }.getOrNull()
}

/**
 * The when has no else branch, so a new ModuleId value must get an icon here before the code
 * compiles.
 */
@Composable
fun moduleIcon(moduleId: ModuleId): ImageVector =
    when (moduleId) {
        ModuleId.BRAIN -> Icons.Outlined.Psychology
        ModuleId.VOICE -> Icons.Outlined.GraphicEq
        ModuleId.MEMORY -> Icons.Outlined.Hub
        ModuleId.LAB -> Icons.Outlined.Science
        ModuleId.FUTURE -> Icons.Outlined.AutoAwesome
    }

/**
 * Maps each accent to the matching glass theme color; like moduleIcon, it has no fallback branch.
 */
@Composable
fun moduleAccentColor(accent: ModuleAccent): Color {
    val g = AivoraTheme.glass
    return when (accent) {
        ModuleAccent.CYAN -> g.accentCyan
        ModuleAccent.VIOLET -> g.accentViolet
        ModuleAccent.AQUA -> g.accentAqua
        ModuleAccent.INDIGO -> g.accentIndigo
        ModuleAccent.AURORA -> g.accentAurora
    }
}

/**
 * Stacks four layers from bottom to top: a solid abyss color, the cosmos image at 42% opacity once
 * it has decoded, two soft radial glows and then the caller's content. With no image, the glows
 * are drawn straight on the solid color.
 */
@Composable
fun AivoraCosmicBackground(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    val g = AivoraTheme.glass
    // Opaque 565 decoding at 1080px keeps a full-screen backdrop at about a quarter of the memory
    // of a full-size ARGB copy on typical high-resolution drawables.
    val backdrop = rememberAsyncDrawableBitmap(
        resId = R.drawable.img_aivora_cosmos,
        maxDimensionPx = 1080,
        preferRgb565 = true,
    )
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(g.abyssBackground),
    ) {
        backdrop?.let { bmp ->
            Image(
                bitmap = bmp,
                contentDescription = stringResource(R.string.cd_aivora_cosmos_backdrop),
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                alpha = 0.42f,
            )
        }
        // drawWithCache rebuilds the gradient brushes only when the box size or the colors it
        // reads change, not on every frame.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .drawWithCache {
                    // On a 1080x1920 box the cyan glow is centred at 237.6, 345.6 with a radius of
                    // 1056; coerceAtLeast keeps the radius positive when the box has zero size.
                    val cyanSpot = Brush.radialGradient(
                        colors = listOf(g.accentCyan.copy(alpha = 0.18f), Color.Transparent),
                        center = Offset(size.width * 0.22f, size.height * 0.18f),
                        radius = (size.maxDimension * 0.55f).coerceAtLeast(1f),
                    )
                    val violetSpot = Brush.radialGradient(
                        colors = listOf(g.accentViolet.copy(alpha = 0.20f), Color.Transparent),
                        center = Offset(size.width * 0.80f, size.height * 0.74f),
                        radius = (size.maxDimension * 0.60f).coerceAtLeast(1f),
                    )
                    // Each circle uses the same centre and radius as its brush, so each gradient
                    // fades to transparent exactly at the circle's edge.
                    onDrawBehind {
                        drawCircle(brush = cyanSpot, radius = size.maxDimension * 0.55f, center = Offset(size.width * 0.22f, size.height * 0.18f))
                        drawCircle(brush = violetSpot, radius = size.maxDimension * 0.6f, center = Offset(size.width * 0.8f, size.height * 0.74f))
                    }
                },
        )
        content()
    }
}

/**
 * A rounded, gradient-filled, gradient-bordered container; it becomes a ripple button only when
 * onClick is given.
 */
@Composable
fun GlassCard(
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 24.dp,
    borderBrush: Brush? = null,
    fillBrush: Brush? = null,
    onClick: (() -> Unit)? = null,
    contentPadding: PaddingValues = PaddingValues(20.dp),
    content: @Composable BoxScope.() -> Unit,
) {
    val g = AivoraTheme.glass
    val shape = RoundedCornerShape(cornerRadius)
    // Passing null for either brush selects the theme gradient instead of an empty fill or border.
    val resolvedBorder = borderBrush ?: Brush.linearGradient(
        colors = listOf(g.borderCyan, g.borderSubtle, g.borderViolet),
    )
    val resolvedFill = fillBrush ?: Brush.verticalGradient(
        colors = listOf(g.glassFillTop, g.glassFillBottom),
    )

    // Without onClick, the card gets no click handling, no ripple and no minimum touch size, so
    // the card can be smaller than a touch target.
    val clickableModifier = if (onClick != null) {
        val interactionSource = remember { MutableInteractionSource() }
        Modifier
            .minimumInteractiveComponentSize()
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(color = g.accentCyan),
                role = Role.Button,
                onClick = onClick,
            )
    } else {
        Modifier
    }

    // The order matters: clipping first bounds the fill and the ripple to the rounded shape, and
    // padding comes last so the clickable area covers the padding too.
    Box(
        modifier = modifier
            .clip(shape)
            .background(resolvedFill, shape)
            .border(width = 1.dp, brush = resolvedBorder, shape = shape)
            .then(clickableModifier)
            .padding(contentPadding),
    ) {
        content()
    }
}

/**
 * A full-width button with a cyan-to-violet fill and an icon followed by a single ellipsized
 * label, at least 56dp tall.
 */
@Composable
fun PrimaryGradientButton(
    text: String,
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    testTag: String? = null,
) {
    val g = AivoraTheme.glass
    val shape = RoundedCornerShape(18.dp)
    val interactionSource = remember { MutableInteractionSource() }
    // The caller's modifier is applied before fillMaxWidth, so a width the caller sets still takes
    // effect.
    Box(
        modifier = modifier
            .then(testTag?.let { Modifier.testTag(it) } ?: Modifier)
            .fillMaxWidth()
            .defaultMinSize(minHeight = 56.dp)
            .clip(shape)
            .background(
                Brush.horizontalGradient(listOf(g.accentCyan, g.accentViolet)),
                shape,
            )
            .border(1.dp, MaterialTheme.colorScheme.onSurface.copy(alpha = 0.25f), shape)
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(color = MaterialTheme.colorScheme.onPrimary),
                role = Role.Button,
                onClick = onClick,
            )
            .padding(horizontal = 20.dp, vertical = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is left out of accessibility because the label text already describes the
            // action.
            Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onPrimary)
            Spacer(Modifier.width(10.dp))
            Text(
                text = text,
                color = MaterialTheme.colorScheme.onPrimary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * The secondary form of the button: a dark glass fill, with one tint color driving the icon, the
 * ripple and the bright end of the border.
 */
@Composable
fun SecondaryGlassButton(
    text: String,
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = AivoraTheme.glass.accentCyan,
    testTag: String? = null,
) {
    val g = AivoraTheme.glass
    val shape = RoundedCornerShape(18.dp)
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = modifier
            .then(testTag?.let { Modifier.testTag(it) } ?: Modifier)
            .fillMaxWidth()
            .defaultMinSize(minHeight = 54.dp)
            .clip(shape)
            .background(
                Brush.verticalGradient(listOf(g.glassFillElevated, g.glassFillBottom)),
                shape,
            )
            .border(
                1.dp,
                Brush.horizontalGradient(listOf(tint.copy(alpha = 0.45f), g.borderSubtle)),
                shape,
            )
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(color = tint),
                role = Role.Button,
                onClick = onClick,
            )
            .padding(horizontal = 20.dp, vertical = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = tint)
            Spacer(Modifier.width(10.dp))
            Text(
                text = text,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.labelLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Shows one chip for each AppLanguage value; clicking a chip reports that value to the caller,
 * which must pass it back as selectedLanguage before the highlight moves.
 */
@Composable
fun LanguageSelectorPill(
    selectedLanguage: AppLanguage,
    onLanguageSelected: (AppLanguage) -> Unit,
    modifier: Modifier = Modifier,
) {
    val g = AivoraTheme.glass
    // A 999dp corner radius is larger than half of any realistic height, so the ends are fully
    // rounded whatever the content height.
    val shape = RoundedCornerShape(999.dp)
    val trackBrush = Brush.horizontalGradient(listOf(g.borderCyan, g.borderViolet))

    Surface(
        modifier = modifier.border(1.dp, trackBrush, shape),
        shape = shape,
        color = g.pillTrack,
    ) {
        Row(
            modifier = Modifier.padding(4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The animations are matched to chips by call position, so each chip keeps its own
            // animated colors as long as the entry order stays stable.
            AppLanguage.entries.forEach { item ->
                val selected = item == selectedLanguage
                // When the selection changes, the old chip fades out while the new chip fades in
                // on the same spring.
                val pillBg by animateColorAsState(
                    targetValue = if (selected) g.accentCyan.copy(alpha = 0.24f) else Color.Transparent,
                    animationSpec = spring(stiffness = Spring.StiffnessMediumLow),
                    label = "lang_chip_bg",
                )
                val pillBorder by animateColorAsState(
                    targetValue = if (selected) g.accentCyan.copy(alpha = 0.7f) else Color.Transparent,
                    animationSpec = spring(stiffness = Spring.StiffnessMediumLow),
                    label = "lang_chip_border",
                )
                // ENGLISH gets one tag, and every other entry shares the second tag.
                val chipTag = if (item == AppLanguage.ENGLISH) "lang_en_button" else "lang_kn_button"
                val interactionSource = remember { MutableInteractionSource() }
                Box(
                    modifier = Modifier
                        .testTag(chipTag)
                        .defaultMinSize(minWidth = 68.dp, minHeight = 40.dp)
                        .minimumInteractiveComponentSize()
                        .clip(shape)
                        .background(pillBg, shape)
                        .border(1.dp, pillBorder, shape)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = ripple(color = g.accentCyan),
                            role = Role.RadioButton,
                            onClick = { onLanguageSelected(item) },
                        )
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = item.nativeLabel,
                        style = MaterialTheme.typography.titleSmall,
                        color = if (selected) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

/**
 * Draws a square emblem of the given size, in three layers from bottom to top: a radial glow, a
 * 290-degree gradient arc that rotates once every 16 seconds, and a circular badge showing the
 * decoded app icon.
 */
@Composable
fun AivoraHeroEmblem(
    modifier: Modifier = Modifier,
    size: Dp = 112.dp,
) {
    val g = AivoraTheme.glass
    // Uses the default ARGB decoding, because this foreground image needs its transparency.
    val emblem = rememberAsyncDrawableBitmap(
        resId = R.drawable.aivora_app_icon_fg_1796284116721,
        maxDimensionPx = 320,
    )
    val infinite = rememberInfiniteTransition(label = "emblem_orbit")
    // Going from 0 to 360 degrees and restarting lands on the same angle, so the linear loop shows
    // no jump at the restart.
    val orbitAngle by infinite.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(16_000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "orbit_angle",
    )

    Box(modifier = modifier.size(size), contentAlignment = Alignment.Center) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .drawWithCache {
                    // With no centre or radius given, the gradient is centred in the box and spans
                    // its size, so it fills the circle drawn below.
                    val glowBrush = Brush.radialGradient(
                        colors = listOf(
                            g.accentCyan.copy(alpha = 0.24f),
                            g.accentViolet.copy(alpha = 0.12f),
                            Color.Transparent,
                        ),
                    )
                    onDrawBehind {
                        drawCircle(brush = glowBrush)
                    }
                },
        )
        Box(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer { rotationZ = orbitAngle }
                .drawWithCache {
                    val arcBrush = Brush.sweepGradient(
                        colors = listOf(g.accentCyan, Color.Transparent, g.accentViolet, Color.Transparent),
                    )
                    // The stroke width is converted from dp inside the cache block, so it follows
                    // the screen density.
                    val stroke = Stroke(width = 2.5.dp.toPx(), cap = StrokeCap.Round)
                    onDrawBehind {
                        drawArc(
                            brush = arcBrush,
                            startAngle = 0f,
                            sweepAngle = 290f,
                            useCenter = false,
                            style = stroke,
                        )
                    }
                },
        )
        // Example: at the default 112dp the badge is 82.88dp across, which leaves room for the
        // glow and the arc around it.
        val badgeMod = Modifier
            .size(size * 0.74f)
            .clip(CircleShape)
            .background(g.abyssBackground)
            .border(
                1.5.dp,
                Brush.linearGradient(listOf(g.accentCyan, g.accentViolet)),
                CircleShape,
            )
        // Until the image has decoded, or if decoding fails, an empty badge with the same modifier
        // holds the same size and ring.
        emblem?.let { image ->
            Image(
                bitmap = image,
                contentDescription = stringResource(R.string.cd_aivora_emblem),
                modifier = badgeMod,
                contentScale = ContentScale.Crop,
            )
        } ?: Box(modifier = badgeMod)
    }
}
