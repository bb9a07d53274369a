package unnamed;

/**
 * A tag read by MarkupReader: its element name and attribute pairs. The arrays are null when the
 * tag has no attributes.
 */
public final class XmlElement extends XmlNode
{
    private String name;
    private int count;
    private String[] names;
    private String[] values;

    /**
     * count is the number of attribute pairs. names and values are matched by index.
     */
    public XmlElement(int kind, String name, int count, String[] names, String[] values)
    {
        super(kind);
        this.name = name;
        this.count = count;
        this.names = names;
        this.values = values;
    }

    public final String name()
    {
        return this.name;
    }

    public final int attributeCount()
    {
        return this.count;
    }

    public final String attributeName(int index)
    {
        // index must be below attributeCount(). With no attributes the arrays are null, so any
        // index throws.
        return this.names[index];
    }

    public final String attributeValue(int index)
    {
        return this.values[index];
    }
}
