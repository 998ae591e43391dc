package com.cymelia.docushare.conversion.util;

public class DSFormInfo {
}
