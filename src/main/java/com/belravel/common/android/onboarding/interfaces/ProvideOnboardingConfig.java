package com.belravel.common.android.onboarding.interfaces;

/**
 * An app that has onboarding hands out its configuration; null while there is none.
 */
public interface ProvideOnboardingConfig {

    OnboardingConfig provideInstance();
}
