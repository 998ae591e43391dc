package com.cymelia.docushare;

public class DSCompoundSelectSet {
}
