package unnamed;

/**
 * A stack of reusable objects with a fixed capacity.
 */
public final class ObjectPool
{
    private Object[] items;
    /**
     * count is both the number stored and the index of the next free slot.
     */
    private int count;

    public ObjectPool(int capacity)
    {
        this.items = new Object[capacity];
    }

    /**
     * Returns a stored object, or null when the pool is empty.
     */
    public final Object obtain()
    {
        if (this.count == 0)
            return null;
        Object o = this.items[--this.count];
        // Clears the slot so the pool keeps no reference to an object it has handed out.
        this.items[this.count] = null;
        return o;
    }

    /**
     * Stores the object; false when the pool is full and the object is dropped.
     */
    public final boolean release(Object o)
    {
        if (this.count == this.items.length)
            return false;
        this.items[this.count++] = o;
        return true;
    }
}
