package com.cymelia.docushare.conversion.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Constants of the cover sheet feature.
 */
public class DSPaperuiConstants
{
    /**
     * The media types an image on a form, such as its icon, may have. contains(null) is false.
     */
    public static final Set<String> mediatypes = Collections.unmodifiableSet(
        new HashSet<String>(Arrays.asList(new String[] { "image/gif", "image/jpeg", "image/png" })));
}
