package com.cymelia.docushare;

public class DSAuthorizationException extends com.cymelia.docushare.DSException {
}
