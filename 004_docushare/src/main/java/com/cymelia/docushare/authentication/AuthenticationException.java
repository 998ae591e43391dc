package com.cymelia.docushare.authentication;

/** A request could not be authenticated. */
public class AuthenticationException extends com.cymelia.docushare.DSException {
}
