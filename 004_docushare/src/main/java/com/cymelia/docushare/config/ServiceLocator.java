package com.cymelia.docushare.config;

/**
 * Names under which the object server's services are bound in the RMI registry. A service is
 * bound as PREFIX + its name + its kind (0 the service itself, 1 its monitor, 2 its settings,
 * 3 an admin factory); TYPES[0] is the object server itself.
 */
public class ServiceLocator
{
    public static final String PREFIX = "DocuShare.";

    public static final String[] TYPES = { "DSServer0" };
}
