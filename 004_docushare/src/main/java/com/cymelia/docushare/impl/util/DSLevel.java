package com.cymelia.docushare.impl.util;

public class DSLevel {
}
