/*
 * Each rule has its own getter: a minimum length, required character kinds, and whether username
 * variants or the current password are allowed.
 */
package com.cymelia.docushare.object;

/**
 * The site's password policy.
 */
public interface DSPasswordConstraints
{
    public int getMinimumPasswordLength();

    public boolean getMustContainAlpha();

    public boolean getMustContainNumeric();

    public boolean getMustContainPunctuation();

    public boolean getMustContainMixedCase();

    public boolean getMayUseUsernameVariants();

    public boolean getMayReuseCurrentPassword();
}
