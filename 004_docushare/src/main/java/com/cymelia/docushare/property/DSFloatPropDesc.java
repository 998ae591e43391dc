package com.cymelia.docushare.property;

/**
 * A float property with the limits of its values.
 */
public interface DSFloatPropDesc extends DSPropDesc
{
    public float getMinValue();

    public float getMaxValue();
}
