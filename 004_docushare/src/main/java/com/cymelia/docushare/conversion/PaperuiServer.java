package com.cymelia.docushare.conversion;

public class PaperuiServer {
}
