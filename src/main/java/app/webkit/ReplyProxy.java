package app.webkit;

/**
 * Answers the page that posted a message to a WebMessageListener.
 */
public abstract class ReplyProxy {

    public abstract void postMessage(String message);
}
