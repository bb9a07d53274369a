package unnamed;

/**
 * Reusable objects filed under a numbered slot, each slot a stack of fixed capacity.
 */
public final class ObjectPool2
{
    private ObjectPool[] slots;
    private int perSlot;

    public ObjectPool2(int slotCount, int perSlot)
    {
        this.slots = new ObjectPool[slotCount];
        this.perSlot = perSlot;
        for (int i = 0; i < slotCount; i++)
            this.slots[i] = new ObjectPool(perSlot);
    }

    /**
     * Returns an object filed under the slot, or null when there is none.
     */
    public final Object get(int slot)
    {
        // slot must be from 0 to slotCount - 1, else ArrayIndexOutOfBoundsException.
        return this.slots[slot].obtain();
    }

    /**
     * Files the object under the slot; false when the slot is full and the object is dropped.
     */
    public final boolean put(Object o, int slot)
    {
        return this.slots[slot].release(o);
    }

    public final void clearSlot(int slot)
    {
        // A new stack drops every stored object at once; the slot keeps its capacity of perSlot.
        this.slots[slot] = new ObjectPool(this.perSlot);
    }
}
