package com.cymelia.docushare;

/**
 * Thrown when a password breaks the password policy. The error code names the rule (44 too
 * short, 45 no letter, 46 no digit, 47 no punctuation, 48 not mixed case, 49 contains a name,
 * 50 contains a reversed name, 52 reuses the current password); the message carries the rule's
 * parameter, such as the minimum length, or "".
 */
public class DSPasswordPolicyException extends DSException
{
    public DSPasswordPolicyException(int errorCode, String detail)
    {
        super(errorCode, detail);
    }
}
