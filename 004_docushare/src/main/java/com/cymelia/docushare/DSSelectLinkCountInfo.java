package com.cymelia.docushare;

public class DSSelectLinkCountInfo {
}
