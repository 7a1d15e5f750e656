package at.privatra.sdk.ui.presentation.viewservices.onboarding

/**
 * Interface for an onboarding service.
 */
interface OnboardingService
