package com.belravel.common.android.onboarding.interfaces;

/**
 * The onboarding an app shows a new user.
 */
public interface OnboardingConfig {

    boolean hasOnBoardingPagesToShow();
}
