package com.cymelia.docushare.object;

public interface DSEvent {
}
