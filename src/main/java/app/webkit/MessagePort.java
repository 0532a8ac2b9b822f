/*
 * Abstract port whose subclasses supply an InvocationHandler.
 */
package app.webkit;

import java.lang.reflect.InvocationHandler;

public abstract class MessagePort {

    public abstract InvocationHandler getInvocationHandler();

}
