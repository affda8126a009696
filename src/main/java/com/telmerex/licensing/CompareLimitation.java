package com.telmerex.licensing;

/**
 * A limitation met by comparing a value of this system with the limit.
 */
public class CompareLimitation implements Limitation
{
    /** The system value must lie before the limit. */
    private static final int BEFORE = 1;
    /** The system value must equal the limit; for text, ignoring case, and "*" takes any value. */
    private static final int EQUAL = 4;
    /** The system value must not exceed the limit. */
    private static final int NOT_ABOVE = 8;
    private static final String ANY = "*";

    private final String name;
    private final String description;
    private final Object value;
    private final int compareType;

    /**
     * @param name the limitation name
     * @param description what the limitation is
     * @param value the limit
     * @param compareType how a system value is compared with the limit: 1 before, 4 equal, 8 not above
     */
    public CompareLimitation(String name, String description, Object value, int compareType)
    {
        this.name = name;
        this.description = description;
        this.value = value;
        this.compareType = compareType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getLimitationValue()
    {
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean isMetBy(Object systemValue)
    {
        switch (compareType)
        {
            case BEFORE:
                return ((Comparable) systemValue).compareTo(value) < 0;
            case EQUAL:
                return ANY.equals(value) || String.valueOf(value).equalsIgnoreCase(String.valueOf(systemValue));
            case NOT_ABOVE:
                return ((Comparable) systemValue).compareTo(value) <= 0;
            default:
                return false;
        }
    }
}
