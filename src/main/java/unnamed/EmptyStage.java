/*
 * Declares a final subclass of Base with no members of its own.
 */
package unnamed;

public final class EmptyStage extends Base {}
