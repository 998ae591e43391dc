package com.cymelia.docushare.util;

public class DOMUtil {
}
