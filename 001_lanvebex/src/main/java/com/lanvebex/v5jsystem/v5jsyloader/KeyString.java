package com.lanvebex.v5jsystem.v5jsyloader;

/**
 * Hashtable key for a class or resource name: equal names make equal keys.
 */
public final class KeyString
{
    private final String data;

    public KeyString(final String name)
    {
        data = name;
    }

    public String getDataAsString()
    {
        return (data);
    }

    public boolean equals(final Object other)
    {
        return (other instanceof KeyString && data.equals(((KeyString) other).data));
    }

    public int hashCode()
    {
        return (data.hashCode());
    }

    public String toString()
    {
        return (data);
    }
}
