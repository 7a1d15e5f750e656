package at.privatra.sdk.ui.business.notification

/**
 * Enum to determine the intention of a [BCUiEvent]: [BCUiEventType.INTERNAL],
 * [BCUiEventType.EXTERNAL] or both ([BCUiEventType.ALL]).
 */
enum class BCUiEventType {
    /**
     * ALL marks an event as both internal and external.
     */
    INTERNAL, EXTERNAL, ALL
}
