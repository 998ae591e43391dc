package com.cymelia.docushare.property;

public interface DSFloatPropDesc {
}
