package com.cymelia.docushare.rm;

public class DSRMComponentID {
}
