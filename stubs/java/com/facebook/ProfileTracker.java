// Stand-in for the Facebook SDK's ProfileTracker (a sign-in service, not rebuilt here).
// Registration only declares a field of this type.
package com.facebook;

/**
 * Lacks the SDK class's tracking methods.
 */
public abstract class ProfileTracker {
}
