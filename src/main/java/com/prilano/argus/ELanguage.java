package com.prilano.argus;

/**
 * Supported languages: EN, FR
 */
public enum ELanguage {
    LANG_EN, LANG_FR
}
