package com.cymelia.docushare.amber.util;

public class XSLTMessage {
}
