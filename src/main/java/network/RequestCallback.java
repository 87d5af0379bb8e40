package network;

/**
 * Result of an ApiClient request. All three methods are called on the main thread, so they may
 * open dialogs directly.
 */
public interface RequestCallback {
    void onStart(int requestCode);

    /** The server answered HTTP 200; response is the body. */
    void onSuccess(int requestCode, String response);

    /** The server could not be reached or answered other than 200; response says why. */
    void onFailure(int requestCode, String response);
}
