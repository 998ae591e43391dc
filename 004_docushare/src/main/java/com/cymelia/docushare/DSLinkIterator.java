package com.cymelia.docushare;

/**
 * Links walked once: each gives the handle of the object at its far end.
 */
public interface DSLinkIterator
{
    /**
     * One link: the object it leads to.
     */
    public interface Link
    {
        public DSHandle getLinkedObjectHandle();
    }

    public boolean hasNext() throws DSException;

    public Link nextObject() throws DSException;
}
