package com.parc.sparrow;

public class Config {
}
