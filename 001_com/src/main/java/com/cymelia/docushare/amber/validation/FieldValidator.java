package com.cymelia.docushare.amber.validation;

public interface FieldValidator {
}
