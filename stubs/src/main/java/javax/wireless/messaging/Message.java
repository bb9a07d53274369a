/* Stand-in for the phone's messaging API (JSR 120), which no registry serves: the members the game calls. */
package javax.wireless.messaging;

/**
 * JSR 120's Message also declares getAddress, setAddress and getTimestamp; this declares none.
 */
public interface Message
{
}
