package com.cymelia.docushare;

public class DSBadStateException extends com.cymelia.docushare.DSException {
}
