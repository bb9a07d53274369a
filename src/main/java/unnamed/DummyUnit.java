package unnamed;

/**
* A unit node whose type string is ignored.
*/
public final class DummyUnit extends XmlNode
{
    public DummyUnit(String type)
    {
        // Always kind 2, and the type string is unused.
        super(2);
    }
}
