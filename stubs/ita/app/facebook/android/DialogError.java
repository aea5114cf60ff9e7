// Stand-in for Facebook's SDK (a sign-in service, not rebuilt here): an error of the login dialog.
package ita.app.facebook.android;

/**
 * This stub lacks the real class's message, error code and failing URL.
 */
public class DialogError extends Exception {
}
