package com.cymelia.docushare.object;

public interface DSUser {
}
