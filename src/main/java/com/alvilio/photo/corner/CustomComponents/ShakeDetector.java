package com.alvilio.photo.corner.CustomComponents;

/**
 * Only the type of Editor's unused mShakeDetector field: Editor detects shakes itself.
 */
public class ShakeDetector {
}
