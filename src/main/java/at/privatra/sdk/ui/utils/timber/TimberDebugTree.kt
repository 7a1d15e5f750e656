package at.privatra.sdk.ui.utils.timber

import timber.log.Timber

/**
 * The SDK's debug log: Timber's debug tree, tagging each line with the calling class.
 */
internal class TimberDebugTree : Timber.DebugTree()
