package com.cymelia.docushare;

/**
 * A user or group: an object that can be granted rights and can own objects.
 */
public interface DSLoginPrincipal extends DSObject
{
}
