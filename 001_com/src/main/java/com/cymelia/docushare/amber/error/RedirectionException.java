package com.cymelia.docushare.amber.error;

public class RedirectionException extends RuntimeException {
}
