package com.cymelia.docushare.authentication;

public class AuthenticationException extends com.cymelia.docushare.DSException {
}
