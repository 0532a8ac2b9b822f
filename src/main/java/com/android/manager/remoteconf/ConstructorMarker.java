/*
 * Empty abstract type whose only use here is as the parameter type of RemoteConf's public
 * constructor.
 */
package com.android.manager.remoteconf;

public abstract class ConstructorMarker {

}
