/*
 * Reads class-path resources through the thread's context class loader and turns them into bitmap
 * painters for Compose.
 */
package com.veltanix.manager.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import org.jetbrains.compose.resources.decodeToImageBitmap

/** The bytes of the class-path resource at [path]. */
fun readResourceBytes(path: String): ByteArray =
    requireNotNull(Thread.currentThread().contextClassLoader.getResourceAsStream(path)) { "No resource $path" }
        .use { it.readBytes() }

/**
 * remember keyed on path decodes once per path, and decodes again only when the path changes.
 */
@Composable
fun painterFromResourcePath(path: String): Painter = remember(path) { BitmapPainter(readResourceBytes(path).decodeToImageBitmap()) }
