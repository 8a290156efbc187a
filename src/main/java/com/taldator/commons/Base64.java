package com.taldator.commons;
public class Base64 {}
