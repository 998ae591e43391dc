package com.cymelia.docushare.event;

import java.io.Serializable;

/**
 * Tells clients that the server's spaces, or the classes they hold, changed.
 */
public class DSSpacesChangedEvent implements Serializable
{
    static final long serialVersionUID = 1L;
}
