package com.cymelia.docushare;

public class DSSelectLinkInfo {
}
