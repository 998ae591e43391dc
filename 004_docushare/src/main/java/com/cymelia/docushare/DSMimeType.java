package com.cymelia.docushare;

public class DSMimeType {
}
