package unnamed;

/**
 * One node read by MarkupReader: kind 0 is an opening tag, 1 a closing or self-closing tag and 2
 * a text run. A text node has no name and no attributes.
 */
public class XmlNode
{
    public int kind;

    public XmlNode(int kind)
    {
        this.kind = kind;
    }

    public String name()
    {
        return null;
    }

    /**
     * 0 means attribute loops never call the index getters on a text node.
     */
    public int attributeCount()
    {
        return 0;
    }

    public String attributeName(int index)
    {
        return null;
    }

    public String attributeValue(int index)
    {
        return null;
    }
}
