package com.belravel.common.integration.proximityintegrations;

/**
 * How the user opts in: always on, asked in a prompt, or during onboarding.
 */
public enum OptInType {
    ALWAYS,
    PROMPT,
    ONBOARDING
}
