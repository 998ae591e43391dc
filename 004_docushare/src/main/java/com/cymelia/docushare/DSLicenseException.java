package com.cymelia.docushare;

public class DSLicenseException extends com.cymelia.docushare.DSException {
}
