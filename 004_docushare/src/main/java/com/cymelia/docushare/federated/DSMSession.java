package com.cymelia.docushare.federated;

public interface DSMSession {
}
