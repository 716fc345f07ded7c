/*
 * The app's Compose string resources, read from the .cvr file under
 * composeResources/com.veltanix.phase_manager.resources on the class path.
 */
@file:OptIn(InternalResourceApi::class)

package com.veltanix.phase_manager.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

object Res {
    object string
}

private const val STRINGS = "composeResources/com.veltanix.phase_manager.resources/values/strings.commonMain.cvr"

// The line `string|app_name|UGhhc2UgTWFuYWdlcg==` spans bytes 0 to 36 of that file.
val Res.string.app_name: StringResource by lazy {
    StringResource("string:app_name", "app_name", setOf(ResourceItem(setOf(), STRINGS, 0, 36)))
}
