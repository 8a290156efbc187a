package com.taldator.sdk;
public class TaldatorSDK {}
