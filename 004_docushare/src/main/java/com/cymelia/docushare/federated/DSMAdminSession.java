package com.cymelia.docushare.federated;

public interface DSMAdminSession {
}
